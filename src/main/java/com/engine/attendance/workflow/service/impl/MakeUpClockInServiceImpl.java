package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.workflow.service.MakeUpClockInService;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import weaver.general.Util;

public class MakeUpClockInServiceImpl extends Service implements MakeUpClockInService {

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> getKqCycleTimeIntervalCmd(Map<String, Object> params) {
        String userId = Util.null2String(params.get("userId"));
        String submitDate = Util.null2String(params.get("submitDate"));
        String submitStr = Util.null2String(params.get("submitStr"));
        List<Map<String, String>> submitDataList = (List<Map<String, String>>) params.get("submitDataList");

        // 人员适用的考勤周期
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_kqzq");
        Set<String> cycleIds = CommonUtil.getAllDataIds(userId, modeId, submitDate, submitDate);
        List<Map<String, Object>> cycleList = cycleIds.isEmpty() ? Lists.newArrayList()
                : DbTools.getSqlToList("select id,ksrq,jsrq,sfgz from uf_jcl_kq_kqzq where id in (" + String.join(",", cycleIds) + ")");

        List<Map<String, Object>> closeList = Lists.newArrayList();
        List<String> nocycleList = Lists.newArrayList();
        List<Map<String, Object>> dataList = Lists.newArrayList();
        for (Map<String, String> submitData : submitDataList) {
            String date = Util.null2String(submitData.get(submitStr));
            // 日期所在的考勤周期
            Map<String, Object> cycle = cycleList.stream()
                    .filter(e -> date.compareTo(e.get("ksrq").toString()) >= 0 && date.compareTo(e.get("jsrq").toString()) <= 0)
                    .findFirst().orElse(null);
            if (cycle == null) {
                nocycleList.add(date);
                continue;
            }
            Map<String, Object> dateCycle = Maps.newHashMap(cycle);
            dateCycle.put("rq", date);
            if (CheckBoxEnum.CHECKED.getKey().equals(cycle.get("sfgz"))) {
                closeList.add(dateCycle);
            } else {
                dataList.add(dateCycle);
            }
        }

        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("status", !cycleList.isEmpty());
        resultMap.put("closeList", closeList);
        resultMap.put("nocycleList", nocycleList);
        resultMap.put("dataList", dataList);
        return resultMap;
    }
}
