package com.api.browser.util;

/**
 * 泛微 OA 主机浏览框框架常量的替身。
 */
public class BrowserConstant {

    public static final String BROWSER_RESULT_CONDITIONS = "conditions";
    public static final String BROWSER_MULT_DEST_SELECTIDS = "selectids";
    public static final String BROWSER_RESULT_COLUMN = "columns";
    public static final String BROWSER_RESULT_DATA = "datas";
    public static final String BROWSER_RESULT_TYPE = "type";
}
