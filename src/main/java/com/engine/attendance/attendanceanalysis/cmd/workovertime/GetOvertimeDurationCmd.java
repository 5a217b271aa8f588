/*
 * Computes the overtime minutes earned in one scheduled overtime segment on the analysis date. It
 * reads every input from the params map. It fixes the actual start and end, using real punches
 * where punching is required and stopping with "0" if a required punch is missing. It then adds
 * minutes for early or late punches if those rules are on. Late-arrival, early-leave, leave,
 * business-trip and, optionally, meal-break minutes are subtracted, and the total can be capped at
 * the applied hours. removeAskForLeave and removeEvection supply the leave and trip minutes for
 * that subtraction.
 */
package com.engine.attendance.attendanceanalysis.cmd.workovertime;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 取加班时长
 */
public class GetOvertimeDurationCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetOvertimeDurationCmd.class);

    /**
     * The params map is the only input to execute; its lists and maps are dereferenced directly,
     * so every key read there must be present.
     */
    public GetOvertimeDurationCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        //返回的结果MAP
        Map<String, Object> resultMap = Maps.newHashMap();
        //考勤项目
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) this.params.get("attendanceItems");
        //排班结果
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) this.params.get("scheduleResult");
        //需要分析的日期
        String analysisDate = Util.null2String(this.params.get("analysisDate"));
        //请假的数据
        List<Map<String, Object>> askForLeaveList = (List<Map<String, Object>>) this.params.get("askForLeaveList");
        //请假假种
        Map<String, Map<String, Object>> askForLeaveItems = (Map<String, Map<String, Object>>) this.params.get("askForLeaveItems");
        //出差得数据
        List<Map<String, Object>> evectionList = (List<Map<String, Object>>) this.params.get("evectionList");
        //出差新增类型
        Map<String, Map<String, Object>> evectionItems = (Map<String, Map<String, Object>>) this.params.get("evectionItems");
        //销假异常的请假数据
        List<Map<String, Object>> offsetAskForLeaveAnomaly = (List<Map<String, Object>>) this.params.get("offsetAskForLeaveAnomaly");
        //销假异常的出差数据
        List<Map<String, Object>> offsetEvectionAnomaly = (List<Map<String, Object>>) this.params.get("offsetEvectionAnomaly");
        //异常打卡数据
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");
        //未打卡时间段
        List<Map<String, Object>> notRecordAbnormalClockInList = (List<Map<String, Object>>) this.params.get("notRecordAbnormalClockInList");
        //加班规则设置
        List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) this.params.get("workTimeBeLateItems");
        //打卡信息
        Map<String, Map<String, Object>> clcokInTimeMap = (Map<String, Map<String, Object>>) params.get("clcokInTimeMap");

        // Holds the segment being analysed: bdlx, rqlx, ksdk, jsdk, edxss (applied hours) and
        // edsc, plus whatever Utils reads to build the start and end times.
        Map<String, Object> scheduleMap = (Map<String, Object>) params.get("scheduleMap");

        // Adds the not-punched periods into the caller's abnormal list in place, so both kinds of
        // records are searched when finding late and early deductions.
        abnormalClockInList.addAll(notRecordAbnormalClockInList);
        // Offset trip and leave anomalies are pooled here; a match on the start or end point later
        // cancels a late or early deduction computed from punches.
        List<Map<String, Object>> anomalyList = Lists.newArrayList(); //所有销假迟到早退数
        anomalyList.addAll(offsetEvectionAnomaly);
        anomalyList.addAll(offsetAskForLeaveAnomaly);
        String bdlx = Util.null2String(scheduleMap.get("bdlx")); //班段类型
        Map<String, Object> getWorkOverTimeParam = Maps.newHashMap();
        // kssj and jssj are the scheduled start and end date-times; they also serve as keys into
        // clcokInTimeMap and are compared against each record's pointTime.
        String kssj = Utils.getkssjTime(scheduleMap, analysisDate);
        String jssj = Utils.getjssjTime(scheduleMap, analysisDate);
        String realityStartTime = "";
        String realityEndime = "";
        getWorkOverTimeParam.put("attendanceItems", attendanceItems);
        getWorkOverTimeParam.put("rqlx", scheduleMap.get("rqlx"));
        // Both punch-required flags must be non-null, since toString is called on them directly.
        String ksjbbxydk = scheduleMap.get("ksdk").toString(); //开始加班必须打卡
        String jsjbbxydk = scheduleMap.get("jsdk").toString(); //结束加班必须打卡

        // Applied overtime in hours, for example 2.5; it becomes 150 minutes at the conversion
        // below.
        double jbsc = Double.valueOf(Util.null2String(scheduleMap.get("edxss"))); //申请的加班时长（小时）
        //提前打卡计入加班
        String tqdkjrjb = Util.null2String(workTimeBeLateItems.get(0).get("tqdkjrjb"));
        //推后打卡计入加班
        String thdkjrjb = Util.null2String(workTimeBeLateItems.get(0).get("thdkjrjb"));
        //加班时长不超过申请时长
        String jbscbdccsqsc = Util.null2String(workTimeBeLateItems.get(0).get("jbscbdccsqsc"));
        //自动扣除就餐休息时长
        String zdkcjcxxsc = Util.null2String(workTimeBeLateItems.get(0).get("zdkcjcxxsc"));
        //加班晚到忽略分钟数
        String jbwdhlfzs = Util.null2String(workTimeBeLateItems.get(0).get("jbwdhlfzs")).equals("") ? "0" : Util.null2String(workTimeBeLateItems.get(0).get("jbwdhlfzs"));
        //加班早走忽略分钟数
        String jbzzhlfzs = Util.null2String(workTimeBeLateItems.get(0).get("jbzzhlfzs")).equals("") ? "0" : Util.null2String(workTimeBeLateItems.get(0).get("jbzzhlfzs"));

        // With start punching required, the punch keyed by the scheduled start becomes the actual
        // start; without it the result is the string "0" and no actual times are returned.
        if (CheckBoxEnum.CHECKED.getKey().equals(ksjbbxydk)) {
            Map<String, Object> clcokInTimeData = clcokInTimeMap.get(kssj);
            if (clcokInTimeData == null) {
                log.info("加班开始时间漏卡: {},clcokInTimeData:{}", kssj, clcokInTimeMap);
                resultMap.put("jbsc", "0");
                return resultMap;
            }
            // The sign time is cut to HH:mm, so "18:05:42" becomes "18:05", and is then joined to
            // signdate with a space.
            String hourTime = clcokInTimeData.get("signtime").toString();
            if (hourTime.length() > 5) {
                hourTime = hourTime.substring(0, 5); //只取小时跟分钟
            }
            String signTime = clcokInTimeData.get("signdate") + " " + hourTime;
            realityStartTime = signTime;
        } else {
            // Without required punching the actual time equals the scheduled time, so no early,
            // late or extension minutes arise from it.
            realityStartTime = kssj;
        }


        if (CheckBoxEnum.CHECKED.getKey().equals(jsjbbxydk)) {
            Map<String, Object> clcokInTimeData = clcokInTimeMap.get(jssj);
            if (clcokInTimeData == null) {
                log.info("加班结束时间漏卡: {},clcokInTimeData:{}", jssj, clcokInTimeMap);
                resultMap.put("jbsc", "0");
                return resultMap;
            }
            String hourTime = clcokInTimeData.get("signtime").toString();
            if (hourTime.length() > 5) {
                hourTime = hourTime.substring(0, 5); //只取小时跟分钟
            }
            String signTime = clcokInTimeData.get("signdate") + " " + hourTime;
            realityEndime = signTime;
        } else {
            realityEndime = jssj;
        }
        // From here jbsc is in minutes; every later deduction is in minutes too.
        jbsc = jbsc * 60;   //转换成分钟

        //打卡时间早于开始时间算加班
        if (CheckBoxEnum.CHECKED.getKey().equals(tqdkjrjb) &&
            DateUtil.getTime(realityStartTime).compareTo(DateUtil.getTime(kssj)) < 0) {
            // Example: scheduled start 18:00 and punch at 17:40 add 20 minutes when early punches
            // count.
            jbsc = jbsc + DateUtil.getBetWeenMinutes(realityStartTime, kssj);
        }
        //打卡时间晚于结束时间算加班
        if (CheckBoxEnum.CHECKED.getKey().equals(thdkjrjb) &&
            DateUtil.getTime(realityEndime).compareTo(DateUtil.getTime(jssj)) > 0) {
            // Example: scheduled end 21:00 and punch at 21:30 add 30 minutes when late punches
            // count.
            jbsc = jbsc + DateUtil.getBetWeenMinutes(jssj, realityEndime);
        }

        // Only the first abnormal record at the scheduled start is used to find the late
        // deduction.
        List<Map<String, Object>> beLateAbnormal = abnormalClockInList.stream().filter(e -> e.get("pointTime").equals(kssj)).collect(Collectors.toList());
        double beLateTime = 0;
        if (beLateAbnormal.size() > 0) {
            String hsdw = Util.null2String(beLateAbnormal.get(0).get("hsdw"));
            String itemduration = Util.null2String(beLateAbnormal.get(0).get("itemduration")); //扣减的时间   按天或者按小时 例如：1天 或者 1小时
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) beLateAbnormal.get(0).get("itemType");
            // A missed punch, and the ONCE unit below, deduct the whole current duration, so the
            // segment earns no more than zero.
            if (itemType == AttendanceItemTypeEnum.MISSE_CARD) {  //漏卡记为时长
                beLateTime = jbsc;
            } else if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
                //按班段总时长换算为天
                beLateTime = Integer.valueOf(scheduleMap.get("edsc").toString()) * Double.valueOf(itemduration);
            } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
                //按小时转换为分钟
                beLateTime = Double.valueOf(itemduration) * 60;
            } else if (AccountingUnitEnum.MINUTES.getKey().equals(hsdw)) {
                // Minute units are used as given; for the hour unit above, 1.5 becomes 90.
                beLateTime = Double.valueOf(itemduration);
            } else if (AccountingUnitEnum.ONCE.getKey().equals(hsdw)) {
                beLateTime = jbsc;
            }
        } else {
            // With no abnormal record, lateness is measured from the punch. Example: threshold 10,
            // 8 minutes late gives 0; 15 minutes late deducts the full 15.
            if (DateUtil.getTime(realityStartTime).compareTo(DateUtil.getTime(kssj)) > 0) {
                beLateTime = DateUtil.getBetWeenMinutes(kssj, realityStartTime);
                List<Map<String, Object>> collect1 = anomalyList.stream().filter(e -> e.get("pointTime").equals(kssj)).collect(Collectors.toList());
                if (!"".equals(jbwdhlfzs) && beLateTime < Integer.valueOf(jbwdhlfzs)) {
                    beLateTime = 0;
                }
                if (collect1.size() > 0) {
                    beLateTime = 0;
                }
            }
        }

        // Mirrors the late logic for the scheduled end, using only the first abnormal record at
        // jssj.
        List<Map<String, Object>> leaveEarlyAbnormal = abnormalClockInList.stream().filter(e -> e.get("pointTime").equals(jssj)).collect(Collectors.toList());
        double leaveElaryTime = 0;
        if (leaveEarlyAbnormal.size() > 0) {
            String hsdw = Util.null2String(leaveEarlyAbnormal.get(0).get("hsdw"));
            String itemduration = Util.null2String(leaveEarlyAbnormal.get(0).get("itemduration")); //扣减的时间   按天或者按小时 例如：1天 或者 1小时
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) leaveEarlyAbnormal.get(0).get("itemType");
            if (itemType == AttendanceItemTypeEnum.MISSE_CARD) {
                leaveElaryTime = jbsc;
            } else if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
                //按班段总时长换算为天
                leaveElaryTime = Integer.valueOf(scheduleMap.get("edsc").toString()) * Double.valueOf(itemduration);
            } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
                //按小时转换为分钟
                leaveElaryTime = Double.valueOf(itemduration) * 60;
            } else if (AccountingUnitEnum.MINUTES.getKey().equals(hsdw)) {
                leaveElaryTime = Double.valueOf(itemduration);
            } else if (AccountingUnitEnum.ONCE.getKey().equals(hsdw)) {
                leaveElaryTime = jbsc;
            }
        } else {
            // Example: end 21:00, punch 20:50 and threshold 15 give 0; a punch at 20:40 deducts 20
            // unless an offset anomaly sits at jssj.
            if (DateUtil.getTime(realityEndime).compareTo(DateUtil.getTime(jssj)) < 0) {
                leaveElaryTime = DateUtil.getBetWeenMinutes(realityEndime, jssj);
                List<Map<String, Object>> collect2 = anomalyList.stream().filter(e -> e.get("pointTime").equals(jssj)).collect(Collectors.toList());
                if (!"".equals(jbzzhlfzs) && leaveElaryTime < Integer.valueOf(jbzzhlfzs)) {
                    leaveElaryTime = 0;
                }
                if (collect2.size() > 0) {
                    leaveElaryTime = 0;
                }
            }
        }


        // Leave and trip minutes are measured against the actual window, not the scheduled one.
        int askForLeaveTime = removeAskForLeave(realityStartTime, realityEndime, Util.null2String(getWorkOverTimeParam.get("workfor")), bdlx, askForLeaveList, askForLeaveItems, offsetAskForLeaveAnomaly);
        int evectionTime = removeEvection(realityStartTime, realityEndime, Util.null2String(getWorkOverTimeParam.get("workfor")), bdlx, evectionList, evectionItems, offsetEvectionAnomaly);
        // Meal-break minutes come from scheduleResult for the same actual window; they are only
        // subtracted when that rule is on.
        int dinnerTime = Utils.dinnerTime(realityStartTime, realityEndime, scheduleResult, analysisDate);

        log.info("未扣减过的加班时长: {}", jbsc);
        log.info("beLateTime :[{}],leaveElaryTime :[{}],askForLeaveTime:[{}],evectionTime:[{}],dinnerTime:[{}]", beLateTime, leaveElaryTime, askForLeaveTime, evectionTime, dinnerTime);
        // BigDecimal subtraction followed by intValue drops any fraction, so 150 - 12.5 = 137.5
        // gives 137.
        BigDecimal jbscbig = new BigDecimal(jbsc);
        if (CheckBoxEnum.CHECKED.getKey().equals(zdkcjcxxsc)) {//同时扣除就餐休息时长
            jbsc = jbscbig.subtract(new BigDecimal(beLateTime)).subtract(new BigDecimal(leaveElaryTime)).subtract(new BigDecimal(askForLeaveTime)).subtract(new BigDecimal(evectionTime)).subtract(new BigDecimal(dinnerTime)).intValue();
        } else {
            jbsc = jbscbig.subtract(new BigDecimal(beLateTime)).subtract(new BigDecimal(leaveElaryTime)).subtract(new BigDecimal(askForLeaveTime)).subtract(new BigDecimal(evectionTime)).intValue();
        }


        // The cap applies only from above. Example: edxss 2.5 caps 170 at 150. A negative total is
        // left as it is.
        if (CheckBoxEnum.CHECKED.getKey().equals(jbscbdccsqsc)) {
            if (jbsc > Double.valueOf(Util.null2String(scheduleMap.get("edxss"))) * 60) {
                jbsc = Double.valueOf(Util.null2String(scheduleMap.get("edxss"))) * 60;
            }
        }
        log.info("扣减过的加班时长 :[{}]", jbsc);
        // jbsc is returned as a number of minutes here, but as the string "0" on the missing-punch
        // paths.
        resultMap.put("jbsc", jbsc);
        resultMap.put("realityStartTime", realityStartTime);
        resultMap.put("realityEndime", realityEndime);
        return resultMap;
    }

    /**
     * 加班时段内请假占用的分钟数
     */
    public int removeAskForLeave(String kssj, String jssj, String workFor, String bdlx,
                                 List<Map<String, Object>> askForLeaveList, Map<String, Map<String, Object>> askForLeaveItems, List<Map<String, Object>> offsetAskForLeaveAnomaly) {
        // Adds up minutes over every leave record. The record's jqlx must have an entry in
        // askForLeaveItems, because that entry is dereferenced.
        int employTime = 0;
        for (int i = 0; i < askForLeaveList.size(); i++) {
            String qjsc = Util.null2String(askForLeaveList.get(i).get("qjsc"));
            Map<String, Object> askForLeaveItem = askForLeaveItems.get(askForLeaveList.get(i).get("jqlx"));
            Util.null2String(askForLeaveItem.get("zysd"));
            // A leave record with both start and end counts its overlap with the window via
            // Utils.getStartAndEndTime.
            if (!"".equals(Util.null2String(askForLeaveList.get(i).get("kssj"))) && !"".equals(Util.null2String(askForLeaveList.get(i).get("jssj")))) {
                employTime += Utils.getStartAndEndTime(kssj, jssj, askForLeaveList.get(i));
            } else if (!"".equals(qjsc) && offsetAskForLeaveAnomaly.size() > 0) {
                // A record without times but with a duration is split by the share of offset
                // anomalies on this segment type.
                List<Map<String, Object>> list = offsetAskForLeaveAnomaly.stream().filter(e -> bdlx.equals(e.get("bdlx"))).collect(Collectors.toList());
                // Example: 3 anomalies, 1 with matching bdlx, qjsc 1.5 gives round(1/3 × 1.5 × 60)
                // = 30 minutes. Math.round yields a long, which the compound assignment narrows to
                // int.
                employTime += Math.round((list.size() / Double.valueOf(offsetAskForLeaveAnomaly.size())) * Double.valueOf(qjsc) * 60);
            }
        }
        return employTime;
    }

    //加班时段内出差占用的分钟数
    public int removeEvection(String kssj, String jssj, String workFor, String bdlx,
                              List<Map<String, Object>> evectionList, Map<String, Map<String, Object>> evectionItems, List<Map<String, Object>> offsetEvectionAnomaly) {
        // Same approach as removeAskForLeave for trip records; each cclx must have an entry in
        // evectionItems.
        int evectionTime = 0;
        for (int i = 0; i < evectionList.size(); i++) {
            String ccsc = Util.null2String(evectionList.get(i).get("ccsc"));
            Map<String, Object> evectionItem = evectionItems.get(evectionList.get(i).get("cclx"));
            Util.null2String(evectionItem.get("zysd"));
            if (!"".equals(Util.null2String(evectionList.get(i).get("kssj"))) && !"".equals(Util.null2String(evectionList.get(i).get("jssj")))) {
                evectionTime += Utils.getStartAndEndTime(kssj, jssj, evectionList.get(i));
            } else if (!"".equals(ccsc) && offsetEvectionAnomaly.size() > 0) { //无起止时间时按时长比例折算
                List<Map<String, Object>> list = offsetEvectionAnomaly.stream().filter(e -> bdlx.equals(e.get("bdlx"))).collect(Collectors.toList());
                // Example: 4 anomalies, 2 matching, ccsc 2 gives round(0.5 × 2 × 60) = 60 minutes.
                evectionTime += Math.round((list.size() / Double.valueOf(offsetEvectionAnomaly.size())) * Double.valueOf(ccsc) * 60);
            }
        }
        return evectionTime;
    }
}
