/*
 * Runs the scheduled attendance analysis over a five-day window that ends either today or on a
 * configured date. It loads every row id from hrmresource, along with the in-company punches and
 * the make-up punch records in the window. The punches are merged, sorted by time and grouped by
 * employee. Attendance results for the two days before the end date are grouped by employee as
 * well. Each employee's punches, attendance items, work-hour items and prior results go to the
 * analysis wrapper one employee at a time. Allowance records for the end date and the day before
 * are generated after every employee is done.
 */
package com.engine.attendance.attendanceanalysis.job;

import com.engine.attendance.attendanceanalysis.wrapper.AttendanceAnalysisWrapper;
import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.attendance.workflow.service.AllowanceService;
import com.engine.attendance.workflow.service.impl.AllowanceServiceImpl;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.schedule.BaseCronJob;

/*****************************
 * 考勤分析定时任务
 *****************************/
public class AttendanceAnalysisJob extends BaseCronJob {

    private static final Logger log = LoggerFactory.getLogger(AttendanceAnalysisJob.class);

    /**
     * Services are resolved once per job instance through ServiceUtil and reused for every
     * employee in a run.
     */
    private AttendancePlanService attendancePlanService = ServiceUtil.getService(AttendancePlanServiceImpl.class);

    private AttendanceAnalysisWrapper attendanceAnalysisService = ServiceUtil.getService(AttendanceAnalysisWrapper.class);

    private AllowanceService allowanceService = ServiceUtil.getService(AllowanceServiceImpl.class);
    // 指定某天考勤日期 格式 yyyy-MM-dd
    private String executeDate;

    @Override
    public void execute() {
        log.info("********AttendanceAnalysisJob  start********");

        String queryUserSql = "select id from hrmresource";
        List<Map<String, Object>> userList = DbTools.getSqlToList(queryUserSql);
        // 四天前的日期
        String beforeFourDayDate = DateUtil.getCurrentDateMinusDay(4);
        // 当前日期
        String nowDate = DateUtil.getCurrentDate();

        // A null or empty executeDate falls back to today. Otherwise the window runs from
        // executeDate minus four days up to executeDate.
        if (executeDate != null && !"".equals(executeDate)) {
            nowDate = executeDate;
            beforeFourDayDate = DateUtil.beforeDay(executeDate, 4);
        }
        // 查询时间范围内的打卡数据
        String sql = "select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and signdate >= ? and signdate <= ? order by signdate,signtime";
        // Both bounds are inclusive, so the query covers five calendar days: four earlier days
        // plus the end date.
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, beforeFourDayDate, nowDate);
        // 补卡的时间
        sql = "select id,bdkry userid,dkrq signdate,dksj signtime from uf_jcl_kq_bdkjl where dkrq >= ? and dkrq <= ? order by dkrq,dksj";
        // Make-up rows are aliased to the same keys (id, userid, signdate, signtime) as punch
        // rows. This lets both lists be merged and then re-sorted by date and time, since simply
        // appending keeps each list's own order only.
        List<Map<String, Object>> makeUpList = DbTools.getSqlToList(sql, beforeFourDayDate, nowDate);
        if (makeUpList.size() > 0) {
            dataList.addAll(makeUpList);
        }

        // 按时间排序
        dataList = dataList.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("signdate") + " " + e.get("signtime")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
        // 通过 userId 分组
        Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));

        // Prior results cover only the two days before the end date, not the end date itself. They
        // are grouped by ygid, so every row needs a non-null ygid or toString throws.
        sql = "select sjzt,sgsj,ygid,rq from uf_jcl_kq_cqjg where rq>=? and rq<=?";
        List<Map<String, Object>> attendaceResult = DbTools.getSqlToList(sql, DateUtil.beforeDay(nowDate, 2), DateUtil.beforeDay(nowDate, 1));

        // 考勤结果按人员分组
        Map<String, List<Map<String, Object>>> attendaceGroupById = attendaceResult.stream().collect(Collectors.groupingBy(e -> e.get("ygid").toString()));

        // Each employee gets a fresh clockInTimeMap, so nothing from one analysis carries into the
        // next. An employee with no prior results passes null for that list.
        for (Map<String, Object> userMap : userList) {
            String userId = Util.null2String(userMap.get("id"));
            Map<String, Map<String, Object>> clockInTimeMap = Maps.newHashMap();
            Map<String, Object> paramMap = Maps.newHashMap();
            paramMap.put("startDate", beforeFourDayDate);
            paramMap.put("endDate", nowDate);
            paramMap.put("resourceId", userId);
            // Attendance items and work-hour items are fetched per employee for the same five-day
            // window. The data entry of each response is cast to a list of maps.
            Map<String, Object> dataMap = attendancePlanService.getAttendanceItemsByPerson(paramMap);
            List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");
            Map<String, Object> workHourdataMap = attendancePlanService.getWorkHoursItemByPerson(paramMap);
            List<Map<String, Object>> workHourItems = (List<Map<String, Object>>) workHourdataMap.get("data");
            attendanceAnalysisService.attendanceAnalysis(userId, nowDate, collect.get(userMap.get("id")), attendanceItems, workHourItems, clockInTimeMap, attendaceGroupById.get(userId));
        }

        // 处理津贴
        Map<String, Object> param = Maps.newHashMap();

        // Allowance records cover the end date and the day before, and are generated only after
        // all employees have been analysed.
        param.put("startDate", DateUtil.beforeDay(nowDate, 1));
        param.put("endDate", nowDate);

        allowanceService.addAllowanceRecords(param);

        log.info("********AttendanceAnalysisJob  end********");
    }

    /**
     * Sets the window's end date in yyyy-MM-dd form. Leaving it null or empty makes the run end
     * today.
     */
    public void setExecuteDate(String executeDate) {
        this.executeDate = executeDate;
    }
}
