package com.engine.attendance.component.persongroup.commonutil;

import com.engine.common.util.CommonUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import weaver.general.Util;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 人员分组、排班的公共方法
 */
public class PersongroupCommonUtil {

    /**
     * 部门 id 与部门名称
     */
    public static Map<String, Object> getDepartMent() {
        return getNames("select id,departmentname as name from hrmdepartment");
    }

    /**
     * 分部 id 与分部名称
     */
    public static Map<String, Object> getSubCompany() {
        return getNames("select id,subcompanyname as name from hrmsubcompany");
    }

    private static Map<String, Object> getNames(String sql) {
        Map<String, Object> names = Maps.newHashMap();
        DbTools.getSqlToList(sql).forEach(e -> names.put(e.get("id").toString(), e.get("name")));
        return names;
    }

    /**
     * 班次 id 与 “名称&amp;简称&amp;颜色”
     */
    public static Map<String, String> getClassesAndSimpleNameInformation() {
        Map<String, String> classes = Maps.newHashMap();
        DbTools.getSqlToList("select id,mc,jc,ys from uf_jcl_kq_bcxx")
                .forEach(e -> classes.put(e.get("id").toString(), e.get("mc") + "&" + e.get("jc") + "&" + e.get("ys")));
        return classes;
    }

    /**
     * 写入排班结果：每个排班对象（dx、dxlx、rqlx、bcrq）取同一排班日期的明细，替换该对象当天原有的排班
     */
    public static boolean insertShiftSchedulingResults(List<Map<String, Object>> organizationList, List<Map<String, Object>> dataList, String formmodeId) {
        Map<String, Map<String, Object>> dataByDate = Maps.newHashMap();
        dataList.forEach(e -> dataByDate.put(Util.null2String(e.get("bcrq")), e));
        boolean result = true;
        for (Map<String, Object> organization : organizationList) {
            Map<String, Object> row = Maps.newHashMap(dataByDate.get(Util.null2String(organization.get("bcrq"))));
            row.putAll(organization);
            result &= DbTools.update("delete from uf_pbjg where dxlx=? and dx=? and bcrq=?", row.get("dxlx"), row.get("dx"), row.get("bcrq"))
                    && Utils.InsertFormTable("uf_pbjg", row, Collections.singletonMap("uf_pbjg", formmodeId));
        }
        return result;
    }

    /**
     * 排班人员分组明细行（list_type、empid、filters）包含的人员 id（可修改）
     */
    public static Set<String> getUserIdsByPersonnelGrouping(List<Map<String, Object>> rows) {
        Set<String> userIds = Sets.newHashSet();
        rows.forEach(row -> userIds.addAll(CommonUtil.getGroupRowEmpIds(row)));
        return userIds;
    }
}
