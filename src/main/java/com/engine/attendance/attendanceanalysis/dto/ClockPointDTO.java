package com.engine.attendance.attendanceanalysis.dto;

import com.engine.attendance.enums.ClockPointEnum;

import java.util.Map;

/**
 * 打卡点：排班中需要打卡的时间点及匹配到的打卡（按对象本身比较，不按字段值）
 */
public class ClockPointDTO {

    /** 打卡点时间 yyyy-MM-dd HH:mm */
    private String classTime;
    /** 弹性调整后的打卡点时间 */
    private String elasticTime;
    /** 上班点或下班点 */
    private ClockPointEnum pointType;
    /** 打卡相对打卡点的位置：之前、之后、相等、无打卡 */
    private ClockPointEnum timeType;
    /** 是否记录 */
    private boolean record;
    /** 班段类型 bdlx */
    private String classSegmentType;
    /** 匹配到的打卡（signdate、signtime），无打卡为 null */
    private Map<String, Object> clockTime;

    public static Builder builder() {
        return new Builder();
    }

    public String getClassTime() {
        return classTime;
    }

    public void setClassTime(String classTime) {
        this.classTime = classTime;
    }

    public String getElasticTime() {
        return elasticTime;
    }

    public void setElasticTime(String elasticTime) {
        this.elasticTime = elasticTime;
    }

    public ClockPointEnum getPointType() {
        return pointType;
    }

    public void setPointType(ClockPointEnum pointType) {
        this.pointType = pointType;
    }

    public ClockPointEnum getTimeType() {
        return timeType;
    }

    public void setTimeType(ClockPointEnum timeType) {
        this.timeType = timeType;
    }

    public boolean isRecord() {
        return record;
    }

    public String getClassSegmentType() {
        return classSegmentType;
    }

    public Map<String, Object> getClockTime() {
        return clockTime;
    }

    public void setClockTime(Map<String, Object> clockTime) {
        this.clockTime = clockTime;
    }

    @Override
    public String toString() {
        return "ClockPointDTO{classTime=" + classTime + ", elasticTime=" + elasticTime + ", pointType=" + pointType + ", timeType=" + timeType
                + ", record=" + record + ", classSegmentType=" + classSegmentType + ", clockTime=" + clockTime + "}";
    }

    public static class Builder {
        private final ClockPointDTO dto = new ClockPointDTO();

        public Builder classTime(String classTime) {
            dto.classTime = classTime;
            return this;
        }

        public Builder pointType(ClockPointEnum pointType) {
            dto.pointType = pointType;
            return this;
        }

        public Builder timeType(ClockPointEnum timeType) {
            dto.timeType = timeType;
            return this;
        }

        public Builder record(boolean record) {
            dto.record = record;
            return this;
        }

        public Builder classSegmentType(String classSegmentType) {
            dto.classSegmentType = classSegmentType;
            return this;
        }

        public Builder clockTime(Map<String, Object> clockTime) {
            dto.clockTime = clockTime;
            return this;
        }

        public ClockPointDTO build() {
            return dto;
        }
    }
}
