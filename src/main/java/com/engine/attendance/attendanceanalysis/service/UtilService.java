package com.engine.attendance.attendanceanalysis.service;

import com.engine.attendance.attendanceanalysis.dto.ClockPointDTO;

import java.util.List;
import java.util.Map;

/**
 * 考勤分析公共服务
 * <p>
 * 打卡记录（recordDataTime）：出勤结果的签到、签退字段（j1..j8、c1..c8）到打卡时间 yyyy-MM-dd HH:mm:ss，
 * 按日期存在 clockInTimeMap 中，用来排除已被其他日期使用的打卡。
 */
public interface UtilService {

    /**
     * 人员日期范围内每天的排班班段（schedulingResultsMap: 日期 -> 班段）
     */
    Map<String, Object> getSchedulingInFormation(Map<String, Object> params);

    /**
     * 可归属于某天排班的打卡（未被其他日期使用）
     */
    List<Map<String, Object>> getClockInTime(Map<String, Object> params);

    /**
     * 写入当天的出勤结果
     */
    void recordItem(Map<String, Object> params);

    /**
     * 打卡点及匹配到的打卡
     */
    List<ClockPointDTO> getClockInPointCmd(Map<String, Object> params);

    /**
     * 出勤时长（小时）
     */
    double computeAttendanceDuration(Map<String, Object> params);

    /**
     * 打卡点使用的打卡：签到、签退字段 -> 打卡时间
     */
    Map<String, Object> getNeedRecordClockInTime(List<ClockPointDTO> clockPointList);
}
