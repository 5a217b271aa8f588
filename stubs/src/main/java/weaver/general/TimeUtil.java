package weaver.general;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

/**
 * 泛微 OA 主机 weaver.general.TimeUtil 的替身：只含本模块调用的方法。
 */
public class TimeUtil {

    public static String getCurrentDateString() {
        return LocalDate.now().toString();
    }

    /**
     * 日期范围选项的起止日期：1 今天，2 本周，3 本月，4 本季，5 本年，7 上月，8 上年，其余为 ""
     *
     * @param startOrEnd "0" 开始日期，"1" 结束日期
     */
    public static String getDateByOption(String type, String startOrEnd) {
        LocalDate today = LocalDate.now();
        LocalDate start;
        LocalDate end;
        switch (Util.null2String(type)) {
            case "1":
                start = end = today;
                break;
            case "2":
                start = today.with(DayOfWeek.MONDAY);
                end = today.with(DayOfWeek.SUNDAY);
                break;
            case "3":
                start = today.withDayOfMonth(1);
                end = today.with(TemporalAdjusters.lastDayOfMonth());
                break;
            case "4":
                start = today.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
                end = start.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth());
                break;
            case "5":
                start = today.withDayOfYear(1);
                end = today.with(TemporalAdjusters.lastDayOfYear());
                break;
            case "7":
                start = today.minusMonths(1).withDayOfMonth(1);
                end = start.with(TemporalAdjusters.lastDayOfMonth());
                break;
            case "8":
                start = today.minusYears(1).withDayOfYear(1);
                end = start.with(TemporalAdjusters.lastDayOfYear());
                break;
            default:
                return "";
        }
        return ("1".equals(startOrEnd) ? end : start).toString();
    }

    /** 星期几：0 星期日，1-6 星期一至星期六；日期后可带时间 */
    public static int getDayOfWeek(String date) {
        return LocalDate.parse(date.trim().substring(0, 10)).getDayOfWeek().getValue() % 7;
    }
}
