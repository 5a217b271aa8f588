/*
 * Static helpers used while granting vacation. They adjust a start date to a month boundary and
 * pick the first matching vacation config row by one of five modes. They prorate entitled days
 * with a chosen rounding rule and build a ledger parameter map whose sxrq and jzrq window depends
 * on the period unit. That map also gets an optional delayed expiry. ifexist looks up a ledger row
 * by lyid, ygid, jqid, sxrq and jzrq, and updateHolidayBalance uses that lookup's rows to update
 * the first one or insert a new one. Dates are handled as strings split on "-" for year, month and
 * day, and on " " to drop a time part.
 */
package com.engine.attendance.vacation.util;

import com.engine.attendance.enums.AdjustStartingTimeEnum;
import com.engine.attendance.enums.BalanceHandleEnum;
import com.engine.attendance.enums.DelayTypeEnum;
import com.engine.attendance.enums.RemainderHandleEnum;
import com.engine.attendance.enums.StartingUnitEnum;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.TimeUtil;
import weaver.general.Util;

public class VocationCommonUtil {

    private static final Logger log = LoggerFactory.getLogger(VocationCommonUtil.class);

    /**
     * 根据调整起调时间获取调整后的起调时间
     *
     * @param qsrq 起算日期
     * @param dzqsrq 调整起算日期
     * @param fgrq 分割日期
     * @return 调整后的起算日期
     */
    public static String getAfterAdjustTime(String qsrq, String dzqsrq, String fgrq) {

        //下个月
        if (AdjustStartingTimeEnum.NEXT_MONTH.getKey().equals(dzqsrq)) {
            // NEXT_MONTH keeps only the year and month of the following month, so any day in month
            // 5 becomes month 6, day 01.
            String nextMonth = DateUtil.nextMonth(qsrq, 1, DateUtil.yyyyMMdd);
            qsrq = nextMonth.split("-")[0]+ "-" + nextMonth.split("-")[1] + "-01";
        //按分割日期
        } else if (AdjustStartingTimeEnum.BY_SEGMENT_TIME.getKey().equals(dzqsrq)) {
            // Pads a one-digit fgrq so divideDate has a two-digit day, for example "5" becomes
            // "05".
            if (fgrq.length() == 1) {
                fgrq = "0" + fgrq;
            }
            String divideDate = qsrq.split("-")[0] + "-" + qsrq.split("-")[1] + "-" + fgrq;
            // The split day itself counts as late. With fgrq 15, days 15 and 20 roll to the 1st of
            // next month, and day 10 goes to the 1st of the same month.
            if (DateUtil.getTime(qsrq).compareTo(DateUtil.getTime(divideDate)) >= 0) {
                String nextMonth = DateUtil.nextMonth(qsrq, 1, DateUtil.yyyyMMdd);
                qsrq = nextMonth.split("-")[0]+ "-" + nextMonth.split("-")[1] + "-01";
            } else {
                qsrq = qsrq.split("-")[0]+ "-" + qsrq.split("-")[1] + "-01";
            }
        //本月
        } else if (AdjustStartingTimeEnum.NOW_MONTH.getKey().equals(dzqsrq)) {
            qsrq = qsrq.split("-")[0]+ "-" + qsrq.split("-")[1] + "-01";
        }

        // An unrecognised dzqsrq leaves qsrq unchanged.
        log.info("getAfterAdjustTime qsrq : [{}]", qsrq);
        return qsrq;
    }

    /**
     *  获取休假明细
     *
     * @param vocationList 休假配置明细
     * @param durationYJ 工龄区间比较用的时长
     * @param yjzd 月基准值
     * @param userId 人员id
     * @return 第一条匹配的配置，没有匹配时返回空map
     */
    public static Map<String, Object> getVocationMap(List<Map<String, Object>> vocationList, int durationYJ, String yjzd, String userId) {
        // The mode is read from the first row only and applies to the whole list, so the list must
        // not be empty or get(0) throws.
        String edyj = Util.null2String(vocationList.get(0).get("edyj"));
        List<Map<String, Object>> resultList = Lists.newArrayList();
        /**
         * 休假方式
         * 0：按工龄区间
         * 1：月基准值
         * 2：按工龄区间以及月基准值
         * 3：自由组合
         * 4：自由组合并满足工龄区间
         */
        if (edyj.equals("0")) {
            // 按工龄区间,查询符合工龄条件的休假方案
            resultList = vocationList.stream().filter(e -> {
                // Mode 0 treats a blank bound as 0, and both bounds are inclusive. With jgsc0 1
                // and jgsc1 5, a durationYJ of 5 matches and 6 does not.
                double jgsc0 = Util.null2String(e.get("jgsc0")).equals("") ? 0 : Double.valueOf(Util.null2String(e.get("jgsc0")));
                double jgsc1 = Util.null2String(e.get("jgsc1")).equals("") ? 0 : Double.valueOf(Util.null2String(e.get("jgsc1")));
                if (durationYJ >= jgsc0 && durationYJ <= jgsc1) {
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
        } else if (edyj.equals("1")) {
            // 按月基准值，查出工龄配置月跟当前月基准相等的配置
            if (!"".equals(yjzd)) {
                // A blank yjzd matches nothing here. Both sides are truncated to int, so an xxz of
                // "12.7" equals a yjzd of "12".
                resultList = vocationList
                        .stream()
                        .filter(e -> {
                            int xxz = Double.valueOf(Util.null2String(e.get("xxz"))).intValue();
                            if (xxz == Double.valueOf(yjzd).intValue()) {
                                return true;
                            }
                            return false;
                        }).collect(Collectors.toList());
            }
        } else if (edyj.equals("2")) {
            // 按照工龄和月基准值，查出工龄配置月跟当前月基准相等的配置并且满足工龄区间的配置
            resultList = vocationList
                    .stream()
                    .filter(e -> {
                        // Unlike mode 0, the bounds here must be numeric text, since
                        // Double.valueOf throws on a blank string.
                        double jgsc0 = Double.valueOf(Util.null2String(e.get("jgsc0")));
                        double jgsc1 = Double.valueOf(Util.null2String(e.get("jgsc1")));
                        int xxz = Double.valueOf(Util.null2String(e.get("xxz")).toString()).intValue();
                        if (!"".equals(yjzd) && xxz == Double.valueOf(yjzd).intValue() && durationYJ >= jgsc0 && durationYJ <= jgsc1) {
                            return true;
                        }
                        return false;
                    }).collect(Collectors.toList());
        } else if (edyj.equals("3")) {
            // 自由组合
            resultList = vocationList
                    .stream()
                    .filter(e -> {
                        // Modes 3 and 4 need zyzValue to be a List of user ids; the match is plain
                        // list membership.
                        List<String> zyzValue = (List<String>) e.get("zyzValue");
                        return zyzValue.contains(userId);
                    }).collect(Collectors.toList());
        } else if (edyj.equals("4")) {
            //自由组合并满足工龄区间
            resultList = vocationList.stream().filter(e -> {
                // Mode 4 needs both the inclusive range check and the membership check to pass.
                List<String> zyzValue = (List<String>) e.get("zyzValue");
                double jgsc0 = Double.valueOf(Util.null2String(e.get("jgsc0")));
                double jgsc1 = Double.valueOf(Util.null2String(e.get("jgsc1")));
                if (durationYJ >= jgsc0 && durationYJ <= jgsc1 && zyzValue.contains(userId)) {
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
        }

        // With several matches, the first in list order wins; an unknown mode or no match gives a
        // new empty mutable map.
        if (resultList.size() > 0) {
            return resultList.get(0);
        } else {
            return new HashMap<>();
        }
    }


    /**
     * Computes day × ratedRestTime ÷ yearDay and rounds it by wscl. For day 100, yearDay 365 and
     * rated 5, the raw value is 1.369863…, which gives 1.3699, 1.37, 1.0, 1.5, 1 or 2 under the
     * six rules in order. An unmatched wscl returns 0, and a yearDay of 0 makes BigDecimal.divide
     * throw ArithmeticException.
     */
    public static double computeRestDays(int day, int yearDay, double ratedRestTime, String wscl) {
        BigDecimal dayBig = new BigDecimal(day);
        BigDecimal yearDayBig = new BigDecimal(yearDay);
        BigDecimal ratedRestTimeBig = new BigDecimal(ratedRestTime);

        double result = 0;
        // 保留四位
        if (RemainderHandleEnum.ROUND_UP_FOUR.getKey().equals(wscl)) {
            // Division rounds half up at the stated scale; new BigDecimal(double) keeps the exact
            // binary value of ratedRestTime.
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 4, BigDecimal.ROUND_HALF_UP).doubleValue();
        // 保留两位
        } else if (RemainderHandleEnum.ROUND_UP_TWO.getKey().equals(wscl)) {
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // 剩余零点五向下
        } else if (RemainderHandleEnum.DOWN_ZERO_POINT_FIVE.getKey().equals(wscl)) {
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Rounds to two places first, then floors to a multiple of 0.5, so 1.37 becomes
            // floor(2.74)/2 = 1.0.
            result = Math.floor(result *2)/2;
        // 剩余零点五向上
        } else if (RemainderHandleEnum.UP_ZERO_POINT_FIVE.getKey().equals(wscl)) {
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
            // Same as above but with ceiling, so 1.37 becomes ceil(2.74)/2 = 1.5.
            result = Math.ceil(result *2)/2;
        //向下取整
        } else if (RemainderHandleEnum.ROUND_DOWN.getKey().equals(wscl)) {
            // Scale 0 with ROUND_DOWN drops the fraction, so 1.37 becomes 1; ROUND_UP below turns
            // any fraction into the next whole number, so 1.37 becomes 2.
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 0, BigDecimal.ROUND_DOWN).doubleValue();
        //向上取整
        } else if (RemainderHandleEnum.ROUND_UP.getKey().equals(wscl)) {
            result = dayBig.multiply(ratedRestTimeBig).divide(yearDayBig, 0, BigDecimal.ROUND_UP).doubleValue();
        }
        return result;
    }


    /**
     * 获取休假台账参数
     * @param vocationMap 配置
     * @param userId 人员id
     * @param qsrq 起算日期
     * @param ffsj 发放日期
     * @return 休假台账参数
     */
    public static Map<String, Object> getInsertHoliDayParam(Map<String, Object> vocationMap,
                                                            String userId,
                                                            String qsrq,
                                                            String ffsj) {

        Map<String, Object> param = Maps.newHashMap();
        // edyxq picks the period unit; if it matches no branch, sxrq and jzrq are never set.
        // edyxqsz is parsed through Double and truncated, so "2.0" works, while dqtqffts goes
        // through Integer.valueOf and must be whole-number text.
        String edyxq = Util.null2String(vocationMap.get("edyxq"));
        //额度有效期设置
        int edyxqsz = Double.valueOf(Util.null2String(vocationMap.get("edyxqsz"))).intValue();
        // 提前发放天数
        int dqtqffts = Integer.valueOf(Util.null2String(vocationMap.get("dqtqffts")));
        //期末余额处理方式
        String jywxcl = Util.null2String(vocationMap.get("jywxcl"));
        //延期时长
        String yqsc = Util.null2String(vocationMap.get("yqsc"));
        //发放时间配置
        String ffdtffsj = Util.null2String(vocationMap.get("ffdtffsj"));

        // 用于查询
        param.put("lyid", vocationMap.get("dataid"));
        // lyid, jqid and ygid, together with sxrq and jzrq set below, are exactly the five columns
        // ifexist searches on.
        param.put("jqid", vocationMap.get("jb"));
        param.put("ygid", userId);

        // 体现在台账信息中
        param.put("qsrq", qsrq);
        param.put("ffsj", ffsj);

        // 自然年
        if (edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())) {
            // forWardTime is the year end minus dqtqffts days, plus the ffdtffsj time. Reaching it
            // moves the grant into the next year.
            String nowEndYearTime = ffsj.split("-")[0] + "-12-31";
            String forWardTime = DateUtil.beforeDay(nowEndYearTime, dqtqffts) + " " + ffdtffsj;
            // Every branch uses >=, so an ffsj exactly at forWardTime already counts as the later
            // period.
            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0 ) {
                String nextYear = DateUtil.nextYear(ffsj, 1,  DateUtil.yyyyMMdd);
                // With edyxqsz 2 and ffsj in year Y past the cut-off, sxrq is Y+1-01-01 and jzrq
                // is Y+2-12-31. Before the cut-off, the else branch gives Y-01-01 to Y+1-12-31.
                String jzrq = DateUtil.nextYear(nextYear, edyxqsz - 1,  DateUtil.yyyyMMdd);
                param.put("sxrq", nextYear.split("-")[0] + "-01-01");
                param.put("jzrq", jzrq.split("-")[0] + "-12-31");
            } else {
                // 生效日期为发放年的1月1号，截止日期为发放年12-31再顺延有效期年数
                param.put("sxrq", ffsj.split("-")[0] + "-01-01");
                param.put("jzrq", DateUtil.nextYear(ffsj.split("-")[0] + "-12-31", edyxqsz - 1,  DateUtil.yyyyMMdd));
            }
        // 起算年
        } else if (edyxq.equals(StartingUnitEnum.STARTING_YEAR.getKey())) {
            //发放年份加上起算日期的月日作为本周期开始日期
            String startTime = ffsj.split("-")[0] + "-" + qsrq.split("-")[1] + "-" + qsrq.split("-")[2];
            // startTime is ffsj's year combined with qsrq's month and day. The previous cycle runs
            // from one year before it to the day before it.
            String beforeStartTime = DateUtil.beforeYear(startTime, 1,  DateUtil.yyyyMMdd);
            String beforeEndTime = DateUtil.beforeDay(startTime, 1);
            String endTime = DateUtil.nextYear(beforeEndTime, 1,  DateUtil.yyyyMMdd);
            // The cut-off is dqtqffts days before the day preceding startTime, in ffsj's own year,
            // not in the cycle that contains ffsj.
            String forWardTime = DateUtil.beforeDay(beforeEndTime, dqtqffts) + " " + ffdtffsj;
            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0 ) {
                param.put("sxrq", startTime);
                // Past the cut-off the window is startTime to one day short of a year later,
                // extended by edyxqsz - 1 more years; otherwise it is the previous cycle, extended
                // the same way.
                param.put("jzrq", DateUtil.nextYear(endTime, edyxqsz - 1, DateUtil.yyyyMMdd));
            } else{
                param.put("sxrq", beforeStartTime);
                param.put("jzrq", DateUtil.nextYear(beforeEndTime, edyxqsz - 1, DateUtil.yyyyMMdd));
            }

        // 自然月
        } else if (edyxq.equals(StartingUnitEnum.NATURAL_MONTH.getKey())) {
            // 每月1号
            String sxrq = DateUtil.nextMonth(ffsj, 1, DateUtil.yyyyMM) + "-01";
            // sxrq is the 1st of the month after ffsj. jzrq is edyxqsz - 1 months after that, so
            // an edyxqsz of 1 keeps jzrq in sxrq's month.
            String jzrq = DateUtil.nextMonth(sxrq, edyxqsz - 1, DateUtil.yyyyMM);
            // Uses the day DateUtil.getDays gives for that yyyy-MM as the day part of jzrq; the
            // same is done for beforeJzrq below.
            int jzrqDays = DateUtil.getDays(jzrq, 5);
            jzrq = jzrq + "-" + jzrqDays;

            // The fallback window starts on the 1st of ffsj's own month.
            String beforeSxrq = ffsj.split("-")[0]+ "-" + ffsj.split("-")[1] + "-01";
            int beforeDays = DateUtil.getDays(beforeSxrq, 5);
            String beforeJzrq = DateUtil.nextMonth(beforeSxrq, edyxqsz - 1, DateUtil.yyyyMM);
            int beforeJzrqDays = DateUtil.getDays(beforeJzrq, 5);
            beforeJzrq = beforeJzrq + "-"+ beforeJzrqDays;

            //发放到额度的时间
            String forWardTime = DateUtil.beforeDay(ffsj.split("-")[0]+ "-" + ffsj.split("-")[1] + "-" + beforeDays, dqtqffts) + " " + ffdtffsj;

            // The cut-off is day beforeDays of ffsj's month minus dqtqffts days. Reaching it
            // grants next month's window; otherwise ffsj's current month is used.
            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0 ) {
                param.put("sxrq", sxrq);
                param.put("jzrq", jzrq);
            } else {
                param.put("sxrq", beforeSxrq);
                param.put("jzrq", beforeJzrq);
            }
        // 起算月
        } else if (edyxq.equals(StartingUnitEnum.STARTING_MONTH.getKey())) {
            //发放年月加上起算日期的日作为本周期开始日期
            String sxrq= ffsj.split("-")[0] + "-" + ffsj.split("-")[1] + "-" + qsrq.split("-")[2];
            //上一周期最后一天
            String beforeEndTime = DateUtil.beforeDay(sxrq, 1);
            //上一周期开始日期
            String beforeSxrq = DateUtil.beforeMonth(sxrq, 1);
            //上一周期截止日期
            String beforeJzrq = DateUtil.nextMonth(beforeEndTime, edyxqsz -1 , DateUtil.yyyyMMdd);
            //本周期截止日期
            String jzrq = DateUtil.nextMonth(beforeEndTime, edyxqsz , DateUtil.yyyyMMdd);
            //到时的时间
            String forWardTime = DateUtil.beforeDay(beforeEndTime, dqtqffts) + " " + ffdtffsj;

            // In that example the fallback window is month M-1 day 15 to month M day 14. The
            // cut-off is dqtqffts days before M day 14.
            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0 ) {
                param.put("sxrq", sxrq);
                param.put("jzrq", jzrq);
            } else {
                param.put("sxrq", beforeSxrq);
                param.put("jzrq", beforeJzrq);
            }
        // 自然周
        } else if (edyxq.equals(StartingUnitEnum.NATURAL_WEEK.getKey())) {
            // 按周一到周日计算
            int dayOfWeek = TimeUtil.getDayOfWeek(ffsj);
            // A weekday of 0 is remapped to 7 so the week runs 1 through 7, matching the
            // Monday-to-Sunday comment above.
            if (dayOfWeek == 0) {
                dayOfWeek = 7;
            }
            // Date arithmetic uses only the date part, while the comparison below still uses the
            // full ffsj.
            String time = ffsj.split(" ")[0];
            // For weekday 3: sxrq is 5 days ahead, which is the next week's first day. beforeSxrq
            // is 2 days back and beforeJxrq is 4 days ahead, the current week's bounds.
            String sxrq = DateUtil.AfterDay(time, 8 - dayOfWeek);
            String beforeSxrq = DateUtil.beforeDay(time, dayOfWeek - 1);
            String beforeJxrq = DateUtil.AfterDay(time, 7 - dayOfWeek);
            //到时的时间
            String forWardTime = DateUtil.beforeDay(beforeJxrq, dqtqffts) + " " + ffdtffsj;

            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0 ) {
                param.put("sxrq", sxrq);
                // A window spans 7 × edyxqsz - 1 days after its start, so an edyxqsz of 2 ends 13
                // days later, on the last day of the second week.
                param.put("jzrq", DateUtil.AfterDay(sxrq, 7 * edyxqsz - 1));
            } else {
                param.put("sxrq", beforeSxrq);
                param.put("jzrq", DateUtil.AfterDay(beforeSxrq, 7 * edyxqsz - 1));
            }

        } else if (edyxq.equals(StartingUnitEnum.STARTING_WEEK.getKey())) {
            // 每周7天，从起算日期开始计算，不一定从周一开始
            //只取发放时间的日期部分
            String time = ffsj.split(" ")[0];
            // Splits time since qsrq into 7-day blocks anchored on qsrq rather than on a weekday.
            int days = DateUtil.getBetWeenDays(qsrq, time);
            //剩下的天数
            int residueDays = days % 7;
            //起算的天数，要减去
            String beforeSxrq = DateUtil.beforeDay(time, residueDays);
            //本周期最后一天
            String beforeEndTime = DateUtil.AfterDay(beforeSxrq, 6);

            // With 10 days elapsed, residueDays is 3. The current block starts 3 days back and
            // ends 3 days ahead, and the next block starts 4 days ahead.
            String sxrq = DateUtil.AfterDay(beforeSxrq, 7);
            //到时的时间
            String forWardTime = DateUtil.beforeDay(beforeEndTime,dqtqffts) + " " + ffdtffsj;

            if (DateUtil.getTime(ffsj).compareTo(DateUtil.getTime(forWardTime)) >= 0 ) {
                param.put("sxrq", sxrq);
                param.put("jzrq", DateUtil.AfterDay(sxrq, 7 * edyxqsz - 1));
            } else {
                param.put("sxrq", beforeSxrq);
                param.put("jzrq", DateUtil.AfterDay(beforeSxrq, 7 * edyxqsz - 1));
            }
        } else if (edyxq.equals(StartingUnitEnum.NATURAL_DAY.getKey())) {
            // A daily grant is valid only on ffsj's date, so sxrq and jzrq are the same day.
            String sxrq = DateUtil.AfterDay(ffsj.split(" ")[0], 0);
            param.put("sxrq", sxrq);//当前时间
            param.put("jzrq", sxrq);//当前时间
        }

        // 继续判断休假额度失效日期，需要做延期处理
        if (BalanceHandleEnum.DELAY.getKey().equals(jywxcl)) {
            // yqsxrq is added only when jywxcl selects delay, and then only for a recognised yqsc,
            // set 1, 2, 3, 6 or 12 months after jzrq; otherwise the key is absent.
            if (DelayTypeEnum.ONE_MONTH.getKey().equals(yqsc)) {
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(), 1, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.TWO_MONTH.getKey().equals(yqsc)) {
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(), 2, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.THREE_MONTH.getKey().equals(yqsc)) {
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(), 3, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.HALF_YEAR.getKey().equals(yqsc)) {
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(), 6, DateUtil.yyyyMMdd));
            } else if (DelayTypeEnum.ONE_YEAR.getKey().equals(yqsc)) {
                param.put("yqsxrq", DateUtil.nextMonth(param.get("jzrq").toString(), 12, DateUtil.yyyyMMdd));
            }
        }
        // Callers must add ktsc before passing this map to updateHolidayBalance, which reads it.
        return param;
    }

    /**
     * Mutates dataMap in place. With no existing rows it inserts a fresh ledger row where nothing
     * is used and wxsc equals ktsc. Otherwise it updates the first row by id and keeps that row's
     * usage figures.
     */
    public static void updateHolidayBalance(String tableName, Map<String, Object> dataMap, List<Map<String, Object>> dataList) {
        log.info("updateHolidayBalance dataMap:[{}]", dataMap);

        String lyid = Util.null2String(dataMap.get("lyid"));
        String ygid = Util.null2String(dataMap.get("ygid"));
        String jqid = Util.null2String(dataMap.get("jqid"));
        String sxrq = Util.null2String(dataMap.get("sxrq"));
        String jzrq = Util.null2String(dataMap.get("jzrq"));

        // These defaults are what a newly inserted row stores.
        dataMap.put("yxsc", 0);     //已用时长
        dataMap.put("ztsc", 0);     //锁定时长
        dataMap.put("wxsc", dataMap.get("ktsc")); //未用时长
        dataMap.put("yqsxrq", dataMap.get("jzrq"));
        dataMap.put("jxsc", 0);
        dataMap.put("yqsc", 0); //延期时长
        dataMap.put("yqyxsc", 0); // 延期的有效时长

        // 如果已经有余额记录了，保留原有的各项时长，未用时长为可用减去锁定、作废和已用
        if (dataList.size() > 0) {
            Map<String, Object> condition = Maps.newHashMap();
            condition.put("id", dataList.get(0).get("id"));
            // ktsc must be present in dataMap here, because toString on a missing value fails.
            double ktsc = Double.valueOf(dataMap.get("ktsc").toString());
            // Blank or missing stored durations are read as 0.
            double oldyxsc = Double.valueOf(Util
                    .null2String(dataList.get(0).get("yxsc")).equals("") ? "0" : Util.null2String(dataList.get(0).get("yxsc")));
            double oldztsc = Double.valueOf(Util
                    .null2String(dataList.get(0).get("ztsc")).equals("") ? "0" : Util.null2String(dataList.get(0).get("ztsc")));
            double oldzfsc = Double.valueOf(Util
                    .null2String(dataList.get(0).get("zfsc")).equals("") ? "0" : Util.null2String(dataList.get(0).get("zfsc")));
            double oldjxsc = Double.valueOf(Util
                    .null2String(dataList.get(0).get("jxsc")).equals("") ? "0" : Util.null2String(dataList.get(0).get("jxsc")));

            // Delay durations are carried over from the stored row as-is, without parsing.
            dataMap.put("yqsc", dataList.get(0).get("yqsc")); //延期时长
            dataMap.put("yqyxsc", dataList.get(0).get("yqyxsc")); // 延期的有效时长

            dataMap.put("jxsc", oldjxsc); //保留原来的结果
            dataMap.put("ztsc", oldztsc); //锁定的时长,原始锁定的不变
            dataMap.put("zfsc", oldzfsc);//作废时长,保存原结果
            dataMap.put("yxsc", oldyxsc);//已用时长
            // Unused time is ktsc minus locked, voided and used time, formatted to two places. For
            // example, 5 - 1 - 0.5 - 2 gives "1.50".
            double wxsc = ktsc - oldztsc-oldzfsc-oldyxsc;
            dataMap.put("wxsc", String.format("%.2f", wxsc));
            // The update targets only the id of the first matching row; any further matches are
            // left untouched.
            DbTools.update(CommonUtil.makeUpdateSql(tableName, dataMap, condition));
        } else {
            //没有找到台账记录,插入新的台账
            Utils.InsertFormTable(tableName, dataMap, Utils.getFormmodeIdMap());
        }
    }

    public static List<Map<String, Object>> ifexist(String tableName, Map<String, Object> dataMap) {
        log.info("ifexist dataMap:[{}]", dataMap);

        String lyid = Util.null2String(dataMap.get("lyid"));
        String ygid = Util.null2String(dataMap.get("ygid"));
        String jqid = Util.null2String(dataMap.get("jqid"));
        String sxrq = Util.null2String(dataMap.get("sxrq"));
        String jzrq = Util.null2String(dataMap.get("jzrq"));

        // The five filter values are bound as parameters, while tableName is concatenated into the
        // SQL text.
        String sql = "select id,ffsj,ktsc,yxsc,wxsc,ztsc,zfsc,yqsc,yqyxsc,yqsxrq from " + tableName + " where lyid=? and ygid=? and jqid=? and sxrq=? and jzrq=?";
        // Returns every row matching the five keys; updateHolidayBalance looks only at the first.
        List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, lyid, ygid, jqid, sxrq, jzrq);
        return dataList;
    }
}
