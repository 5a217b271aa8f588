package com.engine.common.util;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日期工具类
 */
public class DateUtil {

    /** 日期格式 */
    public static final String yyyyMMdd = "yyyy-MM-dd";
    /** 年月格式 */
    public static final String yyyyMM = "yyyy-MM";
    /** 年格式 */
    public static final String yyyy = "yyyy";

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_MINUTE = "yyyy-MM-dd HH:mm";

    private DateUtil() {
    }

    /** 解析 yyyy-MM / yyyy-MM-dd / yyyy-MM-dd H:mm / yyyy-MM-dd HH:mm:ss，只有日期时取当天0点 */
    public static LocalDateTime getTime(String s) {
        String[] p = s.trim().split("\\s+");
        String[] d = p[0].split("-");
        String[] t = p.length > 1 ? p[1].split(":") : new String[0];
        if (p.length > 2 || d.length < 2 || d.length > 3 || t.length == 1 || t.length > 3) {
            throw new DateTimeException("无法解析的日期: " + s);
        }
        try {
            LocalDate date = LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), d.length > 2 ? Integer.parseInt(d[2]) : 1);
            return t.length == 0 ? date.atStartOfDay() : date.atTime(Integer.parseInt(t[0]), Integer.parseInt(t[1]),
                    t.length > 2 ? Integer.parseInt(t[2].split("\\.")[0]) : 0);
        } catch (NumberFormatException e) {
            throw new DateTimeException("无法解析的日期: " + s, e);
        }
    }

    /** 当前日期 yyyy-MM-dd */
    public static String getCurrentDate() {
        return format(LocalDate.now(), yyyyMMdd);
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getCurrentTime() {
        return format(LocalDateTime.now(), DATE_TIME);
    }

    /** 按格式返回当前时间 */
    public static String getCurrentTime(String pattern) {
        return format(LocalDateTime.now(), pattern);
    }

    /** 当前日期减n天 */
    public static String getCurrentDateMinusDay(int n) {
        return format(LocalDate.now().minusDays(n), yyyyMMdd);
    }

    /** 日期减n天 */
    public static String beforeDay(String date, long n) {
        return format(toDate(date).minusDays(n), yyyyMMdd);
    }

    /** 日期加n天 */
    public static String AfterDay(String date, long n) {
        return format(toDate(date).plusDays(n), yyyyMMdd);
    }

    /** 时间减m分钟，返回 yyyy-MM-dd HH:mm */
    public static String beforeMinutes(String dateTime, long m) {
        return format(getTime(dateTime).minusMinutes(m), DATE_MINUTE);
    }

    /** 时间加m分钟，返回 yyyy-MM-dd HH:mm */
    public static String AfterMinutes(String dateTime, long m) {
        return format(getTime(dateTime).plusMinutes(m), DATE_MINUTE);
    }

    /** 两个时间相差的分钟数（b - a） */
    public static int getBetWeenMinutes(String a, String b) {
        return (int) ChronoUnit.MINUTES.between(getTime(a), getTime(b));
    }

    /** 两个日期相差的天数（b - a） */
    public static int getBetWeenDays(String a, String b) {
        return (int) ChronoUnit.DAYS.between(toDate(a), toDate(b));
    }

    /** 两个日期相差的整月数（to - from） */
    public static int getBetWeenMonths(String from, String to) {
        return (int) ChronoUnit.MONTHS.between(toDate(from), toDate(to));
    }

    /** 日期加n月，按格式返回 */
    public static String nextMonth(String date, int n, String pattern) {
        return format(toDate(date).plusMonths(n), pattern);
    }

    /** 日期加n年，按格式返回 */
    public static String nextYear(String date, int n, String pattern) {
        return format(toDate(date).plusYears(n), pattern);
    }

    /** 日期减n年，按格式返回 */
    public static String beforeYear(String date, int n, String pattern) {
        return format(toDate(date).minusYears(n), pattern);
    }

    /** 日期减n月 */
    public static String beforeMonth(String date, int n) {
        return format(toDate(date).minusMonths(n), yyyyMMdd);
    }

    /** 上个月的同一天，按格式返回 */
    public static String lastMonth(String date, String pattern) {
        return format(toDate(date).minusMonths(1), pattern);
    }

    /** 上个月 yyyy-MM */
    public static String lastMonth(String date) {
        return lastMonth(date, yyyyMM);
    }

    /** 日期所在季度的最后一天 */
    public static String getCurrentQuarter(String date) {
        LocalDate d = toDate(date);
        return format(YearMonth.of(d.getYear(), (d.getMonthValue() + 2) / 3 * 3).atEndOfMonth(), yyyyMMdd);
    }

    /** 日期所在半年的最后一天 */
    public static String getCurrentHalfYear(String date) {
        LocalDate d = toDate(date);
        return format(YearMonth.of(d.getYear(), d.getMonthValue() <= 6 ? 6 : 12).atEndOfMonth(), yyyyMMdd);
    }

    /** 年月（yyyy-MM 或 yyyy-MM-dd）所在月份中日历字段的最大值，field=5(Calendar.DATE)即该月天数 */
    public static int getDays(String yearMonthOrDate, int calendarField) {
        LocalDate d = toDate(yearMonthOrDate);
        Calendar cal = new GregorianCalendar(d.getYear(), d.getMonthValue() - 1, 1);
        return cal.getActualMaximum(calendarField);
    }

    private static LocalDate toDate(String s) {
        return getTime(s).toLocalDate();
    }

    private static String format(TemporalAccessor t, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(t);
    }
}
