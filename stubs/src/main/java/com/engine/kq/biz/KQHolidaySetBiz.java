package com.engine.kq.biz;

import com.engine.attendance.workflow.cmd.GetRestDayIntervalCmd;
import com.engine.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import weaver.general.Util;

import java.util.List;
import java.util.Map;

/**
 * 泛微 OA 主机节假日设置业务类 KQHolidaySetBiz 的替身：节假日取自本模块给该人员适用的企业日历
 * （uf_jcl_kq_rlxx，经 GetRestDayIntervalCmd 查找）。
 */
public class KQHolidaySetBiz {

    /**
     * 人员在日期范围内的节假日设置，每项 {date, type}：type 1 节假日，2 调配工作日，3 调配休息日
     */
    public static List getHolidaySetListByScope(String resourceId, String fromDate, String toDate) {
        List<Map<String, Object>> holidays = Lists.newArrayList();
        // 管理员等不在人员表中的用户没有适用的日历
        if (DbTools.getSqlToMap("select id from hrmresource where id=?", resourceId).isEmpty()) {
            return holidays;
        }
        Map<String, Object> params = Maps.newHashMap();
        params.put("userId", resourceId);
        params.put("startDate", fromDate);
        params.put("endDate", toDate);
        List<Map<String, Object>> days = (List<Map<String, Object>>) new GetRestDayIntervalCmd(params, null).execute(null).get("data");
        for (Map<String, Object> day : days == null ? Lists.<Map<String, Object>>newArrayList() : days) {
            String type = Util.null2String(day.get("rqlx"));
            type = "1".equals(type) ? "1" : "4".equals(type) ? "2" : "3".equals(type) ? "3" : "";
            if (!type.isEmpty()) {
                Map<String, Object> holiday = Maps.newHashMap();
                holiday.put("date", day.get("rq"));
                holiday.put("type", type);
                holidays.add(holiday);
            }
        }
        return holidays;
    }
}
