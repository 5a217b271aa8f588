package com.engine.attendance.enums;

/**
 * 调整起算日期（uf_jcl_kq_jqed.dzqsrq），0 不调整
 */
public enum AdjustStartingTimeEnum {
    NEXT_MONTH("1"), // 下月初
    BY_SEGMENT_TIME("2"), // 按分割日期
    NOW_MONTH("3"); // 本月初

    private final String key;

    AdjustStartingTimeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
