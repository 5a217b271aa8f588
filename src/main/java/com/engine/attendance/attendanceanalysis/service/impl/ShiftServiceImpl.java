package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.service.ShiftService;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 排班：候选班次中取上班时间离当天首次打卡最近的班次
 */
public class ShiftServiceImpl extends Service implements ShiftService {

    private static final Logger log = LoggerFactory.getLogger(ShiftServiceImpl.class);

    @Override
    public Map<String, Object> punchMatchShift(String resourceId, Map<String, Object> params, List<Map<String, Object>> userPunchList, Map<String, Map<String, Object>> userPunchMap) {
        String bcrq = Util.null2String(params.get("bcrq"));
        // 其他日期已使用的打卡不参与比对
        Set<Object> usedPunch = userPunchMap == null ? Sets.newHashSet() : userPunchMap.entrySet().stream()
                .filter(e -> !bcrq.equals(e.getKey()) && e.getValue() != null).flatMap(e -> e.getValue().values().stream()).collect(Collectors.toSet());
        List<String> punchList = (userPunchList == null ? Lists.<Map<String, Object>>newArrayList() : userPunchList).stream()
                .filter(e -> resourceId.equals(Util.null2String(e.get("userid"))))
                .map(e -> e.get("signdate") + " " + e.get("signtime"))
                .filter(e -> !usedPunch.contains(e)).collect(Collectors.toList());

        String sql = "select a.xxbdkzdjb,a.sfxx,a.id bcxx,a.edsc,a.zgzsc,a.bcsdxx,a.sfdx,a.sfkt,b.bdlx,a.btgz,a.fgsjd,a.zddxfz,a.dxhs,"
                + "b.kssj dtkssj,b.jssj dtjssj,b.ksdk,b.jsdk,b.tqdkfzs,b.thdkfzs,b.edxss,b.sfdx dtsfdx,b.zddxfz dtzddxfz,b.dxhs dtdxhs,b.gsrq "
                + "from uf_jcl_kq_bcxx a left join uf_jcl_kq_bcxx_dt1 b on a.id=b.mainid where a.id=? order by b.gsrq,b.kssj";
        List<Map<String, Object>> bcData = Lists.newArrayList();
        // 当天首次打卡
        String firstPunch = punchList.stream().filter(e -> e.startsWith(bcrq)).findFirst().orElse("");
        long minMinutes = Long.MAX_VALUE;
        for (String shiftId : Util.null2String(params.get("hxbz")).split(",")) {
            List<Map<String, Object>> segments = DbTools.getSqlToList(sql, shiftId.trim());
            if (segments.isEmpty() || "".equals(Util.null2String(segments.get(0).get("dtkssj")))) {
                continue;
            }
            String startTime = Utils.getkssjTime(segments.get(0), bcrq);
            long minutes = firstPunch.isEmpty() ? Long.MAX_VALUE - 1 : Math.abs(DateUtil.getBetWeenMinutes(startTime, firstPunch));
            if (minutes < minMinutes) {
                minMinutes = minutes;
                bcData = segments;
            }
        }
        for (Map<String, Object> segment : bcData) {
            segment.put("rqlx", Util.null2String(params.get("rqlx")));
            segment.put("sfxx", Util.null2String(params.get("sfxx")));
        }
        log.info("punchMatchShift bcrq:[{}], bcData:[{}]", bcrq, bcData);
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("bcrq", bcrq);
        resultMap.put("bcData", bcData);
        return resultMap;
    }
}
