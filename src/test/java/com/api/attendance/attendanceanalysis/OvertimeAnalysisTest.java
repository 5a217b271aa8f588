package com.api.attendance.attendanceanalysis;

import com.engine.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Maps;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.request;
import static weaver.launcher.TestHost.rows;
import static weaver.launcher.TestHost.sql;

/**
 * 考勤分析的加班：同日多个加班计划，加班计划与班段的顺序，周、月加班上限，加班转假期余额
 */
public class OvertimeAnalysisTest {

    private static final String PATH = "/api/attendance/attendanceanalysis/attendanceAnalysisByHrmAndDate";

    @BeforeClass
    public static void data() throws Exception {
        database("analysisovertime");
        sql("RUNSCRIPT FROM 'classpath:/attendance-analysis-data.sql' CHARSET 'UTF-8'",
                "INSERT INTO uf_jcl_kq_rlxx (rlmc, nd, szjg, rq, xq, rqlx) VALUES (1, 2024, 1, '2024-03-12', 1, 0), (1, 2024, 1, '2024-04-01', 0, 0), (1, 2024, 1, '2024-04-02', 1, 0), (1, 2024, 1, '2024-04-03', 2, 0)",
                // 单段班次 09:00-18:00 排在 03-12
                "INSERT INTO uf_jcl_kq_bcxx (id, mc, edsc, sfxx, xxbdkzdjb, sfdx) VALUES (2, '单段班', 9, 0, 0, 0)",
                "INSERT INTO uf_jcl_kq_bcxx_dt1 (mainid, bdlx, gsrq, kssj, jssj, ksdk, jsdk, tqdkfzs, thdkfzs) VALUES (2, 0, 1, '09:00', '18:00', 1, 1, 60, 60)",
                "INSERT INTO uf_pbjg (dxlx, dx, bcrq, bcxx, rqlx, sfxx) VALUES (2, 1, '2024-03-12', 2, 0, 0)",
                // 月最多 4 小时、自动转为按天核算的调休的加班项目
                "INSERT INTO uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, hsdw, hsl) VALUES (18, '调休', 5, 1, 0, 1)",
                "INSERT INTO uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, hsdw, hsl, zysd, ksjbbxydk, jsjbbxydk, tqdkyxfzs, thdkyxfzs, ccclfs, yzdjbxss, jbzdzjqye, zrdjb) "
                        + "VALUES (17, '限额加班', 8, 1, 1, 0.5, '2', 1, 1, 60, 60, 2, 4, 1, 18)",
                "INSERT INTO uf_jcl_kq_jbjh (id, jblx) VALUES (2, 16), (3, 17)",
                "INSERT INTO uf_jcl_kq_jbjh_dt1 (mainid, jbry, ksrq, kssj, jsrq, jssj, jbsc, jbcx) VALUES "
                        + "(2, 102, '2024-03-10', '09:00', '2024-03-10', '11:00', 2, 0), (2, 102, '2024-03-10', '14:00', '2024-03-10', '16:00', 2, 0), "
                        + "(2, 102, '2024-03-12', '07:00', '2024-03-12', '09:00', 2, 0), "
                        + "(3, 102, '2024-04-01', '18:00', '2024-04-01', '20:00', 2, 0), (2, 102, '2024-04-02', '18:00', '2024-04-02', '20:00', 2, 0), (3, 102, '2024-04-03', '18:00', '2024-04-03', '21:00', 3, 0)",
                "INSERT INTO hrmschedulesign (userid, signdate, signtime, isincom) VALUES "
                        + "(102, '2024-03-10', '08:55:00', 1), (102, '2024-03-10', '11:05:00', 1), (102, '2024-03-10', '13:55:00', 1), (102, '2024-03-10', '16:05:00', 1), "
                        + "(102, '2024-03-12', '06:55:00', 1), (102, '2024-03-12', '18:05:00', 1), "
                        + "(102, '2024-04-01', '17:55:00', 1), (102, '2024-04-01', '20:05:00', 1), (102, '2024-04-02', '17:55:00', 1), (102, '2024-04-02', '20:30:00', 1), "
                        + "(102, '2024-04-03', '17:55:00', 1), (102, '2024-04-03', '21:05:00', 1)");
        request("GET", PATH, "startDate=2024-03-10&endDate=2024-03-12&userIds=102", null);
        request("GET", PATH, "startDate=2024-04-01&endDate=2024-04-03&userIds=102", null);
    }

    @Test
    public void everyOvertimePlanOfTheDayIsRecorded() {
        // 周日两个加班计划：各记一条加班结果
        assertEquals("[08:55 11:05 2, 13:55 16:05 2]", rows("select sjkssj,sjjssj,sjjbsc from uf_jcl_kq_jbjg where sjksrq='2024-03-10' order by sjkssj"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOvertimePlanBeforeTheOnlySegmentComesFirst() {
        Map<String, Object> params = Maps.newHashMap();
        params.put("tableName", "uf_pbjg");
        params.put("startDate", "2024-03-12");
        params.put("endDate", "2024-03-12");
        params.put("pblx", "0");
        params.put("pbdx", "102");
        params.put("current", "1");
        params.put("pageSize", 1);
        params.put("recurrence", 1);
        Map<String, Object> schedule = ServiceUtil.getService(UtilServiceImpl.class).getSchedulingInFormation(params);
        List<Map<String, Object>> segments = ((Map<String, List<Map<String, Object>>>) schedule.get("schedulingResultsMap")).get("2024-03-12");
        assertEquals("[07:00, 09:00]", segments.stream().map(e -> e.get("dtkssj")).collect(Collectors.toList()).toString());
    }

    @Test
    public void aShiftSegmentOfTypeOvertimePlanDoesNotStopTheAnalysis() throws Exception {
        sql("INSERT INTO uf_jcl_kq_bcxx (id, mc, edsc, sfxx, xxbdkzdjb, sfdx) VALUES (4, '含加班计划段', 8, 0, 0, 0)",
                "INSERT INTO uf_jcl_kq_bcxx_dt1 (mainid, bdlx, gsrq, kssj, jssj, ksdk, jsdk, tqdkfzs, thdkfzs) VALUES (4, 0, 1, '09:00', '18:00', 1, 1, 60, 60), (4, 6, 1, '18:00', '20:00', 1, 1, 60, 60)",
                "INSERT INTO uf_pbjg (dxlx, dx, bcrq, bcxx, rqlx, sfxx) VALUES (2, 1, '2024-03-15', 4, 0, 0)",
                "INSERT INTO hrmschedulesign (userid, signdate, signtime, isincom) VALUES (102, '2024-03-15', '08:55:00', 1), (102, '2024-03-15', '20:05:00', 1)");
        request("GET", PATH, "startDate=2024-03-15&endDate=2024-03-15&userIds=102", null);
        assertEquals("[4 8]", rows("select bc,cqsc from uf_jcl_kq_cqjg where ygid=102 and rq='2024-03-15'"));
    }

    @Test
    public void theMonthlyCapCountsEarlierOvertimeInMinutesFromTheFirstDay() {
        // 04-01 2小时、04-02 2.5小时已超出月上限4小时：04-03 不再记加班，也不记负数
        assertEquals("[2024-04-01 2, 2024-04-02 2.5, 2024-04-03 0]", rows("select sjksrq,sjjbsc from uf_jcl_kq_jbjg where sjksrq like '2024-04-%' order by sjksrq"));
    }

    @Test
    public void analysingAgainKeepsOneLeaveBalanceOfTheOvertime() throws Exception {
        // 加班按天折算为0天调休：再次分析后每个加班日仍只有一条来源为 人员-日期 的余额
        request("GET", PATH, "startDate=2024-04-01&endDate=2024-04-01&userIds=102", null);
        assertEquals("[102-2024-04-01 0, 102-2024-04-03 0]", rows("select lyid,ktsc from uf_jcl_kq_jqye where jqid=18 order by lyid"));
    }
}
