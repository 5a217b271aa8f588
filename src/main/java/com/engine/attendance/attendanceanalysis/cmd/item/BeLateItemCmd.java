package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.CommonUtil;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

/**
 * 迟到项目：适用于日期类型、作用时段，且迟到分钟数（time）在项目分钟区间内
 */
public class BeLateItemCmd extends AbstractCommonCommand<Map<String, Object>> {

    public BeLateItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("attendanceItems", getItems(params, AttendanceItemTypeEnum.LATE, true));
        return resultMap;
    }

    /**
     * 人员考勤项目（attendanceItems）中该类型（系统的缺卡旷工除外）、适用于日期类型（rqlx，项目 syrqlx 为空时不限）和作用时段（workfor，项目 zysd 为空或全天时不限）的项目；
     * byTime 时分钟数 time 还须大于 qsfzs 且不超过 jzfzs（为空时不限）
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getItems(Map<String, Object> params, AttendanceItemTypeEnum itemType, boolean byTime) {
        String rqlx = Util.null2String(params.get("rqlx"));
        String workfor = Util.null2String(params.get("workfor"));
        int time = Util.getIntValue(Util.null2String(params.get("time")), 0);
        return ((List<Map<String, Object>>) params.get("attendanceItems")).stream().filter(e -> {
            String syrqlx = Util.null2String(e.get("syrqlx"));
            String zysd = Util.null2String(e.get("zysd"));
            String jzfzs = Util.null2String(e.get("jzfzs"));
            return itemType.getKey().equals(Util.null2String(e.get("xmlx"))) && !SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(Util.null2String(e.get("key")))
                    && ("".equals(syrqlx) || "".equals(rqlx) || CommonUtil.ifContainStr(syrqlx, rqlx, ","))
                    && ("".equals(zysd) || "".equals(workfor) || CommonUtil.ifContainStr(zysd, WorkForTimeEnum.ALL_TIME.getKey(), ",") || CommonUtil.ifContainStr(zysd, workfor, ","))
                    && (!byTime || time > Util.getIntValue(Util.null2String(e.get("qsfzs")), 0) && ("".equals(jzfzs) || time <= Util.getIntValue(jzfzs, 0)));
        }).collect(Collectors.toList());
    }
}
