package com.engine.attendance.attendanceanalysis.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @description: 考勤汇总服务
 */
public interface AttendanceSummaryService {

    /**
     * 生成考勤汇总
     */
    Map<String, Object> addAttendanceSummary(Map<String, Object> targetDate);

    /**
     * 获取考勤汇总报表的数据
     */
    Map<String, Object> getCqSummaryReport(Map<String, Object> params);

    /**
     * 获取考勤汇总报表搜索条件
     */
    Map<String, Object> getCqSummarySearchCondition(Map<String, Object> params);

    /**
     * 导出考勤汇总表
     */
    Map<String, Object> exportCqSummaryReport(Map<String, Object> params, HttpServletRequest request,HttpServletResponse response);

    /**
     * 刷新考勤日报视图
     */
    Map<String, Object> refreshViewAttendanceDaily();
}
