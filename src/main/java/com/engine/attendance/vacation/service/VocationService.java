/*
 * Declares two map-driven operations: generating vacation grants and handling overdue vacation.
 */
package com.engine.attendance.vacation.service;

import java.util.Map;

/**
 * 生成休假
 */
public interface VocationService {

    void generateVocation(Map<String, Object> param);

    void handleOverdueVocation(Map<String, Object> param);

}
