package com.engine.attendance.attendanceanalysis.service;

import java.util.Map;

/**
 * 津贴对考勤分析的影响
 */
public interface AllowanceService {

    /**
     * 前一天的津贴：次日无需出勤（ifnotWork）或推迟上班的分钟数（delayMinute）
     */
    Map<String, Object> allowanceHandle(Map<String, Object> params);

    /**
     * 按推迟上班的分钟数重新计算迟到
     */
    Map<String, Object> removeAbnormal(Map<String, Object> params);
}
