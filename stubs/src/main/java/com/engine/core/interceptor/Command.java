package com.engine.core.interceptor;

/**
 * 泛微 OA 主机命令接口的替身。
 */
public interface Command<T> {

    T execute(CommandContext commandContext);
}
