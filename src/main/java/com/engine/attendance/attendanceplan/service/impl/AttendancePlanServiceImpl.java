package com.engine.attendance.attendanceplan.service.impl;

import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import weaver.general.Util;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 考勤方案：方案的适用人员记在适用组织表 uf_jcl_syzz
 */
public class AttendancePlanServiceImpl extends Service implements AttendancePlanService {

    @Override
    public Map<String, Object> getAttendanceItemsByPerson(Map<String, Object> params) {
        Map<String, Object> resultMap = Maps.newHashMap();
        Set<String> planIds = getPlanIds(params, "uf_jcl_kq_kqfa", true);
        //启用的考勤方案中的考勤项目，以及通用项目
        String sql = "select * from uf_jcl_kq_kqxm where tyxm=1";
        if (planIds.size() > 0) {
            sql += " or id in (select b.kqxm from uf_jcl_kq_kqfa a join uf_jcl_kq_kqfa_dt1 b on a.id=b.mainid where a.zt=0 and a.id in (" + String.join(",", planIds) + "))";
        }
        List<Map<String, Object>> items = DbTools.getSqlToList(sql + " order by id");
        items.forEach(e -> e.put("key", e.get("id")));
        resultMap.put("data", items);
        return resultMap;
    }

    @Override
    public Map<String, Object> getWorkHoursItemByPerson(Map<String, Object> params) {
        Map<String, Object> resultMap = Maps.newHashMap();
        Set<String> planIds = getPlanIds(params, "uf_jcl_kq_zhgs", false);
        List<Map<String, Object>> plans = Lists.newArrayList();
        if (planIds.size() > 0) {
            plans = DbTools.getSqlToList("select * from uf_jcl_kq_zhgs where id in (" + String.join(",", planIds) + ") order by id");
        }
        resultMap.put("data", plans);
        return resultMap;
    }

    /**
     * 适用于人员的方案 id，日期为空时取当天；all 为 false 时只取最具体一级的适用组织
     */
    private Set<String> getPlanIds(Map<String, Object> params, String tableName, boolean all) {
        String resourceId = Util.null2String(params.get("resourceId"));
        String startDate = Util.null2String(params.get("startDate"));
        String endDate = Util.null2String(params.get("endDate"));
        startDate = "".equals(startDate) ? DateUtil.getCurrentDate() : startDate;
        endDate = "".equals(endDate) ? startDate : endDate;
        String modeId = Utils.getFormmodeIdMap().get(tableName);
        return all ? CommonUtil.getAllDataIds(resourceId, modeId, startDate, endDate)
                : CommonUtil.getDataIds(resourceId, modeId, startDate, endDate);
    }
}
