package com.engine.common.util;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;

/**
 * 农历日期（由 cn.6tail:lunar 换算）
 */
public class LunarCalendar {

    private final Lunar lunar;

    public LunarCalendar(Calendar solarDate) {
        this.lunar = Solar.fromCalendar(solarDate).getLunar();
    }

    /**
     * 传统写法的农历日期，如 正月初一、腊月廿九
     */
    public String traditionLunarDay() {
        return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }

    /** 农历年 */
    public int getYear() {
        return lunar.getYear();
    }

    /** 农历月，闰月为负数 */
    public int getMonth() {
        return lunar.getMonth();
    }

    /** 农历日 */
    public int getDay() {
        return lunar.getDay();
    }

    /**
     * 农历某年某月的天数（29 或 30）
     */
    public static int monthDays(int lunarYear, int lunarMonth) {
        return LunarYear.fromYear(lunarYear).getMonth(lunarMonth).getDayCount();
    }
}
