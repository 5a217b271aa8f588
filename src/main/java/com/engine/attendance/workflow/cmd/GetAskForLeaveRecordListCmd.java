package com.engine.attendance.workflow.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.general.Util;
import weaver.hrm.User;

/**
 * 人员的请假记录（未撤销的请假记录及其请假时段）
 */
public class GetAskForLeaveRecordListCmd extends AbstractCommonCommand<Map<String, Object>> {

    public GetAskForLeaveRecordListCmd(Map<String, Object> params, User user) {
        this.user = user;
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        String userId = Util.null2String(params.get("userId"));
        String sql = "select a.id,a.jqlx,a.cxjqj,b.id detailid,b.ksrq,b.kssj,b.jsrq,b.jssj,b.qjsc from uf_jcl_kq_qjjl a " +
                "join uf_jcl_kq_qjjl_dt1 b on b.mainid=a.id where a.qjry=? and a.cxqj=0 and b.cxqj=0 order by b.ksrq,b.kssj";
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, userId);
        resultMap.put("data", dataList);
        return resultMap;
    }
}
