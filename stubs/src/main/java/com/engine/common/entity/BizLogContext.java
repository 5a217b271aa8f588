package com.engine.common.entity;

/**
 * 泛微 OA 主机业务日志上下文的替身。
 */
public class BizLogContext {
}
