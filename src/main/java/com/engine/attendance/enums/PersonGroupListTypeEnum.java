package com.engine.attendance.enums;

/**
 * 人员分组名单类型（uf_ryqz.list_type）
 */
public enum PersonGroupListTypeEnum {
    PERSON("0"), // 人员
    CONDITION("1"); // 条件

    private final String key;

    PersonGroupListTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
