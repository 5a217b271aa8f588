package com.cloudstore.eccom.pc.table;

import weaver.conn.RecordSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 泛微 OA 主机表格组件 WeaTable 的替身：主机把表格定义存入会话、由前端分页取数；这里直接执行
 * select &lt;backfields&gt; from &lt;sqlform&gt; where &lt;sqlwhere&gt;（sqlform、sqlwhere 可自带 from、where），
 * 返回按列名取值的全部行、列定义和表格类型。
 */
public class WeaTable {

    private String pageID = "";
    private String pageUID = "";
    private String pagesize = "";
    private String backfields = "";
    private String sqlform = "";
    private String sqlwhere = "";
    private String sqlprimarykey = "";
    private WeaTableType tableType = WeaTableType.NONE;
    private final List<WeaTableColumn> columns = new ArrayList<>();

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }

    public void setPageUID(String pageUID) {
        this.pageUID = pageUID;
    }

    public void setPagesize(String pagesize) {
        this.pagesize = pagesize;
    }

    public void setBackfields(String backfields) {
        this.backfields = backfields;
    }

    public void setSqlform(String sqlform) {
        this.sqlform = sqlform;
    }

    public void setSqlwhere(String sqlwhere) {
        this.sqlwhere = sqlwhere;
    }

    public void setSqlprimarykey(String sqlprimarykey) {
        this.sqlprimarykey = sqlprimarykey;
    }

    public void setTableType(WeaTableType tableType) {
        this.tableType = tableType;
    }

    public List<WeaTableColumn> getColumns() {
        return columns;
    }

    public Map<String, Object> makeDataResult() {
        String sql = "select " + backfields + withKeyword("from", sqlform) + withKeyword("where", sqlwhere);
        List<Map<String, Object>> datas = new ArrayList<>();
        RecordSet rs = new RecordSet();
        rs.executeQuery(sql);
        while (rs.next()) {
            Map<String, Object> row = new HashMap<>();
            for (WeaTableColumn column : columns) {
                row.put(column.getColumn(), rs.getString(column.getColumn()));
            }
            datas.add(row);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("datas", datas);
        result.put("columns", columns);
        result.put("tableType", tableType);
        return result;
    }

    private static String withKeyword(String keyword, String text) {
        return text.trim().isEmpty() || text.trim().toLowerCase().startsWith(keyword) ? " " + text : " " + keyword + " " + text;
    }
}
