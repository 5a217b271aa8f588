package com.engine.attendance.vacation.job.holidaygeneration.tactics;

import com.engine.attendance.enums.StartingUnitEnum;
import com.engine.attendance.vacation.util.VocationCommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.Utils;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.general.Util;

/**
 * Title SinglePaymentInFullWay
 *
 * @description: 全额发放：每个有效期周期按发放日的工龄（或月基准值、自由组合）发放规则行的额定时长 edsc；
 * isOneTime 为 1 时（一次性发放逐期调用）只计算不写入
 */
public class SinglePaymentInFullWay implements HolidayGenerationWay {

    @Override
    public boolean support(int edfffs) {
        return edfffs == 0;
    }

    @Override
    public Map<String, Object> compute(Map<String, Object> data) {
        String userId = Util.null2String(data.get("userId"));
        List<Map<String, Object>> vocationList = (List<Map<String, Object>>) data.get("vocationList");
        String releaseDate = Util.null2String(data.get("releaseDate"));
        if ("".equals(releaseDate)) {
            releaseDate = DateUtil.getCurrentTime();
        }
        boolean oneTime = "1".equals(data.get("isOneTime"));
        Map<String, Object> first = vocationList.get(0);
        String qsrq = Util.null2String(first.get("qsrqValue"));
        // 空值不进行生成
        if ("".equals(qsrq)) {
            return Maps.newHashMap();
        }
        // 一次性发放时起算日期已调整过
        if (!oneTime) {
            qsrq = VocationCommonUtil.getAfterAdjustTime(qsrq, Util.null2String(first.get("dzqsrq")), Util.null2String(first.get("fgrq")));
        }

        int duration = getDuration(Util.null2String(first.get("edyxq")), qsrq, releaseDate);
        Map<String, Object> vocationMap = VocationCommonUtil.getVocationMap(vocationList, duration, Util.null2String(first.get("yjzdValue")), userId);
        if (vocationMap.isEmpty()) {
            return Maps.newHashMap();
        }
        Map<String, Object> insertHoliDayParam = VocationCommonUtil.getInsertHoliDayParam(vocationMap, userId, qsrq, releaseDate);
        insertHoliDayParam.put("ktsc", Utils.convertDouble(vocationMap.get("edsc")));
        if (!oneTime) {
            List<Map<String, Object>> dataList = VocationCommonUtil.ifexist("uf_jcl_kq_jqye", insertHoliDayParam);
            // 已生成过且不覆盖时不处理
            if (dataList.isEmpty() || "1".equals(Util.null2String(data.get("cover")))) {
                VocationCommonUtil.updateHolidayBalance("uf_jcl_kq_jqye", insertHoliDayParam, dataList);
            }
        }
        return insertHoliDayParam;
    }

    /**
     * 起算日期到发放日期的工龄，按额度有效期单位计：年、月、周或天
     */
    private int getDuration(String edyxq, String qsrq, String releaseDate) {
        if (StartingUnitEnum.NATURAL_YEAR.getKey().equals(edyxq) || StartingUnitEnum.STARTING_YEAR.getKey().equals(edyxq)) {
            return DateUtil.getBetWeenMonths(qsrq, releaseDate) / 12;
        } else if (StartingUnitEnum.NATURAL_MONTH.getKey().equals(edyxq) || StartingUnitEnum.STARTING_MONTH.getKey().equals(edyxq)) {
            return DateUtil.getBetWeenMonths(qsrq, releaseDate);
        } else if (StartingUnitEnum.NATURAL_WEEK.getKey().equals(edyxq) || StartingUnitEnum.STARTING_WEEK.getKey().equals(edyxq)) {
            return DateUtil.getBetWeenDays(qsrq, releaseDate) / 7;
        }
        return DateUtil.getBetWeenDays(qsrq, releaseDate);
    }
}
