package com.engine.attendance.attendanceanalysis.wrapper;

import com.engine.attendance.attendanceanalysis.cmd.GetAskForLeaveCmd;
import com.engine.attendance.attendanceanalysis.cmd.GetEvectionCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.BeLateItemCmd;
import com.engine.attendance.attendanceanalysis.dto.ClockPointDTO;
import com.engine.attendance.attendanceanalysis.service.AllowanceService;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.attendanceanalysis.service.WorkOverTimeService;
import com.engine.attendance.attendanceanalysis.service.impl.AllowanceServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.WorkOverTimeServiceImpl;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.attendance.enums.DateTypeEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.attendance.workflow.cmd.GetRestDayIntervalCmd;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 考勤结果处理：津贴、无排班、休息、请假、出差、异常打卡、加班
 */
public class UpdateAttendanceResultWrapper extends Service {
    private static final Logger log = LoggerFactory.getLogger(UpdateAttendanceResultWrapper.class);

    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);

    private AllowanceService allowanceService = ServiceUtil.getService(AllowanceServiceImpl.class);

    private WorkOverTimeService workOverTimeService = ServiceUtil.getService(WorkOverTimeServiceImpl.class);

    /**
     * 津贴处理：次日无需出勤（ifnotWork）或推迟上班分钟数（delayMinute）
     */
    public Map<String, Object> allowanceHandle(Map<String, Object> params) {
        return allowanceService.allowanceHandle(params);
    }

    /**
     * 按津贴推迟上班后重新计算迟到
     */
    public Map<String, Object> removeAbnormal(Map<String, Object> params) {
        return allowanceService.removeAbnormal(params);
    }

    /**
     * 没有排班：按日历的日期类型记录当天（非工作日为休息），记下首次、末次打卡
     */
    @SuppressWarnings("unchecked")
    public void recordNoClass(Map<String, Object> params) {
        Map<String, Object> dateParam = Maps.newHashMap();
        dateParam.put("userId", params.get("userId"));
        dateParam.put("startDate", params.get("analysisDate"));
        dateParam.put("endDate", params.get("analysisDate"));
        List<Map<String, Object>> dateList = (List<Map<String, Object>>) commandExecutor.execute(new GetRestDayIntervalCmd(dateParam, user)).get("data");
        String rqlx = dateList == null || dateList.isEmpty() ? "" : Util.null2String(dateList.get(0).get("rqlx"));
        List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) params.get("clockInTimeCollect");
        Map<String, Object> recordDataTime = Maps.newHashMap();
        for (int i = 0; clockInTimeList != null && i < clockInTimeList.size() && i < 2; i++) {
            Map<String, Object> clockInTime = clockInTimeList.get(i == 0 ? 0 : clockInTimeList.size() - 1);
            recordDataTime.put(i == 0 ? "j1" : "c1", clockInTime.get("signdate") + " " + clockInTime.get("signtime"));
        }
        Map<String, Object> recordParam = Maps.newHashMap(params);
        recordParam.put("rqlx", rqlx);
        boolean workDay = "".equals(rqlx) || DateTypeEnum.WORK_DAY.getKey().equals(rqlx) || DateTypeEnum.CHANGECLASS.getKey().equals(rqlx);
        recordParam.put("sfxx", workDay ? CheckBoxEnum.UNCHECKED.getKey() : CheckBoxEnum.CHECKED.getKey());
        recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
        recordParam.put("attendanceDuration", 0);
        recordParam.put("recordDataTime", recordDataTime);
        utilService.recordItem(recordParam);
    }

    /**
     * 休息日：记为休息，无考勤项目
     */
    public void recordRest(Map<String, Object> params) {
        params.put("sfxx", CheckBoxEnum.CHECKED.getKey());
        params.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
        params.put("attendanceDuration", 0);
        params.put("recordData", Lists.newArrayList());
        params.put("recordDataTime", Maps.newHashMap());
        utilService.recordItem(params);
    }

    /**
     * 当天的请假记录、假期项目、全天请假及有时段的请假班段
     */
    public Map<String, Object> getAskForLeave(Map<String, Object> params) {
        return commandExecutor.execute(new GetAskForLeaveCmd(params));
    }

    /**
     * 当天的出差记录、出差项目、全天出差及有时段的出差班段
     */
    public Map<String, Object> getEvection(Map<String, Object> params) {
        return commandExecutor.execute(new GetEvectionCmd(params));
    }

    /**
     * 打卡点的异常：无打卡为漏卡，上班点晚打卡为迟到，下班点早打卡为早退；没有匹配的项目时取旷工项目，再没有时取缺卡旷工。
     * 加班班段上的异常不记入结果（record 为 false），只用于计算加班时长
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> recordAbnormalClockIn(Map<String, Object> params) {
        List<ClockPointDTO> clockPointList = (List<ClockPointDTO>) params.get("clcokInTimeData");
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> abnormalClockInList = Lists.newArrayList();
        for (ClockPointDTO clockPoint : clockPointList) {
            String time = "".equals(Util.null2String(clockPoint.getElasticTime())) ? clockPoint.getClassTime() : clockPoint.getElasticTime();
            boolean start = ClockPointEnum.START.equals(clockPoint.getPointType());
            Map<String, Object> itemParam = Maps.newHashMap();
            itemParam.put("attendanceItems", attendanceItems);
            itemParam.put("rqlx", params.get("rqlx"));
            itemParam.put("workfor", Utils.getWorkFor(clockPoint.getClassSegmentType()));
            AttendanceItemTypeEnum itemType = AttendanceItemTypeEnum.MISSE_CARD;
            String signTime = time;
            int minutes;
            List<Map<String, Object>> items;
            if (clockPoint.getClockTime() == null) {
                // 漏卡按额定时长计
                minutes = (int) Math.round(Utils.convertDouble(scheduleResult.get(0).get("edsc")) * 60);
                items = BeLateItemCmd.getItems(itemParam, itemType, false);
            } else {
                signTime = clockPoint.getClockTime().get("signdate") + " " + clockPoint.getClockTime().get("signtime");
                minutes = start ? Utils.removeRestTime(time, signTime, scheduleResult, analysisDate) : Utils.removeRestTime(signTime, time, scheduleResult, analysisDate);
                if (minutes <= 0 || ClockPointEnum.EQUAL.equals(clockPoint.getTimeType())) {
                    continue;
                }
                itemType = start ? AttendanceItemTypeEnum.LATE : AttendanceItemTypeEnum.LEAVE_EARLY;
                itemParam.put("time", minutes);
                items = start ? (List<Map<String, Object>>) commandExecutor.execute(new BeLateItemCmd(itemParam)).get("attendanceItems")
                        : BeLateItemCmd.getItems(itemParam, itemType, true);
                if (items.isEmpty()) {
                    items = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(itemParam)).get("attendanceItems");
                }
            }
            if (items.isEmpty()) {
                items = attendanceItems.stream().filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(Util.null2String(e.get("key")))).collect(Collectors.toList());
                items.forEach(e -> { e.put("kczgsc", CheckBoxEnum.CHECKED.getKey()); e.put("qbkcsc", "1"); e.put("cckcbc", "1"); });
            }
            Map<String, Object> item = items.isEmpty() ? Maps.newHashMap() : items.get(0);
            Map<String, Object> abnormal = Maps.newHashMap();
            abnormal.put("record", !Utils.ifOverTimeClassSegment(clockPoint.getClassSegmentType()));
            abnormal.put("itemType", itemType);
            abnormal.put("item", Util.null2String(item.get("key")));
            abnormal.put("itemduration", Utils.getItemduration(Utils.convertDouble(item.get("hsl")), Util.null2String(item.get("hsdw")), minutes, AccountingUnitEnum.MINUTES));
            abnormal.put("betweenMinutes", minutes);
            abnormal.put("hsdw", Util.null2String(item.get("hsdw")));
            abnormal.put("hsl", Utils.convertDouble(item.get("hsl")));
            abnormal.put("kczgsc", Util.null2String(item.get("kczgsc")));
            abnormal.put("classStartTime", start ? time : signTime);
            abnormal.put("classEndTime", start ? signTime : time);
            abnormal.put("pointTime", clockPoint.getClassTime());
            abnormal.put("bdlx", clockPoint.getClassSegmentType());
            abnormalClockInList.add(abnormal);
        }
        log.info("abnormalClockInList : [{}]", abnormalClockInList);
        return abnormalClockInList;
    }

    /**
     * 请假处理：返回请假后剩下的异常、请假项目及时长、被请假抵消的异常
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> recordAskForLeave(Map<String, Object> params) {
        return offsetAnomaly(params, (List<Map<String, Object>>) params.get("askForLeaveList"), (Map<String, Map<String, Object>>) params.get("askForLeaveItems"),
                new String[]{"jqlx", "qjsc", "btj", "offsetAskForLeaveAnomaly"});
    }

    /**
     * 出差处理：返回出差后剩下的异常、出差项目及时长、被出差抵消的异常
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> recordEvection(Map<String, Object> params) {
        return offsetAnomaly(params, (List<Map<String, Object>>) params.get("evectionList"), (Map<String, Map<String, Object>>) params.get("evectionItems"),
                new String[]{"cclx", "ccsc", "btcc", "offsetEvectionAnomaly"});
    }

    /**
     * 请假/出差抵消异常：有时段的抵消打卡点在时段内的异常，时长为与工作时段重叠的分钟数；
     * 无时段的按时长（半天为额定时长的一半）依次抵消迟到、早退。每条记录按项目核算单位记时长。
     * keys：项目类型、时长（小时）、半天标记、抵消异常的结果键
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> offsetAnomaly(Map<String, Object> params, List<Map<String, Object>> records, Map<String, Map<String, Object>> items, String[] keys) {
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        List<Map<String, Object>> abnormalClockInList = Lists.newArrayList((List<Map<String, Object>>) params.get("abnormalClockInList"));
        List<Map<String, Object>> offsetList = Lists.newArrayList();
        List<Map<String, Object>> resultList = Lists.newArrayList();
        for (Map<String, Object> record : records) {
            int minutes = 0;
            List<Map<String, Object>> offset = Lists.newArrayList();
            if (!"".equals(Util.null2String(record.get("kssj"))) && !"".equals(Util.null2String(record.get("jssj")))) {
                String start = DateUtil.AfterMinutes(record.get("ksrq") + " " + record.get("kssj"), 0);
                String end = DateUtil.AfterMinutes(record.get("jsrq") + " " + record.get("jssj"), 0);
                abnormalClockInList.stream().filter(e -> e.get("pointTime").toString().compareTo(start) >= 0 && e.get("pointTime").toString().compareTo(end) <= 0).forEach(offset::add);
                for (Map<String, Object> segment : scheduleResult) {
                    if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(segment.get("bdlx"))) {
                        minutes += Utils.getStartAndEndTime(Utils.getkssjTime(segment, analysisDate), Utils.getjssjTime(segment, analysisDate), record);
                    }
                }
            } else {
                minutes = (int) Math.round(CheckBoxEnum.CHECKED.getKey().equals(record.get(keys[2])) ? Utils.convertDouble(scheduleResult.get(0).get("edsc")) * 30 : Utils.convertDouble(record.get(keys[1])) * 60);
                int remain = minutes;
                for (Map<String, Object> abnormal : abnormalClockInList) {
                    int between = Util.getIntValue(Util.null2String(abnormal.get("betweenMinutes")), 0);
                    if ((AttendanceItemTypeEnum.LATE == abnormal.get("itemType") || AttendanceItemTypeEnum.LEAVE_EARLY == abnormal.get("itemType")) && between <= remain) {
                        offset.add(abnormal);
                        remain -= between;
                    }
                }
            }
            abnormalClockInList.removeAll(offset);
            offsetList.addAll(offset);
            Map<String, Object> item = items.getOrDefault(Util.null2String(record.get(keys[0])), Maps.newHashMap());
            Map<String, Object> result = Maps.newHashMap();
            result.put("item", record.get(keys[0]));
            result.put("itemduration", Utils.getItemduration(Utils.convertDouble(item.get("hsl")), Util.null2String(item.get("hsdw")), minutes, AccountingUnitEnum.MINUTES));
            resultList.add(result);
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("abnormalClockInList", abnormalClockInList);
        resultMap.put("resultList", resultList);
        resultMap.put(keys[3], offsetList);
        return resultMap;
    }

    /**
     * 加班处理：先删除该日以前分析生成的加班结果及转入的假期余额（来源 人员id-日期），再重新计算
     */
    public List<Map<String, Object>> recordWorkOverTime(Map<String, Object> params) {
        String lyid = params.get("userId") + "-" + params.get("analysisDate");
        DbTools.update("delete from uf_jcl_kq_jbjg where lyid=? and jbjgly=4", lyid);
        DbTools.update("delete from uf_jcl_kq_jqye where lyid=?", lyid);
        return workOverTimeService.recordWorkOverTime(params);
    }
}
