package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.ComputeAttendanceDurationCmd;
import com.engine.attendance.attendanceanalysis.cmd.GetScheduleResultListCmd;
import com.engine.attendance.attendanceanalysis.cmd.getclockInpoint.GetClockInPointCmd;
import com.engine.attendance.attendanceanalysis.dto.ClockPointDTO;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.component.persongroup.cmd.GetDatatableRecurrenceCmd;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 考勤分析公共服务
 */
public class UtilServiceImpl extends Service implements UtilService {

    private static final Logger log = LoggerFactory.getLogger(UtilServiceImpl.class);

    @Override
    public Map<String, Object> getSchedulingInFormation(Map<String, Object> params) {
        // 排班结果表中人员（及其分组、部门、分部）的排班
        Map<String, Object> schedulingResultsMap = Maps.newHashMap();
        schedulingResultsMap.put("data", commandExecutor.execute(new GetDatatableRecurrenceCmd(params)).get("dataTableList"));
        params.put("schedulingResultsMap", schedulingResultsMap);
        return commandExecutor.execute(new GetScheduleResultListCmd(params));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getClockInTime(Map<String, Object> params) {
        String date = Util.null2String(params.get("date"));
        List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) params.get("clockInTimeList");
        Map<String, List<Map<String, Object>>> schedulingResultCollect = (Map<String, List<Map<String, Object>>>) params.get("schedulingResultCollect");
        Map<String, Map<String, Object>> clockInTimeMap = (Map<String, Map<String, Object>>) params.get("clockInTimeMap");
        // 其他日期已使用的打卡
        Set<Object> usedClockInTime = Sets.newHashSet();
        clockInTimeMap.forEach((k, v) -> {
            if (!date.equals(k) && v != null) {
                usedClockInTime.addAll(v.values());
            }
        });
        // 无排班时取当天的打卡，有排班时取最早班段提前打卡分钟数到最晚班段推后打卡分钟数之间的打卡
        String start = date + " 00:00";
        String end = date + " 23:59";
        List<Map<String, Object>> scheduleResult = schedulingResultCollect == null ? null : schedulingResultCollect.get(date);
        if (scheduleResult != null && scheduleResult.size() > 0) {
            start = "9999";
            end = "";
            for (Map<String, Object> segment : scheduleResult) {
                String kssj = DateUtil.beforeMinutes(Utils.getkssjTime(segment, date), Util.getIntValue(Util.null2String(segment.get("tqdkfzs")), 60));
                String jssj = DateUtil.AfterMinutes(Utils.getjssjTime(segment, date), Util.getIntValue(Util.null2String(segment.get("thdkfzs")), 60));
                start = kssj.compareTo(start) < 0 ? kssj : start;
                end = jssj.compareTo(end) > 0 ? jssj : end;
            }
        }
        List<Map<String, Object>> result = Lists.newArrayList();
        for (Map<String, Object> clockInTime : clockInTimeList == null ? result : clockInTimeList) {
            String signTime = clockInTime.get("signdate") + " " + clockInTime.get("signtime");
            String minute = DateUtil.AfterMinutes(signTime, 0);
            if (minute.compareTo(start) >= 0 && minute.compareTo(end) <= 0 && !usedClockInTime.contains(signTime)) {
                result.add(clockInTime);
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void recordItem(Map<String, Object> params) {
        String userId = Util.null2String(params.get("userId"));
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> classInfo = (List<Map<String, Object>>) params.get("classInfo");
        Map<String, Object> person = DbTools.getSqlToMap("select subcompanyid1,departmentid,jobtitle from hrmresource where id=?", userId);
        Map<String, Object> row = Maps.newLinkedHashMap();
        row.put("ygid", userId);
        row.put("rq", analysisDate);
        row.put("szjg", Util.null2String(person.get("subcompanyid1")));
        row.put("fbid", Util.null2String(person.get("subcompanyid1")));
        row.put("bm", Util.null2String(person.get("departmentid")));
        row.put("zw", Util.null2String(person.get("jobtitle")));
        row.put("bc", classInfo != null && classInfo.size() > 0 ? Util.null2String(classInfo.get(0).get("bcxx")) : "");
        row.put("rqlx", Util.null2String(params.get("rqlx")));
        row.put("sfxx", CheckBoxEnum.CHECKED.getKey().equals(params.get("sfxx")) ? CheckBoxEnum.CHECKED.getKey() : CheckBoxEnum.UNCHECKED.getKey());
        row.put("cqzt", Util.null2String(params.get("cqzt")));
        row.put("cqsc", Util.null2String(params.get("attendanceDuration")));
        // 考勤项目及时长（时长为0的不记录），签到签退时间
        List<Map<String, Object>> recordData = ((List<Map<String, Object>>) params.getOrDefault("recordData", Lists.newArrayList())).stream()
                .filter(e -> !"".equals(Util.null2String(e.get("item"))) && Utils.convertDouble(e.get("itemduration")) != 0).collect(Collectors.toList());
        Map<String, Object> recordDataTime = (Map<String, Object>) params.getOrDefault("recordDataTime", Maps.newHashMap());
        for (int i = 1; i <= 8; i++) {
            row.put("xm" + i, i <= recordData.size() ? Util.null2String(recordData.get(i - 1).get("item")) : "");
            row.put("sc" + i, i <= recordData.size() ? Util.null2String(recordData.get(i - 1).get("itemduration")) : "");
            row.put("j" + i, Util.null2String(recordDataTime.get("j" + i)));
            row.put("c" + i, Util.null2String(recordDataTime.get("c" + i)));
        }
        log.info("recordItem row : [{}]", row);
        // 已有当天结果时更新，保留原记录
        String id = Util.null2String(DbTools.getSqlToMap("select id from uf_jcl_kq_cqjg where ygid=? and rq=?", userId, analysisDate).get("id"));
        if ("".equals(id)) {
            Map<String, Object> formmodeIdMap = Maps.newHashMap();
            formmodeIdMap.put("uf_jcl_kq_cqjg", params.get("modeId"));
            Utils.InsertFormTable("uf_jcl_kq_cqjg", row, formmodeIdMap);
        } else {
            List<Object> values = Lists.newArrayList(row.values());
            values.add(id);
            DbTools.update("update uf_jcl_kq_cqjg set " + String.join("=?,", row.keySet()) + "=? where id=?", values.toArray());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ClockPointDTO> getClockInPointCmd(Map<String, Object> params) {
        return (List<ClockPointDTO>) commandExecutor.execute(new GetClockInPointCmd(params)).get("clcokInPointList");
    }

    @Override
    public double computeAttendanceDuration(Map<String, Object> params) {
        return Utils.convertDouble(commandExecutor.execute(new ComputeAttendanceDurationCmd(params)).get("attendanceDuration"));
    }

    @Override
    public Map<String, Object> getNeedRecordClockInTime(List<ClockPointDTO> clockPointList) {
        // 上班点依次记为签到 j1..j8，下班点依次记为签退 c1..c8
        Map<String, Object> recordDataTime = Maps.newHashMap();
        int start = 0;
        int end = 0;
        for (ClockPointDTO clockPoint : clockPointList) {
            String column = ClockPointEnum.START.equals(clockPoint.getPointType()) ? "j" + (++start) : "c" + (++end);
            Map<String, Object> clockTime = clockPoint.getClockTime();
            if (clockTime != null && Math.max(start, end) <= 8) {
                recordDataTime.put(column, clockTime.get("signdate") + " " + clockTime.get("signtime"));
            }
        }
        return recordDataTime;
    }
}
