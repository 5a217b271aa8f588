package com.api.browser.util;

/**
 * 泛微 OA 主机浏览框框架搜索条件类型的替身。
 */
public enum ConditionType {
    INPUT
}
