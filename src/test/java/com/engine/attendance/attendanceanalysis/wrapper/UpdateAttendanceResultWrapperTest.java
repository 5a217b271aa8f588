package com.engine.attendance.attendanceanalysis.wrapper;

import com.engine.attendance.attendanceanalysis.dto.ClockPointDTO;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.engine.attendance.attendanceanalysis.job.AttendanceAnalysisJobTest.row;
import static org.junit.Assert.assertEquals;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.request;
import static weaver.launcher.TestHost.rows;
import static weaver.launcher.TestHost.sql;

/**
 * 考勤结果处理的规则：迟到早退分钟数及按项目单位取整，请假抵消异常
 */
public class UpdateAttendanceResultWrapperTest {

    private static final UpdateAttendanceResultWrapper wrapper = ServiceUtil.getService(UpdateAttendanceResultWrapper.class);

    @BeforeClass
    public static void data() throws Exception {
        database("analysisrules");
        sql("RUNSCRIPT FROM 'classpath:/attendance-analysis-data.sql' CHARSET 'UTF-8'");
    }

    @Test
    public void lateEarlyAndMissedPunchesGetTheirItemsRoundedByUnit() {
        Map<String, Object> params = Maps.newHashMap();
        params.put("attendanceItems", ServiceUtil.getService(AttendancePlanServiceImpl.class).getAttendanceItemsByPerson(ImmutableMap.of("resourceId", "101")).get("data"));
        params.put("scheduleResult", Lists.newArrayList(ImmutableMap.of("edsc", "8")));
        params.put("rqlx", "0");
        params.put("clcokInTimeData", Lists.newArrayList(point("09:00", ClockPointEnum.START, "09:15:20"), point("13:00", ClockPointEnum.START, null),
                point("18:00", ClockPointEnum.END, "17:20:00"), point("19:00", ClockPointEnum.END, "19:00:59")));
        List<Map<String, Object>> abnormal = wrapper.recordAbnormalClockIn(params);
        assertEquals(3, abnormal.size());
        String[] columns = {"itemType", "item", "betweenMinutes", "itemduration", "pointTime", "record"};
        assertEquals("LATE|11|15|15.0|2024-03-05 09:00|true", row(abnormal, 0, columns));
        assertEquals("MISSE_CARD|13|480|1.0|2024-03-05 13:00|true", row(abnormal, 1, columns));
        // 早退40分钟超出早退项目的30分钟，记旷工，按0.5天向上取整
        assertEquals("LEAVE_EARLY|14|40|0.5|2024-03-05 18:00|true", row(abnormal, 2, columns));
    }

    @Test
    public void leaveOffsetsTheAnomaliesItCovers() {
        Map<String, Object> params = Maps.newHashMap();
        params.put("analysisDate", "2024-03-07");
        params.put("scheduleResult", DbTools.getSqlToList("select 8 edsc,bdlx,gsrq,kssj dtkssj,jssj dtjssj from uf_jcl_kq_bcxx_dt1 where mainid=1 order by kssj"));
        params.put("abnormalClockInList", Lists.newArrayList(anomaly("2024-03-07 12:00", 50), anomaly("2024-03-07 18:00", 20)));
        List<Map<String, Object>> leaves = DbTools.getSqlToList("select a.jqlx,b.* from uf_jcl_kq_qjjl a join uf_jcl_kq_qjjl_dt1 b on a.id=b.mainid where a.id=1");
        leaves.add(ImmutableMap.of("jqlx", "15", "qjsc", "0.25"));
        params.put("askForLeaveList", leaves);
        params.put("askForLeaveItems", ImmutableMap.of("15", DbTools.getSqlToMap("select * from uf_jcl_kq_kqxm where id=15")));
        Map<String, Object> result = wrapper.recordAskForLeave(params);
        // 上午请假抵消12:00的迟到，记工作时段内3小时；无时段的15分钟不足以抵消20分钟的迟到，记0.5小时
        assertEquals("[2024-03-07 12:00][2024-03-07 18:00]", points(result.get("offsetAskForLeaveAnomaly")) + points(result.get("abnormalClockInList")));
        assertEquals("[{item=15, itemduration=3.0}, {item=15, itemduration=0.5}]", result.get("resultList").toString());
    }

    @Test
    public void lateMinutesLeaveOutTheLunchBreak() throws Exception {
        // 102 周五请假4小时（无时段），13:55 到岗：迟到不含午休为235分钟，被请假抵消，只记请假
        assertEquals("[0 4 15 4 ]", dayResult("102"));
    }

    @Test
    public void latenessBeyondEveryItemIsAbsenceDeductedInFull() throws Exception {
        // 101 周五迟到100分钟，超出迟到、旷工项目的范围：记缺卡旷工，工时扣除100分钟
        sql("INSERT INTO hrmschedulesign (userid, signdate, signtime, isincom) VALUES (101, '2024-03-08', '10:40:00', 1), (101, '2024-03-08', '18:01:00', 1)");
        assertEquals("[1 6.33 6 1 ]", dayResult("101"));
    }

    @Test
    public void shiftNearestTheFirstPunchIsChosen() throws Exception {
        // 候选班次 09:00 与 13:00：首次打卡 10:30 离 09:00 更近，12:58 的打卡不改变所选班次
        sql("INSERT INTO uf_jcl_kq_bcxx (id, mc, edsc, sfxx, xxbdkzdjb, sfdx) VALUES (2, '中班', 8, 0, 0, 0)",
                "INSERT INTO uf_jcl_kq_bcxx_dt1 (mainid, bdlx, gsrq, kssj, jssj, ksdk, jsdk, tqdkfzs, thdkfzs) VALUES (2, 0, 1, '13:00', '21:00', 1, 1, 60, 60)",
                "INSERT INTO uf_pbjg (dxlx, dx, bcrq, hxbz, rqlx, sfxx) VALUES (0, 101, '2024-03-18', '1,2', 0, 0)",
                "INSERT INTO hrmschedulesign (userid, signdate, signtime, isincom) VALUES (101, '2024-03-18', '10:30:00', 1), (101, '2024-03-18', '12:58:00', 1), (101, '2024-03-18', '18:01:00', 1)");
        assertEquals("[1]", analyse("2024-03-18", "2024-03-18", "bc"));
    }

    @Test
    public void leaveSlotsStartingAtTheSameEndAreMerged() throws Exception {
        // 请假 09:00-10:00 之后有两段都从 10:00 开始：合并为 09:00-11:00，10:55 到岗不算迟到，扣除请假2.5小时
        sql("INSERT INTO uf_pbjg (dxlx, dx, bcrq, bcxx, rqlx, sfxx) VALUES (0, 101, '2024-03-19', 1, 0, 0)",
                "INSERT INTO uf_jcl_kq_qjjl (id, qjry, jqlx, cxjqj) VALUES (3, 101, 15, 0)",
                "INSERT INTO uf_jcl_kq_qjjl_dt1 (mainid, ksrq, kssj, jsrq, jssj, qjsc, qtj, btj, cxqj) VALUES (3, '2024-03-19', '09:00', '2024-03-19', '10:00', 1, 0, 0, 0),"
                        + " (3, '2024-03-19', '10:00', '2024-03-19', '11:00', 1, 0, 0, 0), (3, '2024-03-19', '10:00', '2024-03-19', '10:30', 0.5, 0, 0, 0)",
                "INSERT INTO hrmschedulesign (userid, signdate, signtime, isincom) VALUES (101, '2024-03-19', '10:55:00', 1), (101, '2024-03-19', '18:01:00', 1)");
        assertEquals("[0 5.5]", analyse("2024-03-19", "2024-03-19", "cqzt,cqsc"));
    }

    @Test
    public void punchesAroundALeaveInsideTheMorningAreAssigned() throws Exception {
        // 需打卡的请假 10:00-11:00 在上午时段内，打卡被相邻两个卡点同时取到：按中点归属，另一卡点记漏卡
        sql("INSERT INTO uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, hsdw, hsl, zysd, fgsbxydk, lgsbxydk) VALUES (17, '调休', 5, 1, 1, 0.5, '1', 1, 1)",
                "INSERT INTO uf_pbjg (dxlx, dx, bcrq, bcxx, rqlx, sfxx) VALUES (0, 101, '2024-03-20', 1, 0, 0), (0, 101, '2024-03-21', 1, 0, 0)",
                "INSERT INTO uf_jcl_kq_qjjl (id, qjry, jqlx, cxjqj) VALUES (4, 101, 17, 0)",
                "INSERT INTO uf_jcl_kq_qjjl_dt1 (mainid, ksrq, kssj, jsrq, jssj, qjsc, qtj, btj, cxqj) VALUES (4, '2024-03-20', '10:00', '2024-03-20', '11:00', 1, 0, 0, 0),"
                        + " (4, '2024-03-21', '10:00', '2024-03-21', '11:00', 1, 0, 0, 0)",
                "INSERT INTO hrmschedulesign (userid, signdate, signtime, isincom) VALUES (101, '2024-03-20', '08:58:00', 1), (101, '2024-03-20', '11:20:00', 1),"
                        + " (101, '2024-03-21', '09:40:00', 1), (101, '2024-03-21', '18:05:00', 1)");
        assertEquals("[2024-03-20 1 17 13, 2024-03-21 1 17 13]", analyse("2024-03-20", "2024-03-21", "rq,cqzt,xm1,xm2"));
    }

    private static String analyse(String startDate, String endDate, String columns) throws Exception {
        request("GET", "/api/attendance/attendanceanalysis/attendanceAnalysisByHrmAndDate", "startDate=" + startDate + "&endDate=" + endDate + "&userIds=101", null);
        return rows("select " + columns + " from uf_jcl_kq_cqjg where ygid=101 and rq>=? and rq<=? order by rq", startDate, endDate);
    }

    private static String dayResult(String userId) throws Exception {
        request("GET", "/api/attendance/attendanceanalysis/attendanceAnalysisByHrmAndDate", "startDate=2024-03-08&endDate=2024-03-08&userIds=" + userId, null);
        return rows("select cqzt,cqsc,xm1,sc1,xm2 from uf_jcl_kq_cqjg where ygid=? and rq='2024-03-08'", userId);
    }

    private static ClockPointDTO point(String time, ClockPointEnum pointType, String signTime) {
        Map<String, Object> punch = signTime == null ? null : Maps.newHashMap(ImmutableMap.of("signdate", "2024-03-05", "signtime", signTime));
        return ClockPointDTO.builder().classTime("2024-03-05 " + time).pointType(pointType).timeType(ClockPointEnum.AFTER)
                .record(true).classSegmentType("0").clockTime(punch).build();
    }

    private static Map<String, Object> anomaly(String pointTime, int minutes) {
        return Maps.newHashMap(ImmutableMap.of("pointTime", pointTime, "betweenMinutes", minutes, "itemType", AttendanceItemTypeEnum.LATE));
    }

    private static String points(Object anomalies) {
        return ((List<Map<String, Object>>) anomalies).stream().map(e -> e.get("pointTime")).collect(Collectors.toList()).toString();
    }
}
