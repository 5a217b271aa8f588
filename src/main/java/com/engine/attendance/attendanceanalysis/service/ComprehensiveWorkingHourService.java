package com.engine.attendance.attendanceanalysis.service;

import java.util.Map;

/**
 * 综合工时
 */
public interface ComprehensiveWorkingHourService {

    /**
     * 按综合工时计算并记录当天出勤
     */
    void excuteByWorkHour(Map<String, Object> params);
}
