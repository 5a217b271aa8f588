package com.engine.attendance.enums;

/**
 * 核算单位（uf_jcl_kq_kqxm.hsdw）
 */
public enum AccountingUnitEnum {
    DAY("0", "天"),
    HOUR("1", "小时"),
    MINUTES("2", "分钟"),
    ONCE("3", "次");

    private final String key;
    private final String value;

    AccountingUnitEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
