package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 旷工项目：适用于日期类型、作用时段，且迟到或早退分钟数（time）在项目分钟区间内
 */
public class AbsenteeismItemCmd extends AbstractCommonCommand<Map<String, Object>> {

    public AbsenteeismItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("attendanceItems", BeLateItemCmd.getItems(params, AttendanceItemTypeEnum.ABSENTEEISM, true));
        return resultMap;
    }
}
