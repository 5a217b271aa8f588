package com.cloudstore.eccom.pc.table;

/**
 * 泛微 OA 主机表格组件选择类型的替身。
 */
public enum WeaTableType {
    NONE, CHECKBOX, RADIO
}
