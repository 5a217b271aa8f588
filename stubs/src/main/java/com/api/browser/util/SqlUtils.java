package com.api.browser.util;

/**
 * 泛微 OA 主机浏览框框架 SqlUtils 的替身。
 */
public class SqlUtils {

    /** 条件中没有 where 时，把第一个 and 换成 where */
    public static String replaceFirstAnd(String sqlWhere) {
        if (sqlWhere == null || sqlWhere.trim().isEmpty()) {
            return "";
        }
        if (sqlWhere.toLowerCase().contains("where")) {
            return sqlWhere;
        }
        return sqlWhere.replaceFirst("(?i)\\band\\b", "where");
    }
}
