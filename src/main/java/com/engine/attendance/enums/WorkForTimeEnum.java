package com.engine.attendance.enums;

/**
 * 作用时段（uf_jcl_kq_kqxm.zysd，多选）
 */
public enum WorkForTimeEnum {
    ALL_TIME("0"), // 全天
    WORK_TIME("1"), // 工作时段
    PLAN_WORK_OVERTIME("2"); // 加班计划时段

    private final String key;

    WorkForTimeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
