package com.engine.common.util;

import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * 二十四节气（由 cn.6tail:lunar 换算）
 */
public class SolarTermsUtil {

    private final String solarTerm;

    public SolarTermsUtil(Calendar solarDate) {
        this.solarTerm = Solar.fromCalendar(solarDate).getLunar().getJieQi();
    }

    /**
     * 当天的节气名称，不是节气时为 ""
     */
    public String getSolartermsMsg() {
        return solarTerm;
    }
}
