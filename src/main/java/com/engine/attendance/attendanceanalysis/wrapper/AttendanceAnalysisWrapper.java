/*
 * Analyses one employee's attendance day by day. attendanceAnalysis re-analyses the day before and
 * the day two days before a given date, and attendanceAnalysisForApi analyses the given date
 * itself using scheduling data the caller supplies. Both entry points group raw clock-ins by
 * signdate, ask UtilService which clock-ins belong to the day, and pass them to analysis. analysis
 * runs the day through a fixed sequence of UpdateAttendanceResultWrapper and UtilService calls and
 * writes one result. The caller's clockInTimeMap is shared state: each analysed date's clock-in
 * record is stored in it, and the same map object is handed to later lookups.
 */
package com.engine.attendance.attendanceanalysis.wrapper;

import com.engine.attendance.attendanceanalysis.dto.ClockPointDTO;
import com.engine.attendance.attendanceanalysis.service.ComprehensiveWorkingHourService;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.attendanceanalysis.service.impl.ComprehensiveWorkingHourServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 考勤分析 wrapper
 *
 */
public class AttendanceAnalysisWrapper extends Service {
    private static final Logger log = LoggerFactory.getLogger(AttendanceAnalysisWrapper.class);

    /**
     * Each collaborator is looked up through ServiceUtil once per wrapper instance, so all three
     * analysis methods share these same service objects.
     */
    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);

    private UpdateAttendanceResultWrapper updateAttendanceResultWrapper = ServiceUtil.getService(UpdateAttendanceResultWrapper.class);

    private ComprehensiveWorkingHourService comprehensiveWorkingHourService = ServiceUtil.getService(ComprehensiveWorkingHourServiceImpl.class);


    /**
     * 考勤分析处理逻辑
     *
     * @param userId             参与人id
     * @param analysisDate       记录时间
     * @param clockInTimeDate    打卡时间
     * @param attendanceItems    考勤项目
     * @param workHourItems      综合工时
     * @param clockInTimeMap     签到map
     */
    public void attendanceAnalysis(String userId, String analysisDate,
                                   List<Map<String, Object>> clockInTimeDate, List<Map<String, Object>> attendanceItems,
                                   List<Map<String, Object>> workHourItems, Map<String, Map<String, Object>> clockInTimeMap, List<Map<String, Object>> attendaceResult) {
        log.info("***********analysis userId:{} start***********", userId);

        log.info("clockInTimeDate : [{}]", clockInTimeDate);

        // 4天前
        String beforeFourDayDate = DateUtil.beforeDay(analysisDate, 4L);
        // 2天前
        String beforeTwoDayDate = DateUtil.beforeDay(analysisDate, 2L);
        // 前一天
        String beforeOneDayDate = DateUtil.beforeDay(analysisDate, 1L);
        // 分析日期当天
        String nowDate = analysisDate;

        // Defaults to an empty map so later lookups by date never see null when there are no
        // clock-ins. Missing signdate values go through Util.null2String first, so grouping does
        // not fail on them.
        Map<String, List<Map<String, Object>>> clockInTimeCollect = Maps.newHashMap();
        if (clockInTimeDate != null && clockInTimeDate.size() > 0) {
            clockInTimeCollect = clockInTimeDate.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("signdate"))));
        }


        // The scheduling query spans from four days before the analysis date up to the date
        // itself. This covers both re-analysed days and the days just before them. It pages with
        // current "1" and pageSize 10, and passes the caller's clock-in data and clockInTimeMap
        // along.
        Map<String, Object> classesParamMap = Maps.newHashMap();
        classesParamMap.put("tableName", "uf_pbjg");
        // 4天前
        classesParamMap.put("startDate", beforeFourDayDate);
        // 分析日期当天
        classesParamMap.put("endDate", nowDate);
        classesParamMap.put("pblx", "0");
        classesParamMap.put("pbdx", userId);
        classesParamMap.put("current", "1");
        classesParamMap.put("pageSize", 10);
        classesParamMap.put("recurrence", 1);

        classesParamMap.put("clockInTimeMap", clockInTimeMap);
        classesParamMap.put("attendanceItems", attendanceItems);
        classesParamMap.put("clockInData", clockInTimeDate);
        Map<String, Object> schedulMap = utilService.getSchedulingInFormation(classesParamMap);
        // The returned map must hold schedulingResultsMap keyed by date. A date with no entry
        // yields null, and analysis then treats that day as having no shift.
        Map<String, List<Map<String, Object>>> schedulingResultsMap = (Map<String, List<Map<String, Object>>>) (schedulMap.get("schedulingResultsMap"));

        // 获取打卡时间的参数
        Map<String, Object> getClockTimeParam = Maps.newHashMap();
        // This parameter map is reused for both re-analysed days; only "date" is changed between
        // the two getClockInTime calls.
        getClockTimeParam.put("date", beforeOneDayDate);
        getClockTimeParam.put("clockInTimeList", clockInTimeDate);
        getClockTimeParam.put("clockInTimeCollect", clockInTimeCollect);
        getClockTimeParam.put("schedulingResultCollect", schedulingResultsMap);
        getClockTimeParam.put("clockInTimeMap", clockInTimeMap);
        getClockTimeParam.put("userId", userId);

        Map<String, List<Map<String, Object>>> attendaceResultMap = Maps.newHashMap();
        // Existing results are grouped by their rq date string, so every row passed in must carry
        // rq.
        if (attendaceResult != null && attendaceResult.size() > 0) {
            attendaceResultMap = attendaceResult.stream().collect(Collectors.groupingBy(e -> e.get("rq").toString()));
        }

        // Only the first existing result row of the day is inspected. The day is re-analysed
        // unless that row has sgsj checked or sjzt equal to "3". For example, a row with sgsj
        // unchecked and sjzt "1" is analysed again; a row with sjzt "3" is left untouched.
        List<Map<String, Object>> beforeOneDayDateattendaceResult = attendaceResultMap.get(beforeOneDayDate);
        if (beforeOneDayDateattendaceResult == null || beforeOneDayDateattendaceResult.size() == 0 ||
                (!CheckBoxEnum.CHECKED.getKey().equals(beforeOneDayDateattendaceResult.get(0).get("sgsj")) &&
                        !"3".equals(beforeOneDayDateattendaceResult.get(0).get("sjzt")))) {
            // 结果 为null的日期 进行考勤分析
            // 获取前一天的打卡记录
            log.info("getClockTimeParam : [{}]", getClockTimeParam);
            // Uses the shared parameter map with date set to the previous day and the clock-ins
            // grouped by signdate.
            List<Map<String, Object>> beforeOneDayClockInTimeList = utilService.getClockInTime(getClockTimeParam);
            log.info("beforeOneDayClockInTimeList : [{}]", beforeOneDayClockInTimeList);
            // 处理签到数据
            Map<String, Object> recordDataTime1 = analysis(userId, beforeOneDayDate, beforeOneDayClockInTimeList, schedulingResultsMap.get(beforeOneDayDate), attendanceItems, workHourItems);

            // Stores the previous day's clock-in record before the two-days-before lookup runs, so
            // that lookup gets a clockInTimeMap that already holds it. If analysis exited early,
            // the stored value is null.
            clockInTimeMap.put(beforeOneDayDate, recordDataTime1);

        }

        // 获取前两天的打卡记录
        getClockTimeParam.put("date", beforeTwoDayDate);


        List<Map<String, Object>> beforeTwoDayDateattendaceResult = attendaceResultMap.get(beforeTwoDayDate);

        // Same skip rule as the previous day: the first existing row with sgsj checked or sjzt "3"
        // leaves this date alone.
        if (beforeTwoDayDateattendaceResult == null || beforeTwoDayDateattendaceResult.size() == 0 ||
                (!CheckBoxEnum.CHECKED.getKey().equals(beforeTwoDayDateattendaceResult.get(0).get("sgsj")) &&
                        !"3".equals(beforeTwoDayDateattendaceResult.get(0).get("sjzt")))) {
            // 结果 为null的日期 进行考勤分析
            // 获取前两天的打卡记录
            List<Map<String, Object>> beforeTwoDayClockInTimeList = utilService.getClockInTime(getClockTimeParam);
            log.info("beforeTwoDayClockInTimeList : [{}]", beforeTwoDayClockInTimeList);
            // Analyses the date two days before, reusing the scheduling fetched for the four-day
            // window.
            Map<String, Object> recordDataTime2 = analysis(userId, beforeTwoDayDate, beforeTwoDayClockInTimeList, schedulingResultsMap.get(beforeTwoDayDate), attendanceItems, workHourItems);

            // After this step, clockInTimeMap holds entries for whichever of the two days were
            // analysed; the analysis date itself is not analysed by this method.
            clockInTimeMap.put(beforeTwoDayDate, recordDataTime2);

        }

    }


    /**
     * 考勤分析处理逻辑
     *
     * @param userId             参与人id
     * @param analysisDate       记录时间
     * @param clockInTimeDate    打卡时间
     * @param attendanceItems    考勤项目
     * @param schedulMap         排班数据
     * @param workHourItems      综合工时
     * @param clockInTimeMap     签到map
     * @param attendaceResult     考勤结果
     */

    public void attendanceAnalysisForApi(String userId, String analysisDate,
                                         List<Map<String, Object>> clockInTimeDate, List<Map<String, Object>> attendanceItems,
                                         Map<String, Object> schedulMap,
                                         List<Map<String, Object>> workHourItems, Map<String, Map<String, Object>> clockInTimeMap, List<Map<String, Object>> attendaceResult) {
        log.info("***********analysis userId:{},analysisDate:{} start***********", userId, analysisDate);

        log.info("clockInTimeDate : [{}]", clockInTimeDate);

        log.info("attendaceResult : [{}]", attendaceResult);

        // An empty or null result list means the date has never been analysed, so it proceeds.
        // Otherwise, only the first row decides.
        if (attendaceResult != null && attendaceResult.size() > 0) {
            if (CheckBoxEnum.CHECKED.getKey().equals(attendaceResult.get(0).get("sgsj")) ||
                    "3".equals(attendaceResult.get(0).get("sjzt"))) {

                // A first row with sgsj checked or sjzt "3" ends the call without touching
                // clockInTimeMap.
                return;
            }

        }
        // Empty when there are no clock-ins, so UtilService always receives a map.
        Map<String, List<Map<String, Object>>> clockInTimeCollect = Maps.newHashMap();
        if (clockInTimeDate != null && clockInTimeDate.size() > 0) {
            clockInTimeCollect = clockInTimeDate.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("signdate"))));
        }

        // Scheduling is not fetched here; schedulMap must already carry schedulingResultsMap keyed
        // by date, and at least the analysis date's entry is read.
        Map<String, List<Map<String, Object>>> schedulingResultsMap = (Map<String, List<Map<String, Object>>>) (schedulMap.get("schedulingResultsMap"));

        // 获取打卡时间的参数
        Map<String, Object> getClockTimeParam = Maps.newHashMap();
        // Unlike attendanceAnalysis, the lookup date is the analysis date itself.
        getClockTimeParam.put("date", analysisDate);


        getClockTimeParam.put("clockInTimeList", clockInTimeDate);
        getClockTimeParam.put("schedulingResultCollect", schedulingResultsMap);
        getClockTimeParam.put("clockInTimeMap", clockInTimeMap);
        getClockTimeParam.put("clockInTimeCollect", clockInTimeCollect);
        getClockTimeParam.put("userId", userId);

        log.info("getClockTimeParam : [{}]", getClockTimeParam);

        // Picks the clock-ins that belong to the analysis date from the raw list, the signdate
        // groups and the shared clockInTimeMap.
        List<Map<String, Object>> clockInTimeList = utilService.getClockInTime(getClockTimeParam);
        Map<String, Object> recordDataTime = analysis(userId, analysisDate, clockInTimeList, schedulingResultsMap.get(analysisDate), attendanceItems, workHourItems);

        // Records the analysis date's clock-in record for later calls sharing this map; early
        // exits in analysis store null here.
        clockInTimeMap.put(analysisDate, recordDataTime);

    }


    /**
     * 考勤分析处理
     *
     * @param userId          参与人id
     * @param analysisDate    记录时间
     * @param clockInTimeList 签到
     * @param scheduleResult  排班数据
     * @param attendanceItems 考勤项目
     * @param workHourItems   综合工时 工资方案
     */
    public Map<String, Object> analysis(String userId, String analysisDate, List<Map<String, Object>> clockInTimeList, List<Map<String, Object>> scheduleResult,
                                        List<Map<String, Object>> attendanceItems, List<Map<String, Object>> workHourItems) {
        /**
         * 公共参数
         */
        Map<String, Object> recordParam = Maps.newHashMap();
        // recordParam gathers the values common to every way a day can be recorded. Its modeId is
        // the form mode id registered for uf_jcl_kq_cqjg.
        Map<String, String> formModeIdMap = Utils.getFormmodeIdMap();
        recordParam.put("userId", userId);
        recordParam.put("analysisDate", analysisDate);
        recordParam.put("classInfo", scheduleResult);
        recordParam.put("formmodeIdMap", formModeIdMap);
        // Starts at 0; only the allowance no-attendance branch and the full path later replace it.
        recordParam.put("attendanceDuration", 0);
        recordParam.put("modeId", formModeIdMap.get("uf_jcl_kq_cqjg"));


        // Parameters for the comprehensive-hours service and the leave and business-trip lookups;
        // the day's clock-ins travel under the key clockInTimeCollect.
        Map<String, Object> workingHourparam = Maps.newHashMap();
        workingHourparam.put("clockInTimeCollect", clockInTimeList);
        workingHourparam.put("analysisDate", analysisDate);
        workingHourparam.put("userId", userId);
        workingHourparam.put("attendanceItems", attendanceItems);
        workingHourparam.put("scheduleResult", scheduleResult);

        // 津贴处理
        Map<String, Object> allowanceMap = updateAttendanceResultWrapper.allowanceHandle(recordParam);

        // 是否为综合工时
        if (workHourItems != null && workHourItems.size() > 0) {
            //考勤方案与综合工时方案的优先级
            workingHourparam.put("workHourItem", workHourItems.get(0));
            // Only the first comprehensive-hours plan row is consulted. Its hlpbyxsyzhgs flag and
            // hsgsdrqlx list decide whether that plan overrides the normal analysis.
            String ifPriority = Util.null2String(workHourItems.get(0).get("hlpbyxsyzhgs"));
            //适用综合工时时间
            String hsgsdrqlx = Util.null2String(workHourItems.get(0).get("hsgsdrqlx"));
            //日期类型
            String rqlx = Utils.getDateType(analysisDate, Util.null2String(workHourItems.get(0).get("qyrl")));
            // 且当天工作日期是选择的日期类型之一
            if (CheckBoxEnum.CHECKED.getKey().equals(ifPriority)
                    && CommonUtil.ifContainStr(hsgsdrqlx, rqlx, ",")
            ) {
                // 综合工时方案优先
                comprehensiveWorkingHourService.excuteByWorkHour(workingHourparam);
                // When the plan is prioritised and the date type computed from qyrl is among
                // hsgsdrqlx, excuteByWorkHour handles the day, and null is returned so the caller
                // stores no clock-in record.
                return null;
            }

        }


        // The allowance lookup has already run so that its result can be handed to the no-shift
        // recorder. Everything below reads scheduleResult.get(0), which this check protects.
        if (scheduleResult == null || scheduleResult.size() == 0) {
            // 排班数据为空
            Map<String, Object> params = Maps.newHashMap();
            params.put("userId", userId);
            params.put("analysisDate", analysisDate);
            params.put("clockInTimeCollect", clockInTimeList);
            params.put("modeId", formModeIdMap.get("uf_jcl_kq_cqjg"));
            params.put("workHourItems", workHourItems);
            params.put("attendanceItems", attendanceItems);
            params.put("allowanceMap", allowanceMap);
            // A day with no shift is recorded by recordNoClass, with the comprehensive-hours and
            // attendance items, and the method ends with null.
            updateAttendanceResultWrapper.recordNoClass(params);
            return null;
        }


        // 日期类型
        recordParam.put("rqlx", scheduleResult.get(0).get("rqlx"));

        // 是否休息，且休息不打卡算加班
        if (scheduleResult.get(0).get("sfxx") != null &&
                CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(0).get("sfxx")) &&
                scheduleResult.get(0).get("xxbdkzdjb") != null &&
                CheckBoxEnum.UNCHECKED.getKey().equals(scheduleResult.get(0).get("xxbdkzdjb"))) {
            // 记录休息
            updateAttendanceResultWrapper.recordRest(recordParam);
            // 休息跳出
            return null;
        }
        // 获取请假数据
        List<Map<String, Object>> askForLeaveAndEvctionSchedule = Lists.newArrayList();
        // The leave lookup returns either alldayVaction, when the whole day is covered, or
        // partial-day segments under askForLeaveSchedule plus the lists used later.
        Map<String, Object> askForLeaveDataMap = updateAttendanceResultWrapper.getAskForLeave(workingHourparam);

        // 判断请假是否全天
        if (askForLeaveDataMap.get("alldayVaction") != null) {
            // A whole-day leave is recorded with cqzt unchecked and the leave data as the day's
            // record; clock-ins are not examined.
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            recordParam.put("recordData", askForLeaveDataMap.get("alldayVaction"));
            utilService.recordItem(recordParam);
            // 请假全天跳出循环
            return null;
        }
        // 获取请假有时段的数据
        askForLeaveAndEvctionSchedule.addAll((List<Map<String, Object>>) askForLeaveDataMap.get("askForLeaveSchedule"));

        // 获取出差数据
        Map<String, Object> evectionDataMap = updateAttendanceResultWrapper.getEvection(workingHourparam);

        // 判断出差是否全天
        if (evectionDataMap.get("alldayEvection") != null) {
            // Same whole-day handling as leave: cqzt unchecked, the business-trip data recorded,
            // and no clock-in analysis.
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            recordParam.put("recordData", evectionDataMap.get("alldayEvection"));
            utilService.recordItem(recordParam);
            // 出差全天跳出
            return null;
        }

        // 获取出差有时段的数据
        askForLeaveAndEvctionSchedule.addAll((List<Map<String, Object>>) evectionDataMap.get("evectionSchedule"));

        // Partial leave and trip segments are sorted and touching ones joined, so the clock-point
        // calculation sees one continuous absence rather than several pieces.
        if (askForLeaveAndEvctionSchedule.size() > 0) {
            // 对请假和出差有时段的数据进行排序和合并
            askForLeaveAndEvctionSchedule = mergeAskForLeaveAndEvctionSchedule(askForLeaveAndEvctionSchedule,analysisDate);
        }

        // 获取到打卡指针数据
        Map<String, Object> clcokInTimeDataParam = Maps.newHashMap();
        clcokInTimeDataParam.put("analysisDate", analysisDate);
        clcokInTimeDataParam.put("scheduleResult", scheduleResult);
        clcokInTimeDataParam.put("clockInTimeList", clockInTimeList);
        clcokInTimeDataParam.put("askForLeaveAndEvctionSchedule", askForLeaveAndEvctionSchedule);

        // Matches the shift's clock points against the clock-ins, taking the merged leave and trip
        // segments into account; the result feeds both abnormal detection and the recorded
        // clock-in times.
        List<ClockPointDTO> clcokInTimeData = utilService.getClockInPointCmd(clcokInTimeDataParam);


        // 记录异常打卡公共参数
        Map<String, Object> recordAbnormalParam = Maps.newHashMap();
        // recordAbnormalParam is passed through every later step; several of those steps replace
        // its abnormalClockInList, so the order of calls below matters.
        recordAbnormalParam.put("clcokInTimeData", clcokInTimeData);
        recordAbnormalParam.put("attendanceItems", attendanceItems);
        recordAbnormalParam.put("scheduleResult", scheduleResult);
        recordAbnormalParam.put("analysisDate", analysisDate);
        recordAbnormalParam.put("userId", userId);
        recordAbnormalParam.put("rqlx", scheduleResult.get(0).get("rqlx"));
        recordAbnormalParam.put("formmodeIdMap", formModeIdMap);

        log.info("recordAbnormalParam clcokInTimeList:{},attendanceItems size :{},scheduleResult :{},analysisDate:[{}],userId:[{}],rqlx:[{}],modeId:[{}]",
                clcokInTimeData, attendanceItems.size(), scheduleResult, analysisDate, userId, scheduleResult.get(0).get("rqlx"));

        // 获取请假数据
        recordAbnormalParam.put("askForLeaveList", askForLeaveDataMap.get("askForLeaveList"));
        recordAbnormalParam.put("askForLeaveItems", askForLeaveDataMap.get("askForLeaveItems"));

        // 获取出差数据
        recordAbnormalParam.put("evectionList", evectionDataMap.get("evectionList"));
        recordAbnormalParam.put("evectionItems", evectionDataMap.get("evectionItems"));

        // 记录异常打卡并返回是否需要有时段
        List<Map<String, Object>> abnormalClockInList = updateAttendanceResultWrapper.recordAbnormalClockIn(recordAbnormalParam);

        // 过滤出需要记录异常打卡的数据
        List<Map<String, Object>> needRecordAbnormalClockInList = abnormalClockInList.stream().filter(e -> (boolean) e.get("record")).collect(Collectors.toList());
        // Every entry returned by recordAbnormalClockIn must carry a Boolean record flag, since
        // both filters unbox it. Entries flagged false are kept apart rather than dropped.
        List<Map<String, Object>> notRecordAbnormalClockInList = abnormalClockInList.stream().filter(e -> !(boolean) e.get("record")).collect(Collectors.toList());

        recordAbnormalParam.put("abnormalClockInList", needRecordAbnormalClockInList);
        recordAbnormalParam.put("notRecordAbnormalClockInList", notRecordAbnormalClockInList);

        // 津贴不考勤处理
        String ifnotWork = Util.null2String(allowanceMap.get("ifnotWork"));
        // A non-empty ifnotWork from the allowance step records the day with no abnormal data and
        // the shift's edsc value as duration. This is written after abnormal detection but before
        // leave, trip and overtime processing.
        if (!"".equals(ifnotWork)) {
            recordParam.put("recordData", Lists.newArrayList());
            recordParam.put("recordDataTime", Maps.newHashMap());
            recordParam.put("attendanceDuration", scheduleResult.get(0).get("edsc").toString());
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            utilService.recordItem(recordParam);
            // 就跳出方法 不执行之后的了
            return null;
        }
        // 补充缺勤设置
        // 如果不为空 则不进行迟到早退
        if (!"".equals(Util.null2String(allowanceMap.get("delayMinute")))) {
            // When the allowance supplies delayMinute, removeAbnormal is handed that value
            // together with the abnormal list before leave handling.
            recordAbnormalParam.put("delayMinute", allowanceMap.get("delayMinute"));
            updateAttendanceResultWrapper.removeAbnormal(recordAbnormalParam);
        }
        // 请假处理
        Map<String, Object> vactionMap = updateAttendanceResultWrapper.recordAskForLeave(recordAbnormalParam);
        // 返回被覆盖的异常打卡
        List<Map<String, Object>> abnormalClockInListByAskForLeave = (List<Map<String, Object>>) vactionMap.get("abnormalClockInList");
        // 请假被消除并返回结果集
        List<Map<String, Object>> vactionList = (List<Map<String, Object>>) vactionMap.get("resultList");

        // recordAskForLeave returns the abnormal entries still left after leave is applied, the
        // leave records to write, and the anomalies leave offset. The remaining list replaces
        // abnormalClockInList so the trip step works only on what leave did not cover.
        recordAbnormalParam.put("offsetAskForLeaveAnomaly", vactionMap.get("offsetAskForLeaveAnomaly"));
        log.info("请假后消除的异常 : [{}]", vactionMap.get("offsetAskForLeaveAnomaly"));
        recordAbnormalParam.put("abnormalClockInList", abnormalClockInListByAskForLeave);

        // 出差处理
        Map<String, Object> recordEvection = updateAttendanceResultWrapper.recordEvection(recordAbnormalParam);
        // 返回被覆盖的异常打卡
        List<Map<String, Object>> abnormalClockInListByEvction = (List<Map<String, Object>>) recordEvection.get("abnormalClockInList");
        // 出差被消除并返回结果集
        List<Map<String, Object>> evectionResultList = (List<Map<String, Object>>) recordEvection.get("resultList");

        // The list left after trips replaces the previous one, so overtime and the duration
        // calculation see abnormal entries already reduced by leave and trips.
        recordAbnormalParam.put("abnormalClockInList", abnormalClockInListByEvction);

        recordAbnormalParam.put("offsetEvectionAnomaly", recordEvection.get("offsetEvectionAnomaly"));
        log.info("出差外出后消除的异常 : [{}]", recordEvection.get("offsetEvectionAnomaly"));

        // 加班处理
        List<Map<String, Object>> recordWorkOverTime = updateAttendanceResultWrapper.recordWorkOverTime(recordAbnormalParam);

        // 计算考勤时长
        double attendanceDuration = utilService.computeAttendanceDuration(recordAbnormalParam);

        // The day's record is built in a fixed order: leave results, trip results, remaining
        // abnormal entries, then overtime.
        List<Map<String, Object>> recordData = Lists.newArrayList();
        recordData.addAll(vactionList);
        recordData.addAll(evectionResultList);
        // Only remaining abnormal entries flagged record true are written, and only they decide
        // cqzt below.
        abnormalClockInListByEvction = abnormalClockInListByEvction.stream().filter(e -> (boolean) e.get("record")).collect(Collectors.toList());
        recordData.addAll(abnormalClockInListByEvction);
        recordData.addAll(recordWorkOverTime);

        recordParam.put("recordData", recordData);
        //记录每个排班点及打了哪个打卡指针的打卡时间
        recordParam.put("recordDataTime", utilService.getNeedRecordClockInTime(clcokInTimeData));
        // Replaces the initial 0 with the duration computed from the clock points, offsets and
        // overtime in recordAbnormalParam.
        recordParam.put("attendanceDuration", attendanceDuration);
        log.info("recordParam : {}", recordParam);

        // cqzt is checked when at least one abnormal entry is still recorded after leave and trip
        // offsets. For example, a late arrival covered by a partial leave leaves the list empty,
        // so cqzt stays unchecked.
        if (abnormalClockInListByEvction.size() > 0) {
            recordParam.put("cqzt", CheckBoxEnum.CHECKED.getKey());
        } else {
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
        }

        // A rest day reaches here only when xxbdkzdjb is not unchecked. The day is marked as rest
        // with cqzt unchecked and duration 0, overriding the values set above, while recordData,
        // including any overtime, is kept.
        if (scheduleResult.get(0).get("sfxx") != null &&
                CheckBoxEnum.CHECKED.getKey().equals(scheduleResult.get(0).get("sfxx"))) {
            // 是否休息为是时修改是否休息字段
            recordParam.put("sfxx", CheckBoxEnum.CHECKED.getKey());
            recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            recordParam.put("attendanceDuration", 0);
        }

        // This is the only write on the full path; every earlier exit writes its own result and
        // returns null.
        utilService.recordItem(recordParam);

        // Returns the per-shift clock-in record so callers can store it in clockInTimeMap under
        // this date.
        return (Map<String, Object>) recordParam.get("recordDataTime");
    }

    // 请假和出差的数据根据开始时间从远及近排序
    public List<Map<String, Object>> mergeAskForLeaveAndEvctionSchedule(List<Map<String, Object>> askForLeaveAndEvctionSchedule,String analysisDate){
        // Sorts by start time, earliest first, using the value Utils.getkssjTime derives for each
        // segment on the analysis date, converted to epoch milliseconds at offset +8.
        askForLeaveAndEvctionSchedule = askForLeaveAndEvctionSchedule.stream()
                .sorted(Comparator.comparing(e -> DateUtil.getTime(Utils.getkssjTime(e,analysisDate)).toInstant(ZoneOffset.of("+8")).toEpochMilli()))
                .collect(Collectors.toList());

        // 合并首尾相接的时段

        for (int i = 0; i < askForLeaveAndEvctionSchedule.size()-1; i++) {
            // Only the end time of segment i drives the search; the start value read here is
            // replaced inside the inner loop before it is used.
            String dtkssj = askForLeaveAndEvctionSchedule.get(i).get("dtkssj").toString();
            String beforeDtjssj = askForLeaveAndEvctionSchedule.get(i).get("dtjssj").toString();
            // Every later segment is compared, not just the next one, so a segment starting
            // exactly where segment i ends is joined even if it is not adjacent after sorting.
            for (int j = i + 1; j < askForLeaveAndEvctionSchedule.size(); j++) {
                dtkssj = askForLeaveAndEvctionSchedule.get(j).get("dtkssj").toString();
                String dtjssj = askForLeaveAndEvctionSchedule.get(j).get("dtjssj").toString();
                // 如果前一个的结束时间等于后一个的开始时间就合并
                if (beforeDtjssj.equals(dtkssj)) {
                    // The earlier segment takes over the later one's dtjssj, jsdk and thfghlfzs,
                    // and keeps its own start.
                    askForLeaveAndEvctionSchedule.get(i).put("dtjssj", dtjssj);
                    askForLeaveAndEvctionSchedule.get(i).put("jsdk", askForLeaveAndEvctionSchedule.get(j).get("jsdk"));
                    askForLeaveAndEvctionSchedule.get(i).put("thfghlfzs", askForLeaveAndEvctionSchedule.get(j).get("thfghlfzs"));
                    // The entry is removed by value rather than by index j, and the list shrinks
                    // by one, which ends the inner loop through break.
                    askForLeaveAndEvctionSchedule.remove(askForLeaveAndEvctionSchedule.get(j));
                    // Decrementing before the loop's increment re-examines the same segment with
                    // its new end time, so chains merge fully. For example, 09:00–10:00,
                    // 10:00–11:00 and 11:00–12:00 become one 09:00–12:00 segment after two passes
                    // at i = 0.
                    i--;
                    break;
                }
            }

        }
        // Only segments whose dtjssj string exactly equals another's dtkssj are joined;
        // overlapping segments stay separate entries.
        return  askForLeaveAndEvctionSchedule;
    }
}
