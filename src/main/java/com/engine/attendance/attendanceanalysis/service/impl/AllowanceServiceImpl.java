/*
 * Applies allowances to attendance analysis in two steps. allowanceHandle turns an employee's
 * active allowances from the day before the analysis date into either per-type minute values or a
 * not-worked flag. removeAbnormal takes a delay in minutes, shifts the start of the earliest
 * recorded late shift by it, and rebuilds that shift's late entry. Both methods use the key
 * delayMinute: the first writes it into its result map, and the second reads it from its params.
 * removeAbnormal edits the abnormalClockInList it receives in place.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.BeLateItemCmd;
import com.engine.attendance.attendanceanalysis.service.AllowanceService;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import weaver.general.Util;

/**
 * @description: 津贴服务
 */
public class AllowanceServiceImpl extends Service implements AllowanceService {


    @Override
    public Map<String, Object> allowanceHandle(Map<String, Object> params) {
        // params must carry userId and analysisDate (yyyy-MM-dd). The query reads only active
        // (zt=1) allowance rows dated the day before analysisDate.
        String userId = Util.null2String(params.get("userId"));
        String analysisDate = Util.null2String(params.get("analysisDate"));
        Map<String, Object> resultMap = Maps.newHashMap();
        String sql = "select jtlx,sc,zt from uf_jcl_kq_cqjt where zt=1 and yg=? and rq=?";
        List<Map<String, Object>> allowanceList = DbTools.getSqlToList(sql, userId, DateUtil.beforeDay(analysisDate, 1));
        // No active allowances yields an empty map. This also avoids building an empty IN list
        // below.
        if (allowanceList.size() == 0) {
            return resultMap;
        }
        // 查询考勤项目
        Set<String> allowances = allowanceList.stream()
                .map(e -> e.get("jtlx").toString())
                .collect(Collectors.toSet());

        Map<String, List<Map<String, Object>>> allowanceGroupByList = allowanceList.stream().collect(Collectors.groupingBy(e -> e.get("jtlx").toString()));

        // There is one placeholder per distinct allowance type, so three types give "?,?,?" and
        // the ids stay bound parameters.
        String placeholders = allowances.stream().map(e -> "?").collect(Collectors.joining(","));
        sql = "select * from uf_jcl_kq_kqxm where id in (" + placeholders + ")";
        List<Map<String, Object>> itemList = DbTools.getSqlToList(sql, allowances.toArray(new String[0]));
        // Item rows are keyed by id, and only the first row per id is read.
        Map<String, List<Map<String, Object>>> itemGroupbyList = itemList.stream().collect(Collectors.groupingBy(e -> e.get("id").toString()));

        allowanceGroupByList.entrySet().forEach(e -> {
            String jtlx = e.getKey();
            List<Map<String, Object>> list = e.getValue();
            // Allowance types with no matching attendance item are skipped.
            if (itemGroupbyList.get(jtlx) == null) {
                return;
            }
            Map<String, Object> item = itemGroupbyList.get(jtlx).get(0);
            String csjthdclfs = Util.null2String(item.get("csjthdclfs"));
            String tcscws = Util.null2String(item.get("tcscws"));
            String hsdw = Util.null2String(item.get("hsdw"));

            // A csjthdclfs of 1 marks the day as not worked. A value of 2 stores the summed
            // duration, converted with hsdw and scaled by tcscws, under the type id. Any other
            // value contributes nothing.
            if ("1".equals(csjthdclfs)) {
                resultMap.put("ifnotWork", "true");
            } else if ("2".equals(csjthdclfs)) {
                // sc is summed across all rows of this type before conversion, so rows of 1 and
                // 0.5 give 1.5.
                double scsum = list.stream().mapToDouble(f -> Double.valueOf(f.get("sc").toString())).sum();
                scsum = Utils.converTimeToMinute(scsum, hsdw);
                // 时长倍数
                double multiple = Double.valueOf(tcscws);
                // tcscws must parse as a number, because an empty value makes Double.valueOf
                // throw.
                resultMap.put(jtlx, Utils.multiply(scsum, multiple));
            }

        });
        // 如果不包含不出勤
        if (resultMap.get("ifnotWork") == null) {
            // Without the not-worked flag, every entry in resultMap is a per-type value, and
            // delayMinute is their total. When the flag is set, no total is written.
            double delayMinute = 0;
            for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                delayMinute += Double.valueOf(String.valueOf(entry.getValue()));
            }
            resultMap.put("delayMinute", delayMinute);
        }
        return resultMap;
    }


    @Override
    public Map<String, Object> removeAbnormal(Map<String, Object> params) {
        // Requires abnormalClockInList, a non-empty scheduleResult, analysisDate, attendanceItems
        // and a numeric delayMinute. The fraction of delayMinute is dropped, so 30.7 becomes 30.
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        // 延迟分钟数
        int delayMinute = Double.valueOf(Util.null2String(params.get("delayMinute"))).intValue();

        // 获取该日有个 迟到 的班次
        List<Map<String, Object>> lateList = abnormalClockInList.stream()
                .filter(e -> AttendanceItemTypeEnum.LATE.equals(e.get("itemType")) && (Boolean) e.get("record"))
                .collect(Collectors.toList());
        // 有迟到
        if (delayMinute > 0 && lateList.size() > 0) {
            // 按班次开始时间排序 取第一个迟到班次
            lateList = lateList.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("classStartTime").toString()).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
            // Only the late shift with the earliest classStartTime absorbs the delay; later late
            // shifts stay unchanged. Every late entry sharing that start time is removed next.
            Map<String, Object> lateMap = lateList.get(0);
            String classStartTime = Util.null2String(lateMap.get("classStartTime"));
            String classEndTime = Util.null2String(lateMap.get("classEndTime"));
            // 删除异常中的 第一个迟到项
            abnormalClockInList.removeIf(abnormalClockIn -> abnormalClockIn.get("itemType").equals(AttendanceItemTypeEnum.LATE)
                    && abnormalClockIn.get("classStartTime").equals(lateMap.get("classStartTime")));

            // 计算迟到后的班次开始时间
            String newClassStartTime = DateUtil.AfterMinutes(classStartTime, delayMinute);
            // 计算延迟后需要生成的迟到项
            if (DateUtil.getTime(newClassStartTime).compareTo(DateUtil.getTime(classEndTime)) < 0) {
                // The start is shifted by the delay: 08:00 plus 30 minutes gives 08:30, and with a
                // class end of 09:00 that leaves 30 minutes before rest periods are removed. If
                // the shifted start is not before classEndTime, the late entry stays removed and
                // nothing replaces it.
                int between = Utils.removeRestTime(newClassStartTime, classEndTime, scheduleResult, analysisDate);
                Map<String, Object> lateParams = Maps.newHashMap();
                lateParams.put("attendanceItems", attendanceItems);
                lateParams.put("time", between);
                // rqlx comes from the first schedule entry, whichever shift was late.
                lateParams.put("rqlx", scheduleResult.get(0).get("rqlx"));
                lateParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
                // Item lookup tries a work-time late item first and then an absenteeism item built
                // from the same parameters.
                Map<String, Object> result = commandExecutor.execute(new BeLateItemCmd(lateParams));
                List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");

                if (workTimeBeLateItems.size() == 0) {
                    workTimeBeLateItems = (List<Map<String, Object>>) commandExecutor.execute(new AbsenteeismItemCmd(lateParams))
                            .get("attendanceItems");
                }
                // 如果没有生成考勤项就显示设定的旷工项
                if (workTimeBeLateItems.size() == 0) {
                    // The fallback takes the configured missing-absenteeism items and writes
                    // deduction fields onto those same map objects, so attendanceItems sees the
                    // change too. A qbkcsc of 1 and a cckcbc of 1 give a one-minute minimum and a
                    // one-minute step.
                    workTimeBeLateItems = attendanceItems.stream()
                            .filter(e -> SystemItemEnum.MISSING_ABSENTEEISM.getKey().equals(e.get("key")))
                            .collect(Collectors.toList());
                    workTimeBeLateItems.forEach(item -> {
                        item.put("kczgsc", CheckBoxEnum.CHECKED.getKey());
                        item.put("qbkcsc", "1");
                        item.put("cckcbc", "1");
                    });
                }

                if (workTimeBeLateItems.size() > 0) {
                    // 拼接参数计算时长
                    Map<String, Object> saveWorkTimeBeLateParam = Maps.newHashMap();
                    // Only the first item found is used, and its hsl must parse as a number.
                    double hsl = Double.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl")));
                    String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
                    String kczgsc = Util.null2String(workTimeBeLateItems.get(0).get("kczgsc"));
                    // 项目开启了按分开扣除
                    if (CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                        // With stepped deduction on, qbkcsc is the minimum charged: qbkcsc 10 and
                        // between 6 charge 10. Above the minimum, the excess is passed to
                        // Utils.getItemduration with step cckcbc in minutes. qbkcsc is then added
                        // back and the result is truncated to whole minutes.
                        int qbkcsc = Integer.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("qbkcsc")));
                        int cckcbc = Integer.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("cckcbc")));
                        // 如果between 小于等于qbkcsc，between=qbkcsc
                        if (between <= qbkcsc) {
                            between = qbkcsc;
                        } else {
                            // 否则between=between-qbkcsc按扣除步长cckcbc折算，再加上qbkcsc
                            int deductionDuration = between - qbkcsc;
                            between = (int) Double.valueOf(Utils.getItemduration(
                                    cckcbc,
                                    AccountingUnitEnum.MINUTES.getKey(),
                                    deductionDuration,
                                    AccountingUnitEnum.MINUTES)).doubleValue() + qbkcsc;
                        }
                    }
                    // itemduration expresses the final minutes in the item's unit using hsl and
                    // hsdw, while betweenMinutes keeps the raw minutes.
                    double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
                    saveWorkTimeBeLateParam.put("item", workTimeBeLateItems.get(0).get("key"));
                    saveWorkTimeBeLateParam.put("itemduration", itemduration);
                    saveWorkTimeBeLateParam.put("betweenMinutes", between);
                    saveWorkTimeBeLateParam.put("itemType", AttendanceItemTypeEnum.LATE);
                    saveWorkTimeBeLateParam.put("hsdw", hsdw);
                    saveWorkTimeBeLateParam.put("hsl", hsl);
                    saveWorkTimeBeLateParam.put("kczgsc", kczgsc);

                    // The rebuilt entry keeps the removed entry's class times, pointTime, bdlx and
                    // record, so only the item and its durations reflect the delay.
                    saveWorkTimeBeLateParam.put("classStartTime", classStartTime);
                    saveWorkTimeBeLateParam.put("classEndTime", classEndTime);
                    saveWorkTimeBeLateParam.put("pointTime", lateMap.get("pointTime"));
                    saveWorkTimeBeLateParam.put("bdlx", lateMap.get("bdlx"));
                    saveWorkTimeBeLateParam.put("record", lateMap.get("record"));

                    abnormalClockInList.add(saveWorkTimeBeLateParam);
                }
            }
        }


        // Returns null. Callers see the result through the abnormalClockInList they passed in.
        return null;
    }

}
