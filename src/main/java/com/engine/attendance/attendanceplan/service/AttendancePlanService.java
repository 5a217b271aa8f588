package com.engine.attendance.attendanceplan.service;

import java.util.Map;

/**
 * 考勤方案
 */
public interface AttendancePlanService {

    /**
     * 人员适用的考勤方案中的考勤项目（含通用项目），参数 startDate、endDate、resourceId
     */
    Map<String, Object> getAttendanceItemsByPerson(Map<String, Object> params);

    /**
     * 人员适用的综合工时方案，参数 startDate、endDate、resourceId
     */
    Map<String, Object> getWorkHoursItemByPerson(Map<String, Object> params);
}
