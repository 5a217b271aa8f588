package com.api.attendance.attendanceanalysis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.engine.common.util.DbTools;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;
import java.util.Map;

import static com.engine.attendance.attendanceanalysis.job.AttendanceAnalysisJobTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.request;
import static weaver.launcher.TestHost.rows;
import static weaver.launcher.TestHost.sql;

/**
 * 考勤分析接口：按人员和日期范围分析，分析用数据，默认日历
 */
public class AttendanceanalysisActionApiTest {

    private static final String PATH = "/api/attendance/attendanceanalysis/";

    @BeforeClass
    public static void data() throws Exception {
        database("analysisapi");
        sql("RUNSCRIPT FROM 'classpath:/attendance-analysis-data.sql' CHARSET 'UTF-8'");
    }

    @Test
    public void analysesEveryDayOfTheRange() throws Exception {
        assertTrue(request("GET", PATH + "attendanceAnalysisByHrmAndDate", "startDate=2024-03-04&endDate=2024-03-10&userIds=101;delete", null).contains("invalid userIds"));
        request("GET", PATH + "attendanceAnalysisByHrmAndDate", "startDate=2024-03-04&endDate=2024-03-10&userIds=101,102", null);
        List<Map<String, Object>> rows = DbTools.getSqlToList("select ygid,rq,bc,rqlx,sfxx,cqzt,cqsc,xm1,sc1,xm2 from uf_jcl_kq_cqjg order by ygid,rq");
        assertEquals(14, rows.size());
        String[] columns = {"rq", "bc", "rqlx", "sfxx", "cqzt", "cqsc", "xm1", "sc1", "xm2"};
        // 准时打卡：正常，满时长
        assertEquals("2024-03-04|1|0|0|0|8|||", row(rows, 0, columns));
        // 上午请假：请假项目3小时，不记迟到
        assertEquals("2024-03-07|1|0|0|0|5|15|3|", row(rows, 3, columns));
        // 周六排休息，周日无排班：休息
        assertEquals("2024-03-09|1|2|1|0|0|||", row(rows, 12, columns));
        assertEquals("2024-03-10||2|1|0|0|||", row(rows, 13, columns));
        // 加班不足起算分钟数：无加班结果
        assertEquals("2024-03-07|1|0|0|0|8|||", row(rows, 10, columns));
        assertEquals("[{sjksrq=2024-03-06}]", DbTools.getSqlToList("select sjksrq from uf_jcl_kq_jbjg").toString());
    }

    @Test
    public void idsWithSpacesAfterCommasAreAnalysedWithTheirPunches() throws Exception {
        request("GET", PATH + "attendanceAnalysisByHrmAndDate", "startDate=2024-03-05&endDate=2024-03-06&userIds=101,%20102", null);
        // 102 周二的锁定结果不变，周三按打卡记加班
        assertEquals("[6.5 11 30, 8 16 2.5]", rows("select cqsc,xm1,sc1 from uf_jcl_kq_cqjg where ygid=102 and rq in ('2024-03-05','2024-03-06') order by rq"));
    }

    @Test
    public void answersWithTheRowsPutIn() throws Exception {
        JSONArray users = JSON.parseObject(request("POST", PATH + "getAnalysisDate", "startDate=2024-03-06&endDate=2024-03-07&userIds=101,102", null)).getJSONArray("data");
        assertEquals("事假", users.getJSONObject(0).getJSONObject("data").getJSONArray("askforLeave").getJSONObject(0).getString("jqlx_name"));
        assertEquals(4, users.getJSONObject(0).getJSONObject("data").getJSONArray("signDate").size());
        assertEquals("工作日加班", users.getJSONObject(1).getJSONObject("data").getJSONArray("overPlan").getJSONObject(0).getString("jblx_name"));

        assertEquals("[{\"rlsm\":\"总部默认\",\"szjg\":\"1\",\"rlmc\":\"2024日历\",\"id\":\"1\"}]", calendar("getDefaultCalendar", "szjg=1"));
        assertEquals("[{\"refcount\":\"2\"}]", calendar("getCalendarRef", "id=1"));
        assertEquals("[{\"update\":\"1\"}]", calendar("dumpDefaultCalendar", "szjg=1"));
        assertEquals("[]", calendar("getDefaultCalendar", "szjg=1"));
        sql("update uf_jcl_kq_rlmc set mrrl='1' where id=1");
    }

    private static String calendar(String method, String form) throws Exception {
        return JSON.parseObject(request("POST", PATH + method, form, null)).getJSONArray("data").toJSONString();
    }
}
