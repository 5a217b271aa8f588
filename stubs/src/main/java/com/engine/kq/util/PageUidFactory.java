package com.engine.kq.util;

/**
 * 泛微 OA 主机考勤页面标识工厂 PageUidFactory 的替身：每个页面一个固定的标识。
 */
public class PageUidFactory {

    public static String getHrmPageUid(String pageKey) {
        return "hrm_" + pageKey;
    }
}
