package com.engine.attendance.enums;

/**
 * 打卡点类型及打卡相对打卡点的位置
 */
public enum ClockPointEnum {
    START("start"), // 上班点
    END("end"), // 下班点
    BEFORE("before"), // 之前
    AFTER("after"), // 之后
    EQUAL("equal"), // 相等
    EMPTY("empty"); // 无打卡

    private final String key;

    ClockPointEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
