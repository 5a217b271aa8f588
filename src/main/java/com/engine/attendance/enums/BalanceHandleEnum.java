package com.engine.attendance.enums;

/**
 * 期末余额处理方式（uf_jcl_kq_jqed.jywxcl），0 作废
 */
public enum BalanceHandleEnum {
    DELAY("1"); // 延期

    private final String key;

    BalanceHandleEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
