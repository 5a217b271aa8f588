package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 计算出勤时长
 */
public class ComputeAttendanceDurationCmd extends AbstractCommonCommand<Map<String, Object>> {
    private static final Logger log = LoggerFactory.getLogger(ComputeAttendanceDurationCmd.class);

    public ComputeAttendanceDurationCmd(Map<String, Object> params) {
        this.params = params;
    }


    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    public Map<String, Object> execute(CommandContext commandContext) {
        Map<String, Object> resultMap = Maps.newHashMap();
        List<Map<String, Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        List<Map<String, Object>> askForLeaveList = (List<Map<String, Object>>) params.get("askForLeaveList");
        Map<String, Map<String, Object>> askForLeaveItems = (Map<String, Map<String, Object>>) params.get("askForLeaveItems");
        List<Map<String, Object>> evectionList = (List<Map<String, Object>>) params.get("evectionList");
        Map<String, Map<String, Object>> evectionItems = (Map<String, Map<String, Object>>) params.get("evectionItems");
        List<Map<String, Object>> offsetAskForLeaveAnomaly = (List<Map<String, Object>>) params.get("offsetAskForLeaveAnomaly");
        List<Map<String, Object>> offsetEvectionAnomaly = (List<Map<String, Object>>) params.get("offsetEvectionAnomaly");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");

        //基础时长
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());
        if (0.0 == edsc) {
            resultMap.put("attendanceDuration", edsc);
            return resultMap;
        }

        //计算可抵扣项
        abnormalClockInList = abnormalClockInList.stream().filter(e -> e.get("bdlx").equals(ClassSegmentTypeEnum.WORK_TIME.getKey())).collect(Collectors.toList());

        double abnormalTime = 0;
        for (Map<String, Object> abnormalClockInMap : abnormalClockInList) {
            int betweenMinutes = Integer.valueOf(Util.null2String(abnormalClockInMap.get("betweenMinutes")));
            AttendanceItemTypeEnum itemType = (AttendanceItemTypeEnum) abnormalClockInMap.get("itemType");
            String item = Util.null2String(abnormalClockInMap.get("item"));//异常项
            String kczgsc = Util.null2String(abnormalClockInMap.get("kczgsc"));//是否可抵扣工时

            if (itemType == AttendanceItemTypeEnum.MISSE_CARD) {
                abnormalTime += edsc * 60;
            }

            if (!CheckBoxEnum.CHECKED.getKey().equals(kczgsc)) {
                continue;
            }

            //考勤异常项
            List<Map<String, Object>> abnormalItemList = attendanceItems.stream().filter(e -> e.get("key").equals(item)).collect(Collectors.toList());
            if (abnormalItemList.size() > 0) {
                int qbkcsc = Integer.valueOf(Util.null2String(abnormalItemList.get(0).get("qbkcsc")));
                int cckcbc = Integer.valueOf(Util.null2String(abnormalItemList.get(0).get("cckcbc")));

                if (betweenMinutes <= qbkcsc) {
                    betweenMinutes = qbkcsc;
                } else {
                    int deductionDuration = betweenMinutes - qbkcsc;//抵扣的时长
                    betweenMinutes = Double.valueOf(Utils.getItemduration(cckcbc, AccountingUnitEnum.MINUTES.getKey(), deductionDuration, AccountingUnitEnum.MINUTES)).intValue() + qbkcsc;//抵扣后的时长
                }

            }
            abnormalTime += betweenMinutes;
        }

        //请假时长
        double askForLeaveTime = removeAskForLeave(analysisDate, scheduleResult, askForLeaveList, askForLeaveItems, offsetAskForLeaveAnomaly);
        //出差时长
        double evectionTimeTime = removeEvection(analysisDate, scheduleResult, evectionList, evectionItems, offsetEvectionAnomaly);
        log.info("abnormalTime : {},askForLeaveTime : {},evectionTimeTime:{}", abnormalTime, askForLeaveTime, evectionTimeTime);
        double deductTime = Double.valueOf(String.format("%.2f", (abnormalTime + askForLeaveTime + evectionTimeTime) / 60));

        edsc = edsc - deductTime;
        if (edsc < 0.0) {
            edsc = 0.0;
        }
        resultMap.put("attendanceDuration", String.format("%.2f", edsc));
        return resultMap;
    }

    /**
     * 请假剔除工时
     *
     * @param analysisDate             统计日期
     * @param scheduleResult           排班结果
     * @param askForLeaveList          请假信息
     * @param askForLeaveItems         请假配置项
     * @param offsetAskForLeaveAnomaly 需要抵销的考勤异常信息
     * @return 剔除的时长（分钟）
     */
    public double removeAskForLeave(String analysisDate,
                                    List<Map<String, Object>> scheduleResult,
                                    List<Map<String, Object>> askForLeaveList,
                                    Map<String, Map<String, Object>> askForLeaveItems,
                                    List<Map<String, Object>> offsetAskForLeaveAnomaly) {
        double employTime = 0;
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());//基础工时
        Map<String, Object> scheduleMap = null;
        String dtkssj = "";
        String dtjssj = "";
        log.info("removeAskForLeave scheduleResult:{},askForLeaveList:{},askForLeaveItems:{},offsetAskForLeaveAnomaly:{}", scheduleResult, askForLeaveList, askForLeaveItems, offsetAskForLeaveAnomaly);
        for (int i = 0; i < askForLeaveList.size(); i++) {
            String qjsc = Util.null2String(askForLeaveList.get(i).get("qjsc"));
            Map<String, Object> askForLeaveItem = askForLeaveItems.get(askForLeaveList.get(i).get("jqlx"));
            String btj = Util.null2String(askForLeaveList.get(i).get("btj"));//补贴假
            String zysd = Util.null2String(askForLeaveItem.get("zysd"));//作用时段

            //作用时段为上班时间 or 全天的请假才进行抵扣计算
            if (zysd.contains(WorkForTimeEnum.WORK_TIME.getKey()) || WorkForTimeEnum.ALL_TIME.getKey().equals(zysd)) {
                if (!"".equals(Util.null2String(askForLeaveList.get(i).get("kssj"))) && !"".equals(Util.null2String(askForLeaveList.get(i).get("jssj")))) {
                    for (Map<String, Object> stringObjectMap : scheduleResult) {
                        scheduleMap = stringObjectMap;
                        if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("bdlx"))) {
                            dtkssj = Utils.getkssjTime(scheduleMap, analysisDate);
                            dtjssj = Utils.getjssjTime(scheduleMap, analysisDate);
                            employTime += Utils.getStartAndEndTime(dtkssj, dtjssj, askForLeaveList.get(i));
                        }
                    }

                } else if (CheckBoxEnum.CHECKED.getKey().equals(btj)) {
                    employTime += edsc * 30;
                } else if (!"".equals(qjsc)) {
                    if (offsetAskForLeaveAnomaly.size() > 0) {
                        List<Map<String, Object>> list = offsetAskForLeaveAnomaly.stream().filter(e -> ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
                        employTime += Math.round((list.size() / Double.valueOf(offsetAskForLeaveAnomaly.size())) * Double.valueOf(qjsc) * 60);
                    } else {
                        employTime += Double.valueOf(qjsc) * 60;
                    }
                }
            }
        }
        return employTime;
    }


    /**
     * 出差剔除工时
     *
     * @param analysisDate          统计日期
     * @param scheduleResult        排班结果
     * @param evectionList          出差信息
     * @param evectionItems         出差配置项
     * @param offsetEvectionAnomaly 需要抵销的考勤异常信息
     * @return 剔除的时长（分钟）
     */
    public double removeEvection(String analysisDate,
                                 List<Map<String, Object>> scheduleResult,
                                 List<Map<String, Object>> evectionList,
                                 Map<String, Map<String, Object>> evectionItems,
                                 List<Map<String, Object>> offsetEvectionAnomaly) {
        double employTime = 0;
        double edsc = Double.valueOf(scheduleResult.get(0).get("edsc").toString());//基础工时
        Map<String, Object> scheduleMap = null;
        String dtkssj = "";
        String dtjssj = "";
        for (int i = 0; i < evectionList.size(); i++) {
            String ccsc = Util.null2String(evectionList.get(i).get("ccsc"));
            Map<String, Object> evectionItem = evectionItems.get(evectionList.get(i).get("cclx"));
            String btcc = Util.null2String(evectionList.get(i).get("btcc"));
            String zysd = Util.null2String(evectionItem.get("zysd"));

            //作用时段为上班时间 or 全天的出差才进行抵扣计算
            if (zysd.contains(WorkForTimeEnum.WORK_TIME.getKey()) || WorkForTimeEnum.ALL_TIME.getKey().equals(zysd)) {
                if (!"".equals(Util.null2String(evectionList.get(i).get("kssj"))) && !"".equals(Util.null2String(evectionList.get(i).get("jssj")))) {
                    for (Map<String, Object> stringObjectMap : scheduleResult) {
                        scheduleMap = stringObjectMap;
                        dtkssj = Utils.getkssjTime(scheduleMap, analysisDate);
                        dtjssj = Utils.getjssjTime(scheduleMap, analysisDate);
                        if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("bdlx"))) {
                            employTime += Utils.getStartAndEndTime(dtkssj, dtjssj, evectionList.get(i));
                        }
                    }
                } else if (CheckBoxEnum.CHECKED.getKey().equals(btcc)) {
                    employTime += edsc * 30;
                } else if (!"".equals(ccsc)) {
                    if (offsetEvectionAnomaly.size() > 0) {
                        List<Map<String, Object>> list = offsetEvectionAnomaly.stream().filter(e -> ClassSegmentTypeEnum.WORK_TIME.getKey().equals(e.get("bdlx"))).collect(Collectors.toList());
                        employTime += Math.round((list.size() / Double.valueOf(offsetEvectionAnomaly.size())) * Double.valueOf(ccsc) * 60);
                    } else {
                        employTime += Double.valueOf(ccsc) * 60;
                    }
                }
            }
        }
        return employTime;
    }

}
