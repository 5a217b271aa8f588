package com.engine.attendance.enums;

/**
 * 尾数处理（uf_jcl_kq_jqed.wscl）
 */
public enum RemainderHandleEnum {
    ROUND_UP_FOUR("0"), // 保留四位小数
    ROUND_UP_TWO("1"), // 保留两位小数
    DOWN_ZERO_POINT_FIVE("2"), // 向下取0.5的倍数
    UP_ZERO_POINT_FIVE("3"), // 向上取0.5的倍数
    ROUND_DOWN("4"), // 向下取整
    ROUND_UP("5"); // 向上取整

    private final String key;

    RemainderHandleEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
