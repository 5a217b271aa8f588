package com.engine.attendance.component.persongroup.service;

import weaver.hrm.User;

import java.util.Map;

/**
 * 人员分组及适用组织
 */
public interface PersonGroupService {

    /**
     * 人员的标准字段和自定义字段，fieldType：0 日期，1 选择框，2 其他
     */
    Map<String, Object> getHrmCondition(Map<String, Object> params, User user);

    /**
     * 保存建模数据（modeId、billid）的适用组织，data 为 [{dxlx, dx, aqjb}] 的 JSON
     */
    Map<String, Object> saveApplicableOrganization(Map<String, Object> params);
}
