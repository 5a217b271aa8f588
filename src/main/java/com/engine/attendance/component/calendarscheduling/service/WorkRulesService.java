package com.engine.attendance.component.calendarscheduling.service;

import java.util.Map;

/**
 * 日历排班
 */
public interface WorkRulesService {

    /**
     * 人员（逗号分隔的 id）可用的班次列表：适用于这些人员的班次和通用班次
     */
    Map<String, Object> getWorkRulesList(String resourceIds);

    /**
     * 某月的排班结果，参数 dateTime（yyyy-MM）、pageSize、pageindex、deparment、subcompany、employeeIds、username、psersongroup、tableName
     */
    Map<String, Object> getDepartSchedule(Map<String, Object> params);

    /**
     * 日历排班：给人员（resourceIds）在日期（date，逗号分隔）排班次 bcxx
     */
    Map<String, Object> saveCalendarWork(Map<String, Object> params);
}
