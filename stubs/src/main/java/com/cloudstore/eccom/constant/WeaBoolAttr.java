package com.cloudstore.eccom.constant;

/**
 * 泛微 OA 主机表格组件布尔属性的替身。
 */
public enum WeaBoolAttr {
    TRUE, FALSE
}
