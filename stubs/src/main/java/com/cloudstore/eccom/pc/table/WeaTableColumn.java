package com.cloudstore.eccom.pc.table;

import com.cloudstore.eccom.constant.WeaBoolAttr;

/**
 * 泛微 OA 主机表格组件列定义的替身。
 */
public class WeaTableColumn {

    private String width = "";
    private String text = "";
    private final String column;
    private WeaBoolAttr display = WeaBoolAttr.TRUE;

    public WeaTableColumn(String column) {
        this.column = column;
    }

    public WeaTableColumn(String width, String text, String column) {
        this.width = width;
        this.text = text;
        this.column = column;
    }

    public WeaTableColumn setDisplay(WeaBoolAttr display) {
        this.display = display;
        return this;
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

    public WeaBoolAttr getDisplay() {
        return display;
    }
}
