package com.engine.common.biz;

import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.Command;
import weaver.hrm.User;

import java.util.Map;

/**
 * 泛微 OA 主机命令基类的替身。
 */
public abstract class AbstractCommonCommand<T> implements Command<T> {

    protected User user;
    protected Map<String, Object> params;

    public abstract BizLogContext getLogContext();
}
