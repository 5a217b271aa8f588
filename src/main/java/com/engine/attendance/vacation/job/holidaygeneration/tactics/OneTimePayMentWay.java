package com.engine.attendance.vacation.job.holidaygeneration.tactics;

import com.engine.attendance.enums.StartingUnitEnum;
import com.engine.attendance.vacation.util.VocationCommonUtil;
import com.engine.common.util.DateUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import weaver.general.TimeUtil;
import weaver.general.Util;

/**
 * Title OneTimePayMentWay
 *
 * @description: 一次性发放
 */

public class OneTimePayMentWay implements HolidayGenerationWay {

    @Override
    public boolean support(int edfffs) {
        if (edfffs == 3) {
            return true;
        }
        return false;
    }

    @Override
    public Map<String, Object> compute(Map<String, Object> data) {
        String userId = Util.null2String(data.get("userId"));
        List<Map<String, Object>> vocationList = (List<Map<String, Object>>) data.get("vocationList");

        String releaseDate = Util.null2String(data.get("releaseDate"));
        if ("".equals(releaseDate)) {
            releaseDate = DateUtil.getCurrentTime();
        }
        String cover = Util.null2String(data.get("cover"));
        // Assumes vocationList is non-null and non-empty. Only the first entry's start date,
        // adjustment and rule fields are read.
        String qsrq = Util.null2String(vocationList.get(0).get("qsrqValue"));
        String dzqsrq = Util.null2String(vocationList.get(0).get("dzqsrq"));
        String fgrq = Util.null2String(vocationList.get(0).get("fgrq"));
        String edyj = Util.null2String(vocationList.get(0).get("edyj"));
        //把是否一次性放入dataMap里
        data.put("isOneTime", "1");

        // 空值不进行生成
        if ("".equals(qsrq)) {
            // An empty result means nothing is written to the balance table.
            return Maps.newHashMap();
        }

        qsrq = VocationCommonUtil.getAfterAdjustTime(qsrq, dzqsrq, fgrq);

        // Every entry gets the adjusted start date, so each per-period compute call reads the
        // adjusted date rather than the raw one.
        for (Map<String, Object> vocationMap : vocationList) {
            vocationMap.put("qsrqValue", qsrq);
        }

        String edyxq = Util.null2String(vocationList.get(0).get("edyxq"));
        Map<String, Object> insertHoliDayParam = Maps.newHashMap();
        List<Map<String, Object>> dataList = Lists.newArrayList();

        // 余额总时长
        double restTime = 0.0;

        SinglePaymentInFullWay singlePaymentInFullWay = new SinglePaymentInFullWay();
        if ("0".equals(edyj) || "2".equals(edyj) || "4".equals(edyj)) {
            // 按有效期单位逐期计算额度并累加
            Map<String, Object> maxMap = vocationList.stream().max(Comparator.comparing(e -> Double.valueOf(e.get("jgsc1").toString()).intValue())).get();
            int maxjgsc1 = Double.valueOf(maxMap.get("jgsc1").toString()).intValue();

            insertHoliDayParam = getInsertHoliDayParam(vocationList.get(0), userId, qsrq, releaseDate, maxjgsc1);
            dataList = VocationCommonUtil.ifexist("uf_jcl_kq_jqye", insertHoliDayParam);

            // 执行了重复生成的情况
            if (dataList.size() > 0 && !"1".equals(cover)) {
                return insertHoliDayParam;
            }

            // The natural and starting variants step dates the same way. They differ only in the
            // validity window built in getInsertHoliDayParam.
            if (edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())) {
                for (int i = 0; i <= maxjgsc1; i++) {
                    String executeTime = DateUtil.nextYear(qsrq, i, DateUtil.yyyyMMdd);
                    // This overwrites releaseDate in the caller's map. After the loop it holds the
                    // last period's date.
                    data.put("releaseDate", executeTime);
                    Map<String, Object> map = singlePaymentInFullWay.compute(data);
                    // A period with no ktsc counts as 0.
                    double ktsc = map.get("ktsc") == null ? 0.0 : Double.valueOf(map.get("ktsc").toString()).doubleValue();
                    restTime += ktsc;
                }
            } else if (edyxq.equals(StartingUnitEnum.STARTING_YEAR.getKey())) {
                for (int i = 0; i <= maxjgsc1; i++) {
                    String executeTime = DateUtil.nextYear(qsrq, i, DateUtil.yyyyMMdd);
                    data.put("releaseDate", executeTime);
                    Map<String, Object> map = singlePaymentInFullWay.compute(data);
                    double ktsc = map.get("ktsc") == null ? 0.0 : Double.valueOf(map.get("ktsc").toString()).doubleValue();
                    restTime += ktsc;
                }
            } else if (edyxq.equals(StartingUnitEnum.NATURAL_MONTH.getKey())) {
                for (int i = 0; i <= maxjgsc1; i++) {
                    String executeTime = DateUtil.nextMonth(qsrq, i, DateUtil.yyyyMMdd);
                    data.put("releaseDate", executeTime);
                    Map<String, Object> map = singlePaymentInFullWay.compute(data);
                    double ktsc = map.get("ktsc") == null ? 0.0 : Double.valueOf(map.get("ktsc").toString()).doubleValue();
                    restTime += ktsc;
                }
            } else if (edyxq.equals(StartingUnitEnum.STARTING_MONTH.getKey())) {
                for (int i = 0; i <= maxjgsc1; i++) {
                    String executeTime = DateUtil.nextMonth(qsrq, i, DateUtil.yyyyMMdd);
                    data.put("releaseDate", executeTime);
                    Map<String, Object> map = singlePaymentInFullWay.compute(data);
                    double ktsc = map.get("ktsc") == null ? 0.0 : Double.valueOf(map.get("ktsc").toString()).doubleValue();
                    restTime += ktsc;
                }
            } else if (edyxq.equals(StartingUnitEnum.NATURAL_WEEK.getKey())) {
                for (int i = 0; i <= maxjgsc1; i++) {
                    String executeTime = DateUtil.AfterDay(qsrq, i * 7);
                    data.put("releaseDate", executeTime);
                    Map<String, Object> map = singlePaymentInFullWay.compute(data);
                    double ktsc = map.get("ktsc") == null ? 0.0 : Double.valueOf(map.get("ktsc").toString()).doubleValue();
                    restTime += ktsc;
                }
            } else if (edyxq.equals(StartingUnitEnum.STARTING_WEEK.getKey())) {
                for (int i = 0; i <= maxjgsc1; i++) {
                    String executeTime = DateUtil.AfterDay(qsrq, i * 7);
                    data.put("releaseDate", executeTime);
                    Map<String, Object> map = singlePaymentInFullWay.compute(data);
                    double ktsc = map.get("ktsc") == null ? 0.0 : Double.valueOf(map.get("ktsc").toString()).doubleValue();
                    restTime += ktsc;
                }
            } else if (edyxq.equals(StartingUnitEnum.NATURAL_DAY.getKey())) {
                for (int i = 0; i <= maxjgsc1; i++) {
                    String executeTime = DateUtil.AfterDay(qsrq, i);
                    data.put("releaseDate", executeTime);
                    Map<String, Object> map = singlePaymentInFullWay.compute(data);
                    double ktsc = map.get("ktsc") == null ? 0.0 : Double.valueOf(map.get("ktsc").toString()).doubleValue();
                    restTime += ktsc;
                }
            }
        } else {
            // 一次性计算额度
            insertHoliDayParam = singlePaymentInFullWay.compute(data);

            dataList = VocationCommonUtil.ifexist("uf_jcl_kq_jqye", insertHoliDayParam);
            if (dataList.size() > 0 && !"1".equals(cover)) {

                return insertHoliDayParam;
            }

            double ktsc = insertHoliDayParam.get("ktsc") == null ? 0.0 : Double.valueOf(insertHoliDayParam.get("ktsc").toString()).doubleValue();
            restTime = ktsc;
        }

        // The summed total replaces any ktsc before saving. If edyxq matches no unit, 0 is saved.
        // dataList carries the rows found for the same key.
        insertHoliDayParam.put("ktsc", restTime);
        VocationCommonUtil.updateHolidayBalance("uf_jcl_kq_jqye", insertHoliDayParam, dataList);

        return insertHoliDayParam;
    }

    /**
     * Builds the balance key and a validity window that spans maxjgsc1 + 1 periods. Expects qsrq
     * as yyyy-MM-dd.
     */
    public Map<String, Object> getInsertHoliDayParam (Map<String, Object> vocationMap, String userId, String qsrq, String releaseDate, int maxjgsc1) {
        Map<String, Object> param = Maps.newHashMap();

        String edyxq = Util.null2String(vocationMap.get("edyxq"));

        param.put("lyid", vocationMap.get("dataid"));
        param.put("jqid", vocationMap.get("jb"));
        param.put("ygid", userId);
        param.put("qsrq", qsrq);
        param.put("ffsj", releaseDate);

        if (edyxq.equals(StartingUnitEnum.NATURAL_YEAR.getKey())) {
            // For example, with year Y and a max of 1, the window runs from Y-01-01 to
            // (Y+1)-12-31.
            String sxrq = qsrq.split("-")[0] + "-01-01";
            String endSxrq = DateUtil.nextYear(sxrq, maxjgsc1, DateUtil.yyyy);
            param.put("sxrq", sxrq);
            param.put("jzrq", endSxrq + "-12-31");
        } else if (edyxq.equals(StartingUnitEnum.STARTING_YEAR.getKey())) {
            param.put("sxrq", qsrq);
            // The window ends the day before qsrq plus max + 1 years. With a max of 0, that is
            // exactly one year.
            String endjzrq = DateUtil.nextYear(qsrq, maxjgsc1 + 1, DateUtil.yyyyMMdd);
            param.put("jzrq", DateUtil.beforeDay(endjzrq, 1L));
        } else if (edyxq.equals(StartingUnitEnum.NATURAL_MONTH.getKey())) {
            String sxrq = qsrq.split("-")[0] + "-" + qsrq.split("-")[1] + "-01";
            String endSxrq = DateUtil.nextMonth(sxrq, maxjgsc1, DateUtil.yyyyMM);
            param.put("sxrq", sxrq);
            int days = DateUtil.getDays(endSxrq, 5);
            param.put("jzrq", endSxrq + "-" + days);
        } else if (edyxq.equals(StartingUnitEnum.STARTING_MONTH.getKey())) {

            param.put("sxrq", qsrq);
            String endjzrq = DateUtil.nextMonth(qsrq, maxjgsc1 + 1, DateUtil.yyyyMMdd);
            param.put("jzrq", DateUtil.beforeDay(endjzrq, 1L));
        } else if (edyxq.equals(StartingUnitEnum.NATURAL_WEEK.getKey())) {
            // 如果生效日期为周日，获得星期时为0的情况
            int dayOfWeek = TimeUtil.getDayOfWeek(qsrq);
            // Maps Sunday's 0 to 7, so that stepping back dayOfWeek - 1 days lands on Monday. A
            // Wednesday (3) steps back 2 days.
            if (dayOfWeek == 0) {
                dayOfWeek = 7;
            }

            String sxrq = DateUtil.beforeDay(qsrq, dayOfWeek - 1);
            String endSxrq = DateUtil.AfterDay(sxrq, maxjgsc1 * 7);
            param.put("sxrq", sxrq);
            // sxrq + 7 * max + 6 ends on the Sunday of the last week.
            param.put("jzrq", DateUtil.AfterDay(endSxrq, 6L));
        } else if (edyxq.equals(StartingUnitEnum.STARTING_WEEK.getKey())) {
            param.put("sxrq", qsrq);
            // With a max of 0, the window ends 6 days after qsrq, covering 7 days.
            param.put("jzrq", DateUtil.AfterDay(qsrq, 7 * (maxjgsc1+1) - 1));

        } else if (edyxq.equals(StartingUnitEnum.NATURAL_DAY.getKey())) {
            param.put("sxrq", qsrq);
            // Spans max + 1 days, counting qsrq itself.
            param.put("jzrq", DateUtil.AfterDay(qsrq, maxjgsc1));
        }

        return param;
    }

}
