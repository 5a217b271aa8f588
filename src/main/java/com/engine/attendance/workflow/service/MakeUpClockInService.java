package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * 补打卡等流程的考勤周期校验
 */
public interface MakeUpClockInService {

    /**
     * 校验提交的日期是否有对应的考勤周期、考勤周期是否已关账
     *
     * @param params userId 人员，submitDate 提交日期，submitStr 明细中日期字段名，submitDataList 明细行
     * @return status 人员是否有考勤周期，nocycleList 没有考勤周期的日期，closeList 考勤周期已关账的日期（rq），dataList 考勤周期未关账的日期（rq）
     */
    Map<String, Object> getKqCycleTimeIntervalCmd(Map<String, Object> params);
}
