package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

//排班
public interface ShiftService {
    /**
     * 打卡匹配班次
     */
    Map<String, Object> punchMatchShift(String resourceId, Map<String, Object> params, List<Map<String, Object>> userPunchList, Map<String, Map<String,Object>> userPunchMap);

}
