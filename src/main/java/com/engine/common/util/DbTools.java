package com.engine.common.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import weaver.conn.RecordSet;

import java.util.List;
import java.util.Map;

/**
 * 数据库工具：查询结果每行一个可修改的 Map，键为小写列名，值为字符串（NULL 为 ""）
 */
public class DbTools {

    private static final Logger log = LoggerFactory.getLogger(DbTools.class);

    /**
     * 查询全部行
     */
    public static List<Map<String, Object>> getSqlToList(String sql, Object... params) {
        List<Map<String, Object>> result = Lists.newArrayList();
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql, params);
        String[] columns = rs.getColumnName();
        while (rs.next()) {
            Map<String, Object> row = Maps.newHashMap();
            for (String column : columns) {
                row.put(column.toLowerCase(), rs.getString(column));
            }
            result.add(row);
        }
        return result;
    }

    /**
     * 查询全部行，列名统一转为小写
     */
    public static List<Map<String, Object>> getSqlToListKeySmallLetter(String sql, Object... params) {
        return getSqlToList(sql, params);
    }

    /**
     * 查询第一行，没有数据时返回空 Map
     */
    public static Map<String, Object> getSqlToMap(String sql, Object... params) {
        List<Map<String, Object>> list = getSqlToList(sql, params);
        return list.isEmpty() ? Maps.newHashMap() : list.get(0);
    }

    /**
     * 执行增删改及 DDL 语句，出错时返回 false
     */
    public static boolean update(String sql, Object... params) {
        return update(new RecordSet(), sql, params);
    }

    /**
     * 在指定的 RecordSet 上执行增删改语句，出错时返回 false
     */
    public static boolean update(RecordSet rs, String sql, Object... params) {
        try {
            return rs.executeUpdate(sql, params);
        } catch (RuntimeException e) {
            log.error("update error, sql : [{}]", sql, e);
            return false;
        }
    }
}
