package com.api.browser.bean;

import java.util.List;

/**
 * 泛微 OA 主机浏览框框架分页列表定义的替身。
 */
public class SplitTableBean {

    private final String backfields;
    private final String sqlform;
    private final String sqlwhere;
    private final String sqlorderby;
    private final String sqlprimarykey;
    private final String sqlsortway;
    private final List<SplitTableColBean> cols;

    public SplitTableBean(String backfields, String sqlform, String sqlwhere, String sqlorderby, String sqlprimarykey, String sqlsortway, List<SplitTableColBean> cols) {
        this.backfields = backfields;
        this.sqlform = sqlform;
        this.sqlwhere = sqlwhere;
        this.sqlorderby = sqlorderby;
        this.sqlprimarykey = sqlprimarykey;
        this.sqlsortway = sqlsortway;
        this.cols = cols;
    }

    public String getSql() {
        return "select " + backfields + " from " + sqlform + " " + sqlwhere + " order by " + sqlorderby + " " + sqlsortway;
    }

    public List<SplitTableColBean> getCols() {
        return cols;
    }

    @Override
    public String toString() {
        return getSql() + " (primary key " + sqlprimarykey + ")";
    }
}
