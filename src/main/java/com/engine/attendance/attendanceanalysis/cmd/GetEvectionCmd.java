package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassBelongToEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 获取出差信息
 */
public class GetEvectionCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(GetEvectionCmd.class);

    public GetEvectionCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        String userId = Util.null2String(params.get("userId"));
        String analysisDate = Util.null2String(params.get("analysisDate"));//统计日期
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");//排班信息
        String sql = "select b.ccr,a.cclx,a.ccsd,b.ksrq,b.kssj,b.jsrq,b.jssj,b.ccsc,b.qtcc,b.btcc from uf_jcl_kq_ccjl a " +
                "left join uf_jcl_kq_ccjl_dt1 b on a.id = b.mainid " +
                "where b.ccr=? and b.ksrq>=? and b.ksrq<=? and (b.cxcc=0 or b.cxcc is null)";
        String firstKssj = Utils.getkssjTime(scheduleResult.get(0), analysisDate);
        String lastjssj = Utils.getjssjTime(scheduleResult.get(scheduleResult.size() - 1), analysisDate);
        //与统计日期相关的出差记录：按当天开始，或自定义时段与排班重叠
        List<Map<String, Object>> evectionList = DbTools.getSqlToList(sql, userId, DateUtil.beforeDay(analysisDate, 1L), DateUtil.AfterDay(analysisDate, 1L))
                .stream().filter(e -> "1".equals(e.get("ccsd")) ? DateUtil.getTime(e.get("ksrq") + " " + e.get("kssj")).compareTo(DateUtil.getTime(lastjssj)) < 0
                        && DateUtil.getTime(e.get("jsrq") + " " + e.get("jssj")).compareTo(DateUtil.getTime(firstKssj)) > 0
                        : analysisDate.equals(e.get("ksrq"))).collect(Collectors.toList());
        log.info("evectionList : [{}]", evectionList);

        Map<String, Map<String, Object>> evectionItems = Maps.newHashMap();//出差配置信息
        List<Map<String, Object>> evectionSchedule = Lists.newArrayList();
        List<Map<String, Object>> alldayEvection = Lists.newArrayList();
        for (Map<String, Object> evection : evectionList) {
            Map<String, Object> evectionItem = DbTools.getSqlToMap("select * from uf_jcl_kq_kqxm where id=?", evection.get("cclx"));
            evectionItems.put(Util.null2String(evection.get("cclx")), evectionItem);
            //全天出差
            if (CheckBoxEnum.CHECKED.getKey().equals(evection.get("qtcc"))) {
                Map<String, Object> map = Maps.newHashMap();
                map.put("item", evection.get("cclx"));
                map.put("itemduration", scheduleResult.get(0).get("edsc"));
                alldayEvection.add(map);
            }
            if (!"".equals(Util.null2String(evection.get("kssj"))) && !"".equals(Util.null2String(evection.get("jssj")))) {
                Map<String, Object> evectionMap = Maps.newHashMap();
                evectionMap.put("bcxx", scheduleResult.get(0).get("bcxx"));
                evectionMap.put("bcsdxx", scheduleResult.get(0).get("bcsdxx"));
                evectionMap.put("edsc", scheduleResult.get(0).get("edsc"));
                evectionMap.put("bdlx", ClassSegmentTypeEnum.EVECTION.getKey());
                evectionMap.put("dtkssj", evection.get("kssj"));
                evectionMap.put("dtjssj", evection.get("jssj"));
                evectionMap.put("ksdk", evectionItem.get("fgsbxydk"));
                evectionMap.put("jsdk", evectionItem.get("lgsbxydk"));
                evectionMap.put("tqdkfzs", "60");
                evectionMap.put("thdkfzs", "60");
                evectionMap.put("tqlghlfzs", evectionItem.get("tqlghlfzs"));
                evectionMap.put("thfghlfzs", evectionItem.get("thfghlfzs"));
                int days = DateUtil.getBetWeenDays(analysisDate, Util.null2String(evection.get("ksrq")));
                evectionMap.put("gsrq", days < 0 ? ClassBelongToEnum.YESTERDAY.getKey() : days > 0 ? ClassBelongToEnum.NEXTDAY.getKey() : ClassBelongToEnum.NOWDAY.getKey());
                evectionSchedule.add(evectionMap);
            }
        }
        resultMap.put("evectionList", evectionList);
        resultMap.put("evectionItems", evectionItems);
        resultMap.put("evectionSchedule", evectionSchedule);
        if (alldayEvection.size() > 0) {
            resultMap.put("alldayEvection", alldayEvection);
        }
        return resultMap;
    }
}
