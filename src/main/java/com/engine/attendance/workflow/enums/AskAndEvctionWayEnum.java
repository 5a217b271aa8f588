package com.engine.attendance.workflow.enums;

/**
 * 请假、出差方式（cxjqj）
 */
public enum AskAndEvctionWayEnum {
    ALLDAY("0"), // 整天
    TIME_INTERVAL("1"), // 自定义时段
    HALFDAY("2"), // 半天
    HOUR("3"); // 小时

    private final String key;

    AskAndEvctionWayEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
