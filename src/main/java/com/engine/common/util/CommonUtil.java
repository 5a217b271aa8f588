package com.engine.common.util;

import com.engine.attendance.enums.PersonGroupListTypeEnum;
import com.engine.attendance.workflow.cmd.GetRestDayIntervalCmd;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import weaver.conn.RecordSet;
import weaver.general.Util;
import weaver.soa.workflow.request.Cell;
import weaver.soa.workflow.request.DetailTable;
import weaver.soa.workflow.request.Property;
import weaver.soa.workflow.request.RequestInfo;
import weaver.soa.workflow.request.Row;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 公共方法：适用组织（uf_jcl_syzz）、人员分组（uf_ryqz）的人员展开，批量插入等
 * <p>
 * 适用组织的对象类型 dxlx：0 人员，1 人员分组，2 部门，3 分部；dx 为对象 id（逗号分隔）；
 * aqjb 为最低安全级别（空为不限）。
 */
public class CommonUtil {

    /** 适用组织对象类型：人员 */
    private static final String OBJECT_PERSON = "0";
    /** 适用组织对象类型：人员分组 */
    private static final String OBJECT_GROUP = "1";
    /** 适用组织对象类型：部门 */
    private static final String OBJECT_DEPARTMENT = "2";
    /** 适用组织对象类型：分部 */
    private static final String OBJECT_SUBCOMPANY = "3";

    /**
     * 建模数据（modeId 的 dataId 记录）适用组织中的所有人员 id
     */
    public static List<String> getEmpIds(String dataId, String modeId) {
        Set<String> empIds = Sets.newLinkedHashSet();
        String sql = "select dxlx,dx,aqjb from uf_jcl_syzz where modeid=? and dataid=?";
        DbTools.getSqlToList(sql, modeId, dataId).forEach(row -> empIds.addAll(getRowEmpIds(row, "", "", "")));
        return Lists.newArrayList(empIds);
    }

    /**
     * 适用组织包含该人员的建模数据 id，只取最具体的一级（人员优先，其次人员分组、部门、分部）
     */
    public static Set<String> getDataIds(String userId, String modeId, String startDate, String endDate) {
        Map<Integer, Set<String>> dataIdsByLevel = getDataIdsByLevel(userId, modeId, startDate, endDate);
        return dataIdsByLevel.isEmpty() ? Sets.newLinkedHashSet() : dataIdsByLevel.values().iterator().next();
    }

    /**
     * 适用组织包含该人员的所有建模数据 id
     */
    public static Set<String> getAllDataIds(String userId, String modeId, String startDate, String endDate) {
        Set<String> dataIds = Sets.newLinkedHashSet();
        getDataIdsByLevel(userId, modeId, startDate, endDate).values().forEach(dataIds::addAll);
        return dataIds;
    }

    /**
     * 按适用组织对象类型分级的数据 id（级别小的更具体）
     */
    private static Map<Integer, Set<String>> getDataIdsByLevel(String userId, String modeId, String startDate, String endDate) {
        Map<Integer, Set<String>> result = new TreeMap<>();
        // 人员为空时不适用任何数据
        if ("".equals(userId)) {
            return result;
        }
        String sql = "select dataid,dxlx,dx,aqjb from uf_jcl_syzz where modeid=? order by dataid";
        for (Map<String, Object> row : DbTools.getSqlToList(sql, modeId)) {
            if (!getRowEmpIds(row, startDate, endDate, userId).isEmpty()) {
                result.computeIfAbsent(Integer.valueOf(row.get("dxlx").toString()), k -> Sets.newLinkedHashSet()).add(row.get("dataid").toString());
            }
        }
        return result;
    }

    /**
     * 适用组织一行（dxlx、dx、aqjb）展开后的人员 id：人员、人员分组成员（只算日期范围内有效的，日期为空不限）、
     * 部门或分部的人员，安全级别不低于 aqjb；userId 不为空时只查该人员
     */
    private static Set<String> getRowEmpIds(Map<String, Object> row, String startDate, String endDate, String userId) {
        Set<String> empIds = Sets.newLinkedHashSet();
        String dxlx = Util.null2String(row.get("dxlx"));
        List<String> objectIds = splitIds(Util.null2String(row.get("dx")));
        String column = "id";
        if (OBJECT_GROUP.equals(dxlx)) {
            Set<String> members = Sets.newHashSet();
            for (String groupId : objectIds) {
                for (Map<String, Object> groupRow : getGroupRows(groupId)) {
                    String bdate = Util.null2String(groupRow.get("bdate"));
                    String edate = Util.null2String(groupRow.get("edate"));
                    if ((bdate.isEmpty() || endDate.isEmpty() || bdate.compareTo(endDate) <= 0) && (edate.isEmpty() || edate.compareTo(startDate) >= 0)) {
                        members.addAll(getGroupRowEmpIds(groupRow));
                    }
                }
            }
            objectIds = splitIds(String.join(",", members));
        } else if (OBJECT_DEPARTMENT.equals(dxlx)) {
            column = "departmentid";
        } else if (OBJECT_SUBCOMPANY.equals(dxlx)) {
            column = "subcompanyid1";
        } else if (!OBJECT_PERSON.equals(dxlx)) {
            return empIds;
        }
        if (!objectIds.isEmpty()) {
            String sql = "select id from hrmresource where " + column + " in (" + String.join(",", objectIds) + ") and coalesce(seclevel,0) >= ?";
            List<Object> sqlParams = Lists.newArrayList(Util.getIntValue(Util.null2String(row.get("aqjb")), 0));
            if (!"".equals(userId)) {
                sql += " and id=?";
                sqlParams.add(userId);
            }
            DbTools.getSqlToList(sql + " order by id", sqlParams.toArray()).forEach(e -> empIds.add(e.get("id").toString()));
        }
        return empIds;
    }

    /**
     * 人员分组的所有人员 id（可修改）
     */
    public static Set<String> getEmpGroupUserIds(String groupId) {
        Set<String> userIds = Sets.newLinkedHashSet();
        getGroupRows(groupId).forEach(row -> userIds.addAll(getGroupRowEmpIds(row)));
        return userIds;
    }

    /**
     * 人员分组的名单类型（listType）和每个成员的生效时间：
     * 人员名单时 成员id -> {startDate, endDate}，条件名单时 成员id -> [{startDate, endDate}, ...]
     */
    public static Map<String, Object> getEmpGroupUserInfo(String groupId) {
        Map<String, Object> result = Maps.newHashMap();
        List<Map<String, Object>> rows = getGroupRows(groupId);
        String listType = rows.isEmpty() ? "" : Util.null2String(rows.get(0).get("list_type"));
        result.put("listType", listType);
        for (Map<String, Object> row : rows) {
            Map<String, Object> forceTime = Maps.newHashMap();
            forceTime.put("startDate", Util.null2String(row.get("bdate")));
            forceTime.put("endDate", Util.null2String(row.get("edate")));
            for (String empId : getGroupRowEmpIds(row)) {
                if (PersonGroupListTypeEnum.CONDITION.getKey().equals(listType)) {
                    ((List<Map<String, Object>>) result.computeIfAbsent(empId, k -> Lists.newArrayList())).add(forceTime);
                } else {
                    result.put(empId, forceTime);
                }
            }
        }
        return result;
    }

    public static List<Map<String, Object>> getGroupRows(String groupId) {
        String sql = "select a.list_type,b.mainid,b.empid,b.filters,b.bdate,b.edate from uf_ryqz a join uf_ryqz_dt1 b on a.id=b.mainid where a.id=?";
        return DbTools.getSqlToList(sql, groupId);
    }

    /**
     * 人员分组明细行（list_type、empid、filters）对应的人员 id：人员名单取 empid，条件名单按 filters 查询人员
     */
    public static Set<String> getGroupRowEmpIds(Map<String, Object> row) {
        Set<String> empIds = Sets.newLinkedHashSet();
        String listType = Util.null2String(row.get("list_type"));
        String empId = Util.null2String(row.get("empid"));
        String filters = Util.null2String(row.get("filters"));
        if (PersonGroupListTypeEnum.PERSON.getKey().equals(listType) && !"".equals(empId)) {
            empIds.add(empId);
        } else if (PersonGroupListTypeEnum.CONDITION.getKey().equals(listType) && !"".equals(filters)) {
            filters = filters.replace("\uFF41\uFF4E\uFF44", "and").replace("\uFF4F\uFF52", "or");
            String sql = "select id from hrmresource where " + filters;
            //包含自定义字段的处理
            if (filters.contains("field")) {
                sql = "select a.id from hrmresource a left join cus_fielddata b on a.id=b.id where scope='HrmCustomFieldByInfoType' and " + filters;
            }
            DbTools.getSqlToList(sql).forEach(e -> empIds.add(e.get("id").toString()));
        }
        return empIds;
    }

    /** 逗号分隔的数字 id */
    private static List<String> splitIds(String ids) {
        List<String> result = Lists.newArrayList();
        Arrays.stream(ids.split(",")).map(String::trim).filter(e -> e.matches("\\d+")).forEach(result::add);
        return result;
    }

    /**
     * 批量插入，每个 Map 一行，键为列名（各行的键相同）
     */
    public static boolean insertBatch(List<Map<String, Object>> rows, String tableName) {
        if (rows.isEmpty()) {
            return true;
        }
        List<String> columns = Lists.newArrayList(rows.get(0).keySet());
        String sql = "insert into " + tableName + "(" + String.join(",", columns) + ") values ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
        List<List> params = Lists.newArrayList();
        for (Map<String, Object> row : rows) {
            List<Object> values = Lists.newArrayList();
            columns.forEach(column -> values.add(row.get(column)));
            params.add(values);
        }
        return new RecordSet().executeBatchSql(sql, params);
    }

    /**
     * 分隔符分隔的字符串中是否有该值
     */
    public static boolean ifContainStr(String list, String value, String separator) {
        return Arrays.asList(Util.null2String(list).split(separator)).contains(value);
    }

    /**
     * 更新语句：data 为要更新的列和值，condition 为条件列和值（and 连接）；值为空时写 null
     */
    public static String makeUpdateSql(String tableName, Map<String, Object> data, Map<String, Object> condition) {
        List<String> sets = Lists.newArrayList();
        List<String> wheres = Lists.newArrayList();
        data.forEach((k, v) -> sets.add(k + "=" + sqlValue(v)));
        condition.forEach((k, v) -> wheres.add(k + "=" + sqlValue(v)));
        return "update " + tableName + " set " + String.join(",", sets) + " where " + String.join(" and ", wheres);
    }

    private static String sqlValue(Object value) {
        String text = Util.null2String(value);
        return "".equals(text) ? "null" : "'" + text.replace("'", "''") + "'";
    }

    /**
     * 流程主表数据：小写字段名 -> 值，另加 id（主表数据 id）
     */
    public static HashMap<String, String> getMainTableInfo(RequestInfo requestInfo) {
        HashMap<String, String> result = Maps.newHashMap();
        for (Property property : requestInfo.getMainTableInfo().getProperty()) {
            result.put(property.getName().toLowerCase(), Util.null2String(property.getValue()));
        }
        result.put("id", String.valueOf(requestInfo.getRequestManager().getBillid()));
        return result;
    }

    /**
     * 流程明细表数据（index 从 0 开始）：每行 小写字段名 -> 值，另加 id（明细行 id）
     */
    public static List<Map<String, String>> getDetailTableInfo(RequestInfo requestInfo, int index) {
        List<Map<String, String>> result = Lists.newArrayList();
        DetailTable[] detailTables = requestInfo.getDetailTableInfo().getDetailTable();
        if (index >= detailTables.length) {
            return result;
        }
        for (Row row : detailTables[index].getRow()) {
            Map<String, String> data = Maps.newHashMap();
            for (Cell cell : row.getCell()) {
                data.put(cell.getName().toLowerCase(), Util.null2String(cell.getValue()));
            }
            data.put("id", row.getId());
            result.add(data);
        }
        return result;
    }

    /**
     * 需校验余额的假期类型 id：有假期额度规则的假别，以及加班自动转入假期余额的假别
     */
    public static List<String> getJqInfoWithAmount() {
        List<String> result = Lists.newArrayList();
        String sql = "select jb from uf_jcl_kq_jqed union select zrdjb from uf_jcl_kq_kqxm where jbzdzjqye=1";
        DbTools.getSqlToList(sql).forEach(e -> result.add(e.get("jb").toString()));
        return result;
    }

    /**
     * 人员在某日的日期类型（rqlx），取人员适用的日历，无则取分部的默认日历；没有设置时为空
     */
    public static String getRqlx(String userId, String date) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("userId", userId);
        params.put("startDate", date);
        params.put("endDate", date);
        List<Map<String, Object>> dateTypes = (List<Map<String, Object>>) new GetRestDayIntervalCmd(params, null).execute(null).get("data");
        return dateTypes == null || dateTypes.isEmpty() ? "" : Util.null2String(dateTypes.get(0).get("rqlx"));
    }
}
