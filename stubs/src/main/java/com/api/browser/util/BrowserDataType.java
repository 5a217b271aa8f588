package com.api.browser.util;

/**
 * 泛微 OA 主机浏览框框架数据类型的替身。
 */
public enum BrowserDataType {
    LIST_SPLIT_DATA(1), LIST_ALL_DATA(2);

    private final int typeid;

    BrowserDataType(int typeid) {
        this.typeid = typeid;
    }

    public int getTypeid() {
        return typeid;
    }
}
