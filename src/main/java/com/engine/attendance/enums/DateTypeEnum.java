package com.engine.attendance.enums;

/**
 * 日期类型（uf_jcl_kq_rlxx.rqlx）
 */
public enum DateTypeEnum {
    WORK_DAY("0"), // 工作日
    CHANGECLASS("4"); // 调配工作日

    private final String key;

    DateTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
