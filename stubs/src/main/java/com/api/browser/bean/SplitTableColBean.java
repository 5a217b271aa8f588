package com.api.browser.bean;

import com.api.browser.util.BoolAttr;

/**
 * 泛微 OA 主机浏览框框架分页列表列的替身。
 */
public class SplitTableColBean {

    private String hide = "false";
    private String width = "";
    private String text = "";
    private final String column;
    private String orderkey = "";
    private BoolAttr isInputCol = BoolAttr.FALSE;
    private int showType;

    public SplitTableColBean(String hide, String column) {
        this.hide = hide;
        this.column = column;
    }

    public SplitTableColBean(String width, String text, String column, String orderkey) {
        this.width = width;
        this.text = text;
        this.column = column;
        this.orderkey = orderkey;
    }

    public SplitTableColBean setIsInputCol(BoolAttr isInputCol) {
        this.isInputCol = isInputCol;
        return this;
    }

    public SplitTableColBean setShowType(int showType) {
        this.showType = showType;
        return this;
    }

    public String getHide() {
        return hide;
    }

    public String getWidth() {
        return width;
    }

    public String getText() {
        return text;
    }

    public String getColumn() {
        return column;
    }

    public String getOrderkey() {
        return orderkey;
    }

    public BoolAttr getIsInputCol() {
        return isInputCol;
    }

    public int getShowType() {
        return showType;
    }
}
