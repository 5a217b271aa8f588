/*
 * Records overtime for one analysis date by running overtime schedule segments through a duration
 * command and a save command. Segments not preceded by work time are saved one by one, one item
 * each. Overtime-plan segments that directly follow work time are measured individually, then
 * merged into one saved item spanning the earliest actual start to the latest actual end. A single
 * params map is shared and mutated across every command call, so keys written for one segment stay
 * visible to later calls unless overwritten. getWorkTimeBeLateItems returns an empty list for
 * non-overtime segments, which makes both loops skip them.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.item.WorkOvertimeItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.workovertime.GetOvertimeDurationCmd;
import com.engine.attendance.attendanceanalysis.cmd.workovertime.SaveWorkOverTimeCmd;
import com.engine.attendance.attendanceanalysis.dto.ClockPointDTO;
import com.engine.attendance.attendanceanalysis.service.WorkOverTimeService;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * @description: 加班服务
 */
public class WorkOverTimeServiceImpl extends Service implements WorkOverTimeService {

    private static final Logger log = LoggerFactory.getLogger(WorkOverTimeServiceImpl.class);

    /**
     * 计算加班的数据，和迟到早退传参不一样，单独拿出来计算加班
     * <p>
     * 前一段为工作时段的加班计划班次：计算所有加班时间相加，
     * 取这些班次里面最小的开始时间 到 最大的结束时间，统一生成一条
     */
    @Override
    public List<Map<String, Object>> recordWorkOverTime(Map<String, Object> params) {
        // 考勤项
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        // 日程接口返回的班次
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        // 获取打卡数据
        List<ClockPointDTO> clcokInTimeDataList = (List<ClockPointDTO>) params.get("clcokInTimeData");
        Map<String, Map<String, Object>> clcokInTimeMap = Maps.newHashMap();
        // 设置参数
        Calendar calendar = Calendar.getInstance();
        // The month is zero-based in Calendar, hence the minus one. Setting day 1 lets
        // getActualMaximum return that month's length, such as 29 for February in a leap year, and
        // the commands receive it as diffdays.
        calendar.set(Integer.valueOf(analysisDate.split("-")[0]), Integer.valueOf(analysisDate.split("-")[1]) - 1, 1);
        // 分析日期所在月的天数
        long diffdays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        params.put("diffdays", diffdays);
        // Punch points are indexed by class time; if two points share a class time, only the last
        // is kept.
        for (ClockPointDTO clockPointDTO : clcokInTimeDataList) {
            Map<String, Object> clcokInTime = clockPointDTO.getClockTime();
            String pointTime = clockPointDTO.getClassTime();
            clcokInTimeMap.put(pointTime, clcokInTime);
        }
        params.put("clcokInTimeMap", clcokInTimeMap);
        // 筛选前一段为工作时段的加班计划班次
        List<Map<String, Object>> restOverTimeList = scheduleResult.stream()
                .filter(e -> e.get("bdlx").equals(ClassSegmentTypeEnum.OVERTIME_PLAN.getKey())
                        && ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("beforeClassSegment"))
                )
                .collect(Collectors.toList());

        List<Map<String, Object>> resultLists = Lists.newArrayList();
        // Segments preceded by work time are skipped here. The overtime-plan ones among them were
        // collected into restOverTimeList and are merged below.
        for (Map<String, Object> scheduleMap : scheduleResult) {
            // 根据班次类型获取考勤项
            List<Map<String, Object>> workTimeBeLateItems = getWorkTimeBeLateItems(scheduleMap, attendanceItems);
            // 处理加班
            if (workTimeBeLateItems.size() == 0 || ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("beforeClassSegment"))) {
                continue;
            }

            params.put("workTimeBeLateItems", workTimeBeLateItems);
            params.put("scheduleMap", scheduleMap);

            // Duration results are merged into params so that SaveWorkOverTimeCmd can read them.
            // They also persist into later iterations and the merged save.
            Map<String, Object> overTimeDuraionMap = commandExecutor.execute(new GetOvertimeDurationCmd(params));

            params.putAll(overTimeDuraionMap);
            Map<String, Object> itemMap = commandExecutor.execute(new SaveWorkOverTimeCmd(params));
            resultLists.add(itemMap);
        }

        // 加班中包含的休息时长
        List<Map<String, Object>> restOverTimeDuraion = Lists.newArrayList();
        // jbsc totals every rest segment's duration, including segments without both actual times.
        // Only segments with both times shape the merged span.
        double jbsc = 0;
        for (Map<String, Object> restOverTimeMap : restOverTimeList) {
            List<Map<String, Object>> workTimeBeLateItems = getWorkTimeBeLateItems(restOverTimeMap, attendanceItems);
            if (workTimeBeLateItems.size() == 0) {
                continue;
            }
            params.put("workTimeBeLateItems", workTimeBeLateItems);
            params.put("scheduleMap", restOverTimeMap);

            Map<String, Object> overTimeDuraionMap = commandExecutor.execute(new GetOvertimeDurationCmd(params));
            jbsc += Double.valueOf(overTimeDuraionMap.get("jbsc").toString()).doubleValue();
            if (overTimeDuraionMap.get("realityStartTime") != null && overTimeDuraionMap.get("realityEndime") != null) {
                restOverTimeDuraion.add(overTimeDuraionMap);
            }
        }

        // 有休息加班工时记录
        if (restOverTimeDuraion.size() > 0) {
            params.put("jbsc", jbsc);
            // Segments ending at 19:00 and starting at 19:30 collapse into one span from the
            // earliest start to the latest end. params still hold the scheduleMap and items of the
            // last rest segment that had items, plus any keys left by the first loop.
            String realityStartTime = restOverTimeDuraion.stream().min(Comparator.comparing(e -> DateUtil.getTime(e.get("realityStartTime").toString()).toInstant(ZoneOffset.of("+8")).toEpochMilli())).get().get("realityStartTime").toString();
            String realityEndime = restOverTimeDuraion.stream().max(Comparator.comparing(e -> DateUtil.getTime(e.get("realityEndime").toString()).toInstant(ZoneOffset.of("+8")).toEpochMilli())).get().get("realityEndime").toString();
            params.put("realityStartTime", realityStartTime);
            params.put("realityEndime", realityEndime);
            Map<String, Object> itemMap = commandExecutor.execute(new SaveWorkOverTimeCmd(params));
            resultLists.add(itemMap);
        }
        return resultLists;
    }

    public List<Map<String, Object>> getWorkTimeBeLateItems(Map<String, Object> scheduleMap, List<Map<String, Object>> attendanceItems) {
        String bdlx = Util.null2String(scheduleMap.get("bdlx"));
        Map<String, Object> getWorkOverTimeParam = Maps.newHashMap();
        getWorkOverTimeParam.put("attendanceItems", attendanceItems);
        getWorkOverTimeParam.put("rqlx", scheduleMap.get("rqlx"));
        getWorkOverTimeParam.put("workfor", Utils.getWorkFor(bdlx));
        List<Map<String, Object>> workTimeBeLateItems = Lists.newArrayList();

        // Only overtime segments get items; every other segment returns the empty list.
        if (Utils.ifOverTimeClassSegment(bdlx)) {
            if (ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx)) {
                // 加班计划使用班次自带的加班类型
                getWorkOverTimeParam.put("workfor", WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey());
                // Overtime-plan segments carry their own item list under jblx, defaulting to
                // empty. Other overtime segments look up items through WorkOvertimeItemCmd, using
                // the work-for value derived from bdlx.
                workTimeBeLateItems = (List<Map<String, Object>>) scheduleMap.getOrDefault("jblx", workTimeBeLateItems);
            } else {
                Map<String, Object> result = commandExecutor.execute(new WorkOvertimeItemCmd(getWorkOverTimeParam));
                workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
            }
        }
        return workTimeBeLateItems;
    }
}
