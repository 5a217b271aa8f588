package com.engine.attendance.enums;

/**
 * 额度有效期单位（uf_jcl_kq_jqed.edyxq）
 */
public enum StartingUnitEnum {
    NATURAL_YEAR("0"), // 自然年
    STARTING_YEAR("1"), // 起算年
    NATURAL_MONTH("2"), // 自然月
    STARTING_MONTH("3"), // 起算月
    NATURAL_WEEK("4"), // 自然周
    STARTING_WEEK("5"), // 起算周
    NATURAL_DAY("6"); // 自然日

    private final String key;

    StartingUnitEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
