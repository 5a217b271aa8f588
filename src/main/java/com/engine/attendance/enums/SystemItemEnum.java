package com.engine.attendance.enums;

/**
 * 系统考勤项目（uf_jcl_kq_kqxm.id）
 */
public enum SystemItemEnum {
    MISSING_ABSENTEEISM("6"); // 缺卡旷工

    private final String key;

    SystemItemEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
