package com.api.browser.bean;

import com.api.browser.util.BoolAttr;

/**
 * 泛微 OA 主机浏览框框架列表表头的替身。
 */
public class ListHeadBean {

    private final String dataIndex;
    private String title = "";
    private BoolAttr hide = BoolAttr.FALSE;
    private int showType;
    private BoolAttr isInputCol = BoolAttr.FALSE;

    public ListHeadBean(String dataIndex, BoolAttr hide) {
        this.dataIndex = dataIndex;
        this.hide = hide;
    }

    public ListHeadBean(String dataIndex, String title, int showType, BoolAttr isInputCol) {
        this.dataIndex = dataIndex;
        this.title = title;
        this.showType = showType;
        this.isInputCol = isInputCol;
    }

    public String getDataIndex() {
        return dataIndex;
    }

    public String getTitle() {
        return title;
    }

    public BoolAttr getHide() {
        return hide;
    }

    public int getShowType() {
        return showType;
    }

    public BoolAttr getIsInputCol() {
        return isInputCol;
    }
}
