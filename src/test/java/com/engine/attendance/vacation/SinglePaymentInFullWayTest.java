package com.engine.attendance.vacation;

import com.engine.attendance.vacation.job.holidaygeneration.tactics.SinglePaymentInFullWay;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * 全额发放的额度计算（只计算）：工龄区间按有效期单位计，有效期周期和提前发放
 */
public class SinglePaymentInFullWayTest {

    /** 规则行：有效期单位、有效期数、提前发放天数、起算日期，区间 jgsc0-jgsc1=edsc */
    private static String compute(String edyxq, String edyxqsz, String dqtqffts, String qsrq, String releaseDate, String... bands) {
        List<Map<String, Object>> vocationList = Lists.newArrayList();
        for (String band : bands) {
            Map<String, Object> row = Maps.newHashMap();
            String[] p = band.split("[-=]");
            row.put("dataid", "1");
            row.put("jb", "901");
            row.put("edyj", "0");
            row.put("edyxq", edyxq);
            row.put("edyxqsz", edyxqsz);
            row.put("dqtqffts", dqtqffts);
            row.put("qsrqValue", qsrq);
            row.put("jgsc0", p[0]);
            row.put("jgsc1", p[1]);
            row.put("edsc", p[2]);
            vocationList.add(row);
        }
        Map<String, Object> data = Maps.newHashMap();
        data.put("userId", "101");
        data.put("vocationList", vocationList);
        data.put("releaseDate", releaseDate);
        data.put("isOneTime", "1");
        Map<String, Object> result = new SinglePaymentInFullWay().compute(data);
        return result.isEmpty() ? "" : result.get("sxrq") + "|" + result.get("jzrq") + "|" + result.get("ktsc");
    }

    @Test
    public void seniorityBands() {
        String[] years = {"1-9=5", "10-19=10", "20-99=15"};
        assertEquals("", compute("0", "1", "0", "2015-03-01", "2015-12-01", years));
        assertEquals("2025-01-01|2025-12-31|5.0", compute("0", "1", "0", "2015-03-01", "2025-02-28", years));
        assertEquals("2025-01-01|2025-12-31|10.0", compute("0", "1", "0", "2015-03-01", "2025-03-01", years));
        assertEquals("2005-01-01|2005-12-31|15.0", compute("0", "1", "0", "1985-03-01", "2005-03-01 08:00:00", years));
        // 自然月：工龄按月计
        assertEquals("2025-07-01|2025-07-31|2.0", compute("2", "1", "0", "2025-01-15", "2025-07-20", "0-5=1", "6-11=2"));
    }

    @Test
    public void validityPeriods() {
        String[] years = {"1-9=5", "10-19=10"};
        // 自然年，有效两年
        assertEquals("2025-01-01|2026-12-31|10.0", compute("0", "2", "0", "2015-03-01", "2025-03-01", years));
        // 起算年：从入职周年日起一年
        assertEquals("2024-06-10|2025-06-09|5.0", compute("1", "1", "0", "2015-06-10", "2025-03-01", years));
        // 到期前 31 天起发放下一周期
        assertEquals("2026-01-01|2026-12-31|10.0", compute("0", "1", "31", "2015-03-01", "2025-12-15", years));
        assertEquals("2025-01-01|2025-12-31|10.0", compute("0", "1", "31", "2015-03-01", "2025-11-29", years));
    }
}
