package com.engine.attendance.enums;

/**
 * 班段类型（uf_jcl_kq_bcxx_dt1.bdlx），请假、出差只在分析时使用
 */
public enum ClassSegmentTypeEnum {
    WORK_TIME("0"), // 工作时段
    REST_AND_DINE("1"), // 休息和就餐
    REST_PERIOD("2"), // 休息时段
    DINING_PERIOD("3"), // 就餐时段
    EARLY_OVERTIME("4"), // 班前延时加班
    EXTENDED_OVERTIME("5"), // 班后延时加班
    OVERTIME_PLAN("6"), // 加班计划
    OVERTIME_IN_CLASS("7"), // 班中加班
    ASK_FOR_LEAVE("8"), // 请假
    EVECTION("9"); // 出差

    private final String key;

    ClassSegmentTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
