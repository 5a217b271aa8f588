package com.engine.attendance.component.persongroup.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import weaver.general.Util;

import java.util.List;
import java.util.Map;

/**
 * 排班结果查询：排班对象（pblx 对象类型、pbdx 对象 id）在日期范围内的排班，按 current/pageSize 分页取日期；
 * 人员且 recurrence 为 1 时，一并查询其所在人员分组、部门、分部的排班
 */
public class GetDatatableRecurrenceCmd extends AbstractCommonCommand<Map<String, Object>> {

    public GetDatatableRecurrenceCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        String tableName = Util.null2String(params.get("tableName"));
        // 表名拼入 SQL，只接受排班结果表
        if (!"uf_pbjg".equals(tableName)) {
            resultMap.put("dataTableList", Lists.newArrayList());
            return resultMap;
        }
        String pblx = Util.null2String(params.get("pblx"));
        String pbdx = Util.null2String(params.get("pbdx"));
        int current = Util.getIntValue(Util.null2String(params.get("current")), 1);
        int pageSize = Util.getIntValue(Util.null2String(params.get("pageSize")), 31);
        String startDate = DateUtil.AfterDay(Util.null2String(params.get("startDate")), (long) (current - 1) * pageSize);
        String endDate = DateUtil.AfterDay(startDate, pageSize - 1);
        if (endDate.compareTo(Util.null2String(params.get("endDate"))) > 0) {
            endDate = Util.null2String(params.get("endDate"));
        }

        String sql = "select * from " + tableName + " where bcrq>=? and bcrq<=? and ((dxlx=? and dx=?)";
        List<Object> sqlParams = Lists.newArrayList(startDate, endDate, pblx, pbdx);
        if ("0".equals(pblx) && "1".equals(Util.null2String(params.get("recurrence")))) {
            Map<String, Object> person = DbTools.getSqlToMap("select departmentid,subcompanyid1 from hrmresource where id=?", pbdx);
            for (Map<String, Object> group : DbTools.getSqlToList("select id from uf_ryqz where delete_type=0 or delete_type is null")) {
                String groupId = group.get("id").toString();
                // 分组的排班只在该人员的成员有效期内（日期为空不限）
                for (Map<String, Object> member : CommonUtil.getGroupRows(groupId)) {
                    if (CommonUtil.getGroupRowEmpIds(member).contains(pbdx)) {
                        String bdate = Util.null2String(member.get("bdate"));
                        String edate = Util.null2String(member.get("edate"));
                        sql += " or (dxlx='1' and dx=? and bcrq>=? and bcrq<=?)";
                        sqlParams.addAll(Lists.newArrayList(groupId, "".equals(bdate) ? startDate : bdate, "".equals(edate) ? endDate : edate));
                    }
                }
            }
            sql += " or (dxlx='2' and dx=?) or (dxlx='3' and dx=?)";
            sqlParams.add(Util.null2String(person.get("departmentid")));
            sqlParams.add(Util.null2String(person.get("subcompanyid1")));
        }
        sql += ") order by bcrq,dxlx,id";
        resultMap.put("dataTableList", DbTools.getSqlToList(sql, sqlParams.toArray()));
        return resultMap;
    }
}
