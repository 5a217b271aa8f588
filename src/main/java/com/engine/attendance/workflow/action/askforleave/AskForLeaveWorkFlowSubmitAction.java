/*
 * Validates a leave-request workflow on submission and, for leave types whose balance is tracked,
 * splits each detail row's duration across the employee's holiday balances and writes that split
 * back. It reads the main table and the first detail table, checks attendance cycles through
 * MakeUpClockInService, then checks the minimum single-leave duration and the allowed number of
 * uses per balance from the uf_jcl_kq_jqed settings for the leave type. Balances valid on the
 * first row's start date are consumed earliest first; the allocations replace the rows of the
 * second detail table, and the summed amounts update uf_jcl_kq_jqye. Each rejection sets a message
 * on the request manager and returns "0"; success returns "1".
 */
package com.engine.attendance.workflow.action.askforleave;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.workflow.enums.AskAndEvctionWayEnum;
import com.engine.attendance.workflow.service.MakeUpClockInService;
import com.engine.attendance.workflow.service.impl.MakeUpClockInServiceImpl;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.RequestInfo;

public class AskForLeaveWorkFlowSubmitAction implements Action {
    private static final Logger log = LoggerFactory.getLogger(AskForLeaveWorkFlowSubmitAction.class);

    private MakeUpClockInService makeUpClockInService = ServiceUtil.getService(MakeUpClockInServiceImpl.class);

    @SuppressWarnings("unchecked")
    @Override
    public String execute(RequestInfo requestInfo) {
        String requestid = requestInfo.getRequestid();
        try {
            // 获取主流程表数据
            HashMap<String, String> mainTableData = CommonUtil.getMainTableInfo(requestInfo);
            log.info("mainTableData : [{}]", mainTableData);
            // 获取明细表数据
            List<Map<String, String>> detailTableData = CommonUtil.getDetailTableInfo(requestInfo, 0);
            log.info("detailTableData : [{}]", detailTableData);
            // Index 1 is the second detail table; its database name is needed because its rows are
            // deleted and inserted with plain SQL further down.
            String detail2TableName = requestInfo.getDetailTableInfo().getDetailTable()[1].getTableDBName();
            log.info("detail2TableName : [{}]", detail2TableName);
            String qjry = mainTableData.get("qjry"); // 请假人员
            String jqlx = mainTableData.get("sjqjlx"); // 假期类型
            List<String> checkAmountJqIdList = CommonUtil.getJqInfoWithAmount(); // 需校验余额的假期类型ID
            // An empty string is used when there are no rows, but that case is rejected by the
            // else branch below before the date is ever used.
            String firstStartDate = detailTableData != null && detailTableData.size() != 0 ? detailTableData.get(0).get("ksrq") : ""; // 获取第一条明细的开始日期
            List<Map<String, Object>> detailTable2 = Lists.newArrayList(); // 明细2
            Map<String, Object> params = Maps.newHashMap();
            params.put("userId", qjry);
            params.put("submitDate", DateUtil.getCurrentDate());
            // submitStr names the field in each detail row that holds the date to match against
            // attendance cycles.
            params.put("submitStr", "ksrq");
            params.put("submitDataList", detailTableData);
            // 验证是否有考勤周期
            if (detailTableData != null && detailTableData.size() != 0) {
                // The result carries status (false when the person has no cycle at all), closeList
                // (maps whose rq is a date in a closed cycle) and nocycleList (dates without a
                // cycle).
                Map<String, Object> dataMap = makeUpClockInService.getKqCycleTimeIntervalCmd(params);
                List<Map<String, Object>> closeList = (List<Map<String, Object>>) dataMap.get("closeList");
                List<String> nocycleList = (List<String>) dataMap.get("nocycleList");
                boolean status = (boolean) dataMap.get("status");
                // 如果人员没有考勤周期，直接提示
                if (!status) {
                    log.error("该人员没有考勤周期");
                    // The message id wraps the request id between two fixed digit runs; every
                    // rejection below uses the same form.
                    requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                    requestInfo.getRequestManager().setMessagecontent("该人员没有考勤周期！");
                    return "0";
                } else {
                    // 提示关账信息
                    if (closeList.size() > 0 || nocycleList.size() > 0) {
                        String message = "";
                        if (nocycleList.size() > 0) {
                            message += String.join(",", nocycleList) + "未找对对应的考勤周期；";
                        }
                        if (closeList.size() > 0) {
                            List<String> list = closeList.stream()
                                    .map(e -> e.get("rq").toString())
                                    .collect(Collectors.toList());
                            message += String.join(",", list) + "对应的考勤周期的考勤周期已关账";
                        }
                        requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                        requestInfo.getRequestManager().setMessagecontent(message);
                        return "0";
                    }
                    String jqedSql = "select eddw, dczskxsc, edbxdcxw from uf_jcl_kq_jqed where jb = ?";
                    Map<String, Object> jqedInfo = DbTools.getSqlToMap(jqedSql, jqlx);
                    // 验证单次最小休假时长
                    String eddw = Util.null2String(jqedInfo.get("eddw"));
                    String eddwValue = "";
                    String minDuration = Util.null2String(jqedInfo.get("dczskxsc"));
                    // 假期时长
                    String qjsc = Util.null2String(mainTableData.get("qjsc"));
                    String scdw = Util.null2String(mainTableData.get("scdw"));
                    String scdwValue = "";
                    // The check runs only when both the unit and the minimum are configured;
                    // otherwise any duration passes.
                    if (!"".equals(eddw) && !"".equals(minDuration)) {
                        double minDurationValue = Double.parseDouble(minDuration);
                        // Both sides are brought to hours at 8 per day, e.g. a minimum of 0.5 in
                        // days becomes 4 hours, and a request of 3 in hours stays 3, so 4 > 3
                        // rejects the request.
                        if (eddw.equals(AccountingUnitEnum.DAY.getKey())) {
                            minDurationValue = minDurationValue * 8;
                            eddwValue = AccountingUnitEnum.DAY.getValue();
                        } else {
                            eddwValue = AccountingUnitEnum.HOUR.getValue();
                        }
                        // A blank requested duration counts as 0, which fails against any positive
                        // minimum.
                        double qjscValue = "".equals(qjsc) ? 0 : Double.parseDouble(qjsc);
                        if (scdw.equals(AccountingUnitEnum.DAY.getKey())) {
                            qjscValue = qjscValue * 8;
                            scdwValue = AccountingUnitEnum.DAY.getValue();
                        } else {
                            scdwValue = AccountingUnitEnum.HOUR.getValue();
                        }
                        // 如果单次最小休假时长大于请假时长
                        if (Double.compare(minDurationValue, qjscValue) > 0) {
                            String message = "请假时长" + qjsc + scdwValue + "，不能小于单次最小休时长" + minDuration + eddwValue;
                            log.error(message);
                            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                            requestInfo.getRequestManager().setMessagecontent(message);
                            return "0";
                        }
                    }
                    // 验证假期余额可休次数
                    String allowLeaveNumStr = Util.null2String(jqedInfo.get("edbxdcxw")); // 可休次数
                    // Only balances whose window from sxrq to yqsxrq covers the first row's start
                    // date qualify; ordering by sxrq makes the earliest balances be consumed first
                    // during allocation.
                    String sql = "select id,jqid,sxrq,ktsc,yxsc,wxsc,yqsxrq,ztsc from uf_jcl_kq_jqye where ygid=? and jqid=? and sxrq<=? and yqsxrq>=? order by sxrq";
                    List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql, qjry, jqlx, firstStartDate, firstStartDate);
                    // The use-count limit applies only when edbxdcxw is set and at least one
                    // balance qualifies.
                    if (!allowLeaveNumStr.equals("") && holidayBalanceList.size() > 0) {
                        // 已经使用次数休假累加
                        sql = "select a.id,dt2.jqye from uf_jcl_kq_qjjl a left join uf_jcl_kq_qjjl_dt1 dt1 on dt1.mainid = a.id left join uf_jcl_kq_qjjl_dt2 dt2 on dt2.glmxid = dt1.glmxid where a.jqlx = ? and qjry = ? and a.cxqj = 0 and dt1.cxqj = 0 and a.jlzt in (0, 1) and dt1.glmxid is not null";
                        List<Map<String, Object>> leaveList = DbTools.getSqlToList(sql, jqlx, qjry);
                        Map<String, Integer> jqyeUseNumInfo = new HashMap<>();
                        List<String> leaveUseList = new ArrayList<>();
                        Integer useNum = 0;
                        // Counts distinct pairs of leave record id and balance id per balance,
                        // because the joins repeat a record once per matching row. E.g. rows
                        // (10,A), (10,A), (11,A), (12,B) give A=2 and B=1.
                        for (Map<String, Object> leaveItem : leaveList) {
                            String jqyeId = Util.null2String(leaveItem.get("jqye"));
                            if (!"".equals(jqyeId)) {
                                String leaveInfo = leaveItem.get("id").toString() + "_" + jqyeId;
                                if (leaveUseList.size() == 0) {
                                    leaveUseList.add(leaveInfo);
                                    jqyeUseNumInfo.put(jqyeId, 1);
                                } else {
                                    if (!leaveUseList.contains(leaveInfo)) {
                                        leaveUseList.add(leaveInfo);
                                        useNum = jqyeUseNumInfo.get(jqyeId);
                                        jqyeUseNumInfo.put(jqyeId, useNum == null ? 1 : ++useNum);
                                    }
                                }
                            }
                        }
                        // Keeps only balances used fewer times than allowed; with a limit of 2 and
                        // the counts above, A is dropped and B stays.
                        holidayBalanceList = holidayBalanceList.stream().filter(e -> {
                            int beforeUseNum = (jqyeUseNumInfo.get(e.get("id").toString()) == null) ? 0 : jqyeUseNumInfo.get(e.get("id").toString());
                            return Integer.parseInt(allowLeaveNumStr) > beforeUseNum;
                        }).collect(Collectors.toList());
                        if (holidayBalanceList.size() == 0) {
                            String message = "本次使用的假期类型下的假期余额可休次数不足！";
                            log.error(message);
                            requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                            requestInfo.getRequestManager().setMessagecontent(message);
                            return "0";
                        }
                    }
                    // Built from the same map objects as holidayBalanceList, so the wxsc values
                    // lowered during allocation are visible through it when the balances are
                    // updated.
                    Map<String, Object> holidayBalanceMap = holidayBalanceList.stream().collect(Collectors.toMap(e -> e.get("id").toString(), e -> e));
                    sql = "select id,mc,hsdw,hsl,jcbyxsyqjb,yxsydjb,qzsyyxjb  from uf_jcl_kq_kqxm  where id=?";
                    Map<String, Object> holidayItem = DbTools.getSqlToMap(sql, jqlx); // 查询假期项目
                    // 需校验余额的假期类型才会消耗余额
                    if (checkAmountJqIdList.contains(jqlx)) {
                        String hsdw = Util.null2String(holidayItem.get("hsdw"));
                        String cxjqj = mainTableData.get("cxjqj");
                        for (Map<String, String> detailData : detailTableData) {
                            double leaveDuration = 0d;
                            // Whole and half day requests count a fixed 1 or 0.5 per detail row,
                            // while time-slot and hour requests take that row's own qjsc.
                            if (cxjqj.equals(AskAndEvctionWayEnum.ALLDAY.getKey())) { // 整天（1天）
                                leaveDuration = 1d;
                            } else if (cxjqj.equals(AskAndEvctionWayEnum.HALFDAY.getKey())) { // 半天（0.5天）
                                leaveDuration = 0.5d;
                            } else if (cxjqj.equals(AskAndEvctionWayEnum.TIME_INTERVAL.getKey()) || cxjqj.equals(AskAndEvctionWayEnum.HOUR.getKey())) { // 自定义时段；小时
                                leaveDuration = Double.valueOf(Util.null2String(detailData.get("qjsc")));
                            }
                            // Only day-based amounts are converted (8 hours per day) when the
                            // leave item is kept in hours; qjsc from time-slot or hour rows is
                            // used unchanged.
                            if (hsdw.equals(AccountingUnitEnum.HOUR.getKey()) && (cxjqj.equals(AskAndEvctionWayEnum.ALLDAY.getKey()) || cxjqj.equals(AskAndEvctionWayEnum.HALFDAY.getKey()))) {
                                leaveDuration = leaveDuration * 8;
                            }
                            log.info("leaveDuration : [{}]", leaveDuration);
                            // Greedy split across balances in sxrq order. E.g. a need of 8 against
                            // remaining 5 and 10 yields sysc 5 (that balance drops to 0, 3 still
                            // needed), then sysc 3 (that balance drops to 7).
                            for (Map<String, Object> holidayBalance : holidayBalanceList) {
                                double wxsc = Util.null2String(holidayBalance.get("wxsc")).equals("") ? 0 : Double.valueOf(holidayBalance.get("wxsc").toString());
                                if (leaveDuration > 0) {
                                    Map<String, Object> detail2Map = Maps.newHashMap();
                                    detail2Map.put("glmxid", detailData.get("id"));
                                    detail2Map.put("jqye", holidayBalance.get("id"));
                                    detail2Map.put("mainid", mainTableData.get("id"));
                                    detail2Map.put("glrq", detailData.get("ksrq"));
                                    if (leaveDuration > wxsc) { // 请假时长大于可用时长
                                        detail2Map.put("sysc", wxsc);
                                        leaveDuration = Utils.subtract(leaveDuration, wxsc);
                                        wxsc = 0;
                                    } else {
                                        detail2Map.put("sysc", leaveDuration);
                                        wxsc = Utils.subtract(wxsc, leaveDuration);
                                        leaveDuration = 0;
                                    }
                                    detailTable2.add(detail2Map);
                                    // Writing the remainder back into the shared map lets later
                                    // detail rows see what earlier rows already took.
                                    holidayBalance.put("wxsc", wxsc); // 更新余额假期余额中可用时长
                                }
                            }
                            // Any duration left after all balances are used means the total is
                            // short, so the whole submission is rejected.
                            if (leaveDuration > 0) {
                                String message = holidayItem.get("mc") + "假期余额不足！";
                                log.error(message);
                                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                                requestInfo.getRequestManager().setMessagecontent(message);
                                return "0";
                            }
                        }
                        log.info("detailTable2 : [{}]", detailTable2);
                        // 更新明细2
                        String delteSql = "delete from " + detail2TableName + " where mainid=?";
                        DbTools.update(delteSql, mainTableData.get("id"));
                        if (detailTable2.size() > 0) {
                            if (!CommonUtil.insertBatch(detailTable2, detail2TableName)) {
                                String message = "更新流程明细表2失败";
                                log.error(message);
                                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                                requestInfo.getRequestManager().setMessagecontent(message);
                                return "0";
                            }
                        }
                        // Sums the allocated hours per balance id, e.g. rows of 3 and 2 against
                        // the same balance give 5 for that balance.
                        Map<String, Object> balanceMap = Maps.newHashMap();
                        for (Map<String, Object> data : detailTable2) {
                            String jqye = Util.null2String(data.get("jqye"));
                            double sysc = Double.valueOf(data.get("sysc").toString());
                            double havedSysc = (balanceMap.get(jqye) == null) ? 0 : Double.valueOf(balanceMap.get(jqye).toString());
                            sysc = Utils.add(sysc, havedSysc);
                            balanceMap.put(jqye, sysc);
                        }
                        for (Map.Entry<String, Object> entry : balanceMap.entrySet()) {
                            String id = entry.getKey();
                            double ztsc = Double.valueOf(entry.getValue().toString());
                            Map<String, Object> holidayBalance = (Map<String, Object>) holidayBalanceMap.get(id);
                            // ztsc grows by the summed allocation, and wxsc is set to the
                            // in-memory remainder left by the allocation loop.
                            double havedztsc = Util.null2String(holidayBalance.get("ztsc")).equals("") ? 0 : Double.valueOf(holidayBalance.get("ztsc").toString());
                            double havedwxsc = Util.null2String(holidayBalance.get("wxsc")).equals("") ? 0 : Double.valueOf(holidayBalance.get("wxsc").toString());
                            double updatedztsc = Utils.add(havedztsc, ztsc);
                            String updateSql = "update uf_jcl_kq_jqye set wxsc=?,ztsc=? where id=?";
                            // A failed update stops at that balance; balances handled earlier in
                            // this loop keep their new values.
                            if (!DbTools.update(updateSql, havedwxsc, updatedztsc, id)) {
                                String message = "更新假期余额失败";
                                log.error(message);
                                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                                requestInfo.getRequestManager().setMessagecontent(message);
                                return "0";
                            }
                        }
                        return "1";
                    } else {
                        return "1";
                    }
                }
            } else {
                log.error("明细表没有数据！");
                requestInfo.getRequestManager().setMessageid("11111" + requestid + "22222");
                requestInfo.getRequestManager().setMessagecontent("明细表没有数据！");
                return "0";
            }
        } catch (Exception e) {
            log.error("AskForLeaveWorkFlowSubmitAction error : [{}]", e);
            return "0";
        }
    }
}
