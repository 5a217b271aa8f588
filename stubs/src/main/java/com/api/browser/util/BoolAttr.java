package com.api.browser.util;

/**
 * 泛微 OA 主机浏览框框架布尔属性的替身。
 */
public enum BoolAttr {
    TRUE, FALSE
}
