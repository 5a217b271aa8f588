package com.engine.attendance.enums;

/**
 * 工时归属日期（uf_jcl_kq_bcxx_dt1.gsrq）
 */
public enum ClassBelongToEnum {
    YESTERDAY("0"), // 前一日
    NOWDAY("1"), // 当日
    NEXTDAY("2"); // 次日

    private final String key;

    ClassBelongToEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
