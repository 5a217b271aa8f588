package com.engine.core.impl;

import com.engine.core.interceptor.CommandExecutor;
import weaver.hrm.User;

/**
 * 泛微 OA 主机服务基类的替身：持有当前用户和命令执行器。
 */
public class Service {

    protected User user;
    protected CommandExecutor commandExecutor = new CommandExecutor();

    public void setUser(User user) {
        this.user = user;
    }
}
