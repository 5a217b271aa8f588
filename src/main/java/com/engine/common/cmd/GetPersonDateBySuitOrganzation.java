package com.engine.common.cmd;

import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import weaver.general.Util;

import java.util.List;
import java.util.Map;

/**
 * 按适用组织（uf_jcl_syzz）取建模数据适用的人员：
 * 返回 人员id -> (假别 jb -> 规则行列表)，每个规则行为主表字段加一条明细（_dt1）字段，dataid 为主表 id
 */
public class GetPersonDateBySuitOrganzation extends AbstractCommonCommand<Map<String, Object>> {

    public GetPersonDateBySuitOrganzation(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newLinkedHashMap();
        String modeId = Util.null2String(params.get("modeId"));
        String tableName = Utils.getFormmodeIdMap().entrySet().stream().filter(e -> e.getValue().equals(modeId)).map(Map.Entry::getKey).findFirst().orElse("");
        if ("".equals(tableName)) {
            return resultMap;
        }
        String sql = "select b.*,a.*,a.id dataid from " + tableName + " a left join " + tableName + "_dt1 b on a.id=b.mainid order by a.id,b.id";
        Map<String, List<Map<String, Object>>> rowsByDataId = Maps.newLinkedHashMap();
        DbTools.getSqlToList(sql).forEach(e -> rowsByDataId.computeIfAbsent(e.get("dataid").toString(), k -> Lists.newArrayList()).add(e));

        for (Map.Entry<String, List<Map<String, Object>>> entry : rowsByDataId.entrySet()) {
            for (String empId : CommonUtil.getEmpIds(entry.getKey(), modeId)) {
                Map<String, List<Map<String, Object>>> rowsByJb = (Map<String, List<Map<String, Object>>>) resultMap.computeIfAbsent(empId, k -> Maps.newLinkedHashMap());
                //每个人一份规则行，后续按人员补充字段值
                entry.getValue().forEach(row -> rowsByJb.computeIfAbsent(Util.null2String(row.get("jb")), k -> Lists.newArrayList()).add(Maps.newHashMap(row)));
            }
        }
        return resultMap;
    }
}
