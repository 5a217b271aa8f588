package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * 出勤津贴
 */
public interface AllowanceService {

    /**
     * 按出勤结果生成日期范围内的津贴记录，参数 startDate、endDate、empIds（可选）
     */
    Map<String, Object> addAllowanceRecords(Map<String, Object> params);
}
