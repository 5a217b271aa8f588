package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * Leave workflow operations. Each takes the raw request parameter map and returns a result map.
 */
public interface AskForLeaveService {

	/**
	 * 获取实际使用的假期对象
	 * @param params
	 * @return
	 */
	Map<String, Object> getUesdHolidayItem(Map<String, Object> params);

    /**
     * 获取请假流程中的记录列表
     *
     * @param params
     * @return
     */
    Map<String, Object> getAskForLeaveRecordList(Map<String, Object> params);

    /**
     * 获取日期区间内的日历日期类型
     *
     * @param params
     * @return
     */
    Map<String, Object> getRestDayInterval(Map<String, Object> params);

}
