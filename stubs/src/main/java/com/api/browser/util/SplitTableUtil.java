package com.api.browser.util;

import com.api.browser.bean.SplitTableBean;
import com.api.browser.bean.SplitTableColBean;
import weaver.conn.RecordSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 泛微 OA 主机浏览框框架 SplitTableUtil 的替身：主机把列表定义存入会话、由前端分页取数；这里直接执行列表的 SQL，
 * 返回按列名取值的全部行、列定义和列表类型。
 */
public class SplitTableUtil {

    public static Map<String, Object> makeListDataResult(SplitTableBean tableBean) {
        List<Map<String, Object>> datas = new ArrayList<>();
        RecordSet rs = new RecordSet();
        rs.executeQuery(tableBean.getSql());
        while (rs.next()) {
            Map<String, Object> row = new HashMap<>();
            for (SplitTableColBean col : tableBean.getCols()) {
                row.put(col.getColumn(), rs.getString(col.getColumn()));
            }
            datas.add(row);
        }
        Map<String, Object> result = new HashMap<>();
        result.put(BrowserConstant.BROWSER_RESULT_TYPE, BrowserDataType.LIST_SPLIT_DATA.getTypeid());
        result.put(BrowserConstant.BROWSER_RESULT_COLUMN, tableBean.getCols());
        result.put(BrowserConstant.BROWSER_RESULT_DATA, datas);
        return result;
    }
}
