package com.engine.common.exception;

/**
 * 考勤业务异常，信息直接展示给用户
 */
public class AttendanceRunTimeException extends RuntimeException {

    public AttendanceRunTimeException(String message) {
        super(message);
    }
}
