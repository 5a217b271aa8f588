package com.engine.attendance.enums;

/**
 * 勾选框取值
 */
public enum CheckBoxEnum {
    CHECKED("1"), // 选中
    UNCHECKED("0"); // 未选中

    private final String key;

    CheckBoxEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
