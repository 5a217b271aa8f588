package com.api.browser.service;

import weaver.general.BaseBean;
import weaver.hrm.User;

import java.util.Map;

/**
 * 泛微 OA 主机浏览框框架 BrowserService 的替身：主机先设置当前用户，再调用这些方法。
 */
public abstract class BrowserService extends BaseBean {

    protected User user;

    public void setUser(User user) {
        this.user = user;
    }

    public abstract Map<String, Object> getBrowserData(Map<String, Object> params) throws Exception;

    public abstract Map<String, Object> getBrowserConditionInfo(Map<String, Object> params) throws Exception;

    public abstract Map<String, Object> getMultBrowserDestData(Map<String, Object> params) throws Exception;
}
