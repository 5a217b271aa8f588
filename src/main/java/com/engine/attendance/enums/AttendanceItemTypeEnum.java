package com.engine.attendance.enums;

/**
 * 考勤项目类型（uf_jcl_kq_kqxm.xmlx）
 */
public enum AttendanceItemTypeEnum {
    LATE("1"), // 迟到
    MISSE_CARD("3"), // 漏卡
    ALLOWANCE("7"), // 津贴
    WORK_OVERTIME("8"), // 加班
    LEAVE_EARLY("2"), // 早退
    ABSENTEEISM("4"); // 旷工

    private final String key;

    AttendanceItemTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
