package com.engine.attendance.attendanceanalysis.job;

import com.engine.common.util.DbTools;
import org.junit.BeforeClass;
import org.junit.Test;
import weaver.launcher.Launcher;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.sql;

/**
 * 考勤分析定时任务：经启动器的 job 命令执行，分析执行日期前两天
 */
public class AttendanceAnalysisJobTest {

    private static final String RESULT = "select * from uf_jcl_kq_cqjg where ygid>100 order by ygid,rq";
    private static final String OVERTIME = "select jbry,jblx,sjksrq,sjkssj,sjjsrq,sjjssj,sjjbsc,lyid from uf_jcl_kq_jbjg order by id";

    @BeforeClass
    public static void data() throws Exception {
        database("analysisjob");
        sql("RUNSCRIPT FROM 'classpath:/attendance-analysis-data.sql' CHARSET 'UTF-8'");
    }

    @Test
    public void analysesTheTwoDaysBeforeAndAgainTheSame() throws Exception {
        Launcher.runJob("com.engine.attendance.attendanceanalysis.job.AttendanceAnalysisJob", "executeDate=2024-03-07");
        List<Map<String, Object>> rows = DbTools.getSqlToList(RESULT);
        assertEquals(4, rows.size());
        // 迟到15分钟：迟到项目15分钟，出勤时长扣减
        assertEquals("11|15||7.75|1|2024-03-05 09:15:20|2024-03-05 18:02:00", row(rows, 0, "xm1", "sc1", "xm2", "cqsc", "cqzt", "j1", "c1"));
        // 无下班卡：漏卡
        assertEquals("13|1|1|0|2024-03-06 08:50:00|", row(rows, 1, "xm1", "sc1", "cqzt", "cqsc", "j1", "c1"));
        // 锁定的结果不重算
        assertEquals("11|30|6.5|", row(rows, 2, "xm1", "sc1", "cqsc", "j1"));
        // 晚于加班计划结束打卡：加班结果 18:00-20:30 折 2.5 小时
        assertEquals("16|2.5|8|0|2024-03-06 20:30:00", row(rows, 3, "xm1", "sc1", "cqsc", "cqzt", "c1"));
        List<Map<String, Object>> overtime = DbTools.getSqlToList(OVERTIME);
        assertEquals(1, overtime.size());
        assertEquals("102|16|2024-03-06|18:00|2024-03-06|20:30|2.5|102-2024-03-06", row(overtime, 0, "jbry", "jblx", "sjksrq", "sjkssj", "sjjsrq", "sjjssj", "sjjbsc", "lyid"));

        Launcher.runJob("com.engine.attendance.attendanceanalysis.job.AttendanceAnalysisJob", "executeDate=2024-03-07");
        assertEquals(rows.toString(), DbTools.getSqlToList(RESULT).toString());
        assertEquals(overtime.toString(), DbTools.getSqlToList(OVERTIME).toString());
    }

    public static String row(List<Map<String, Object>> rows, int index, String... columns) {
        StringBuilder text = new StringBuilder();
        for (String column : columns) {
            text.append(text.length() == 0 ? "" : "|").append(rows.get(index).get(column));
        }
        return text.toString();
    }
}
