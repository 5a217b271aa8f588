package com.engine.attendance.vacation;

import com.engine.common.util.DbTools;
import org.junit.BeforeClass;
import org.junit.Test;
import weaver.launcher.Launcher;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.rows;
import static weaver.launcher.TestHost.sql;

/**
 * 过期假期：作废规则的余额作废，延期规则的余额按延期时长展期（不超过可延期次数和延期后最高限制）
 */
public class HandleOverdueVocationTest {

    @BeforeClass
    public static void data() throws Exception {
        database("overdue");
        sql("insert into uf_jcl_kq_jqed(id,jb,jywxcl) values(1,901,0)",
                "insert into uf_jcl_kq_jqed(id,jb,jywxcl,yqsc,edkyqcs,yqhedzgxz) values(2,902,1,2,1,4)",
                "insert into uf_jcl_kq_jqye(id,ygid,jqid,lyid,sxrq,jzrq,yqsxrq,ktsc,wxsc,zfsc) values"
                        + "(1,101,901,'1','2025-01-01','2025-12-31','2025-12-31',5,4,0),"
                        + "(2,101,901,'1','2026-01-01','2026-12-31','2026-12-31',5,5,0),"
                        + "(3,101,902,'2','2025-01-01','2025-12-31','2025-12-31',3,3,0),"
                        + "(4,102,902,'2','2025-01-01','2025-09-30','2025-12-30',3,3,0),"
                        + "(5,103,902,'2','2025-01-01','2025-12-31','2025-12-31',3,3,0),"
                        + "(6,103,902,'2','2026-01-01','2026-12-31','2026-12-31',2,2,0),"
                        // 加班转入的余额，来源为 人员-日期
                        + "(7,102,902,'102-2025-06-01','2025-06-01','2025-08-31','2025-08-31',3,3,0)");
    }

    private static String row(int id) {
        Map<String, Object> e = DbTools.getSqlToMap("select yqsxrq,wxsc,zfsc from uf_jcl_kq_jqye where id=?", id);
        return e.get("yqsxrq") + "|" + e.get("wxsc") + "|" + e.get("zfsc");
    }

    @Test
    public void cancelsAndExtendsUpToTimesAndCap() throws Exception {
        Launcher.runJob("com.engine.attendance.vacation.job.holidaygeneration.HolidayGenerationJob", "executeDate=2026-02-01");
        assertEquals("2025-12-31|0|4", row(1));
        assertEquals("2026-12-31|5|0", row(2));
        // 延期三个月
        assertEquals("2026-03-31|3|0", row(3));
        // 已延期一次，达到可延期次数，作废
        assertEquals("2025-12-30|0|3", row(4));
        // 同假别有效余额 2 + 3 超过上限 4，超出部分作废
        assertEquals("2026-03-31|2|1", row(5));
        assertEquals("2025-08-31|3|0", row(7));
    }

    @Test
    public void extendedBalancesOfOneTypeTogetherStayWithinTheCap() throws Exception {
        sql("insert into uf_jcl_kq_jqye(id,ygid,jqid,lyid,sxrq,jzrq,yqsxrq,ktsc,wxsc,zfsc) values"
                + "(8,104,902,'2','2025-01-01','2025-12-31','2025-12-31',3,3,0),"
                + "(9,104,902,'2','2025-07-01','2025-12-31','2025-12-31',3,3,0),"
                + "(10,104,902,'2','2026-01-01','2026-12-31','2026-12-31',1,1,0)");
        Launcher.runJob("com.engine.attendance.vacation.job.holidaygeneration.HolidayGenerationJob", "executeDate=2026-02-01");
        // 有效余额 1 加两条延期的 3，合计不超过上限 4，超出部分作废
        assertEquals("[4 3]", rows("select sum(wxsc)+0,sum(zfsc)+0 from uf_jcl_kq_jqye where ygid=104"));
    }
}
