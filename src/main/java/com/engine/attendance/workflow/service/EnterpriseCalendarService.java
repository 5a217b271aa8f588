package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * 企业日历
 */
public interface EnterpriseCalendarService {

    /**
     * 按日历设置生成一年的日历信息
     *
     * @param params year 年份，calendarId 日历（uf_jcl_kq_rlmc.id）
     * @return status "true"/"false"，message 提示信息
     */
    Map<String, Object> initCalendar(Map<String, Object> params);
}
