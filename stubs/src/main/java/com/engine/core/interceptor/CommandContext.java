package com.engine.core.interceptor;

/**
 * 泛微 OA 主机命令上下文的替身。
 */
public class CommandContext {
}
