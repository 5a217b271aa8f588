package com.api.browser.bean;

import com.api.browser.util.ConditionType;

/**
 * 泛微 OA 主机浏览框框架搜索条件项的替身。
 */
public class SearchConditionItem {

    private final ConditionType conditionType;
    private final String label;
    private final String[] domkey;
    private final boolean isQuickSearch;

    public SearchConditionItem(ConditionType conditionType, String label, String[] domkey, boolean isQuickSearch) {
        this.conditionType = conditionType;
        this.label = label;
        this.domkey = domkey;
        this.isQuickSearch = isQuickSearch;
    }

    public ConditionType getConditionType() {
        return conditionType;
    }

    public String getLabel() {
        return label;
    }

    public String[] getDomkey() {
        return domkey;
    }

    public boolean getIsQuickSearch() {
        return isQuickSearch;
    }
}
