package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

/**
 * 加班
 */
public interface WorkOverTimeService {

    /**
     * 计算并保存当天的加班结果，返回加班项目及时长
     */
    List<Map<String, Object>> recordWorkOverTime(Map<String, Object> params);
}
