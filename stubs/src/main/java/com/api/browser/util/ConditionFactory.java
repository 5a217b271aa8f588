package com.api.browser.util;

import com.api.browser.bean.SearchConditionItem;
import weaver.hrm.User;
import weaver.systeminfo.SystemEnv;

/**
 * 泛微 OA 主机浏览框框架搜索条件工厂的替身：标签按用户语言取文本。
 */
public class ConditionFactory {

    private final User user;

    public ConditionFactory(User user) {
        this.user = user;
    }

    public SearchConditionItem createCondition(ConditionType type, int labelId, String domkey, boolean isQuickSearch) {
        String label = SystemEnv.getHtmlLabelName(labelId, user == null ? 7 : user.getLanguage());
        return new SearchConditionItem(type, label, new String[]{domkey}, isQuickSearch);
    }
}
