package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.service.ComprehensiveWorkingHourService;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.general.Util;

/**
 * 综合工时：不看排班，出勤时长为当天首次到末次打卡的时长，不足两次打卡为异常
 */
public class ComprehensiveWorkingHourServiceImpl extends Service implements ComprehensiveWorkingHourService {

    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);

    @Override
    @SuppressWarnings("unchecked")
    public void excuteByWorkHour(Map<String, Object> params) {
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> clockInTimeList = (List<Map<String, Object>>) params.get("clockInTimeCollect");
        Map<String, Object> workHourItem = (Map<String, Object>) params.get("workHourItem");
        Map<String, Object> recordParam = Maps.newHashMap();
        recordParam.put("userId", params.get("userId"));
        recordParam.put("analysisDate", analysisDate);
        recordParam.put("classInfo", params.get("scheduleResult"));
        recordParam.put("modeId", Utils.getFormmodeIdMap().get("uf_jcl_kq_cqjg"));
        recordParam.put("rqlx", Utils.getDateType(analysisDate, Util.null2String(workHourItem.get("qyrl"))));
        recordParam.put("recordData", Lists.newArrayList());
        Map<String, Object> recordDataTime = Maps.newHashMap();
        double attendanceDuration = 0;
        if (clockInTimeList != null && clockInTimeList.size() > 1) {
            Map<String, Object> first = clockInTimeList.get(0);
            Map<String, Object> last = clockInTimeList.get(clockInTimeList.size() - 1);
            recordDataTime.put("j1", first.get("signdate") + " " + first.get("signtime"));
            recordDataTime.put("c1", last.get("signdate") + " " + last.get("signtime"));
            attendanceDuration = Math.round(DateUtil.getBetWeenMinutes(recordDataTime.get("j1").toString(), recordDataTime.get("c1").toString()) / 60.0 * 100) / 100.0;
        }
        recordParam.put("recordDataTime", recordDataTime);
        recordParam.put("attendanceDuration", attendanceDuration);
        recordParam.put("cqzt", recordDataTime.isEmpty() ? CheckBoxEnum.CHECKED.getKey() : CheckBoxEnum.UNCHECKED.getKey());
        utilService.recordItem(recordParam);
    }
}
