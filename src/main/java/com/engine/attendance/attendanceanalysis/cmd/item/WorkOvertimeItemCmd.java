package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 加班项目：适用于日期类型（rqlx）和作用时段（workfor）
 */
public class WorkOvertimeItemCmd extends AbstractCommonCommand<Map<String, Object>> {

    public WorkOvertimeItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("attendanceItems", BeLateItemCmd.getItems(params, AttendanceItemTypeEnum.WORK_OVERTIME, false));
        return resultMap;
    }
}
