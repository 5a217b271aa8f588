package com.engine.attendance.vacation;

import com.engine.common.util.DbTools;
import org.junit.BeforeClass;
import org.junit.Test;
import weaver.launcher.Launcher;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.request;
import static weaver.launcher.TestHost.rows;
import static weaver.launcher.TestHost.sql;

/**
 * 假期生成：计划任务与接口，按工龄全额发放（自然年）和一次性发放
 */
public class HolidayGenerationJobTest {

    private static final String JOB = "com.engine.attendance.vacation.job.holidaygeneration.HolidayGenerationJob";

    @BeforeClass
    public static void data() throws Exception {
        database("holidaygeneration");
        sql("insert into hrmresource(id,lastname,subcompanyid1,departmentid,status,seclevel,companystartdate) values"
                        + "(101,'一年',1,10,1,10,'2023-06-01'),(102,'十年',1,10,1,10,'2015-01-10'),(103,'二十年',1,10,1,10,'2004-05-01'),"
                        + "(104,'别的部门',1,11,1,10,'2010-01-01'),(105,'无入职日期',1,10,1,10,null)",
                "insert into uf_jcl_kq_kqxm(id,mc,xmlx,tyxm,hsdw) values(901,'年假',5,0,0),(903,'婚假',5,1,0)",
                "insert into uf_jcl_kq_kqfa(id,zt) values(1,0)",
                "insert into uf_jcl_kq_kqfa_dt1(mainid,kqxm) values(1,901)",
                "insert into uf_jcl_syzz(dxlx,dx,modeid,dataid) values(2,'10,11',2,1),(2,'10',16,1),(0,'101',16,3)",
                // 年假：按工龄、全额发放、自然年一年有效
                "insert into uf_jcl_kq_jqed(id,jb,edyj,edfffs,qsrq,dzqsrq,edyxq,edyxqsz,dqtqffts,jywxcl) values(1,901,0,0,'companystartdate',0,0,1,0,0)",
                "insert into uf_jcl_kq_jqed_dt1(mainid,jgsc0,jgsc1,edsc) values(1,1,9,5),(1,10,19,10),(1,20,99,15)",
                // 婚假：一次性发放，入职下月起算，逐年额度累加
                "insert into uf_jcl_kq_jqed(id,jb,edyj,edfffs,qsrq,dzqsrq,edyxq,edyxqsz,dqtqffts,jywxcl) values(3,903,0,3,'companystartdate',1,0,1,0,0)",
                "insert into uf_jcl_kq_jqed_dt1(mainid,jgsc0,jgsc1,edsc) values(3,0,1,1),(3,2,3,2)");
    }

    /** 人员 -> 额度|未用|已用 */
    private static Map<String, String> balances(String where) {
        Map<String, String> result = new TreeMap<>();
        DbTools.getSqlToList("select ygid,ktsc,wxsc,yxsc from uf_jcl_kq_jqye where " + where)
                .forEach(e -> result.put(e.get("ygid").toString(), e.get("ktsc") + "|" + e.get("wxsc") + "|" + e.get("yxsc")));
        return result;
    }

    @Test
    public void jobIssuesBySeniorityOnceAndCoverUpdatesInPlace() throws Exception {
        Launcher.runJob(JOB, "executeDate=2025-03-01");
        String annual = "jqid=901 and sxrq='2025-01-01' and jzrq='2025-12-31' and lyid='1'";
        assertEquals("{101=5|5|0, 102=10|10|0, 103=15|15|0}", balances(annual).toString());
        // 一次性发放：2023-07-01 起 4 个自然年，额度 1+1+2+2
        assertEquals("{101=6|6|0}", balances("jqid=903 and sxrq='2023-01-01' and jzrq='2026-12-31'").toString());

        int count = DbTools.getSqlToList("select id from uf_jcl_kq_jqye").size();
        Launcher.runJob(JOB, "executeDate=2025-03-01");
        assertEquals(count, DbTools.getSqlToList("select id from uf_jcl_kq_jqye").size());

        sql("update uf_jcl_kq_jqye set ktsc=99,yxsc=2,wxsc=97 where ygid=102");
        Launcher.runJob(JOB, "executeDate=2025-03-01", "cover=1");
        assertEquals("10|8|2", balances(annual).get("102"));
        assertEquals(count, DbTools.getSqlToList("select id from uf_jcl_kq_jqye").size());
    }

    @Test
    public void startingWeekPeriodsBeginOnTheStartDatesWeekday() throws Exception {
        // 起算周：2021-04-15（周四）起算，2025-03-10 发放的周期为 03-06（周四）至 03-12
        sql("insert into hrmresource(id,lastname,subcompanyid1,departmentid,status,seclevel,companystartdate) values(106,'起算周',1,11,1,10,'2021-04-15')",
                "insert into uf_jcl_syzz(dxlx,dx,modeid,dataid) values(0,'106',16,4)",
                "insert into uf_jcl_kq_jqed(id,jb,edyj,edfffs,qsrq,dzqsrq,edyxq,edyxqsz,dqtqffts,jywxcl) values(4,901,0,0,'companystartdate',0,5,1,0,0)",
                "insert into uf_jcl_kq_jqed_dt1(mainid,jgsc0,jgsc1,edsc) values(4,0,9999,1)");
        Launcher.runJob(JOB, "executeDate=2025-03-10");
        assertEquals("[2025-03-06 2025-03-12]", rows("select sxrq,jzrq from uf_jcl_kq_jqye where ygid=106"));
    }

    @Test
    public void endpointGenerates() throws Exception {
        String answer = request("GET", "/api/attendance/vacation/generateVocation", "releaseDate=2026-02-01", null);
        assertTrue(answer, answer.contains("\"status\":true"));
        assertEquals("{101=5|5|0, 102=10|10|0, 103=15|15|0}", balances("jqid=901 and sxrq='2026-01-01' and jzrq='2026-12-31'").toString());
    }
}
