/*
 * Serves the leave workflow. getUesdHolidayItem decides which leave type a request draws on, and
 * the other two methods hand their work to commands through commandExecutor. When the requested
 * type has both qzsyyxjb and jcbyxsyqjb checked, each detail row goes to the type named by yxsydjb
 * if that type has unexpired remaining balance on the row's start date, and to the requested type
 * otherwise. Rows split across both types raise an error; otherwise the chosen type's id, hsdw,
 * hsl, mc and a jcbyxsyqjb flag are returned. getRestDayInterval runs its command unless the
 * item's zdycrqqjndxxb is unchecked.
 */
package com.engine.attendance.workflow.service.impl;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.workflow.cmd.GetAskForLeaveRecordListCmd;
import com.engine.attendance.workflow.cmd.GetRestDayIntervalCmd;
import com.engine.attendance.workflow.service.AskForLeaveService;
import com.engine.common.exception.AttendanceRunTimeException;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class AskForLeaveServiceImpl extends Service implements AskForLeaveService {

    private static final Logger log = LoggerFactory.getLogger(AskForLeaveServiceImpl.class);

    /**
     * 获取实际使用的假期对象
     *
     * @param params
     * @return
     */
    @Override
    public Map<String, Object> getUesdHolidayItem(Map<String, Object> params) {
        Map<String, Object> resultMap = Maps.newHashMap();

        // The main table supplies qjry and jqlx. Each detail row needs a ksrq that
        // DateUtil.getTime can parse, because rows are sorted and filtered by it.
        Map<String, String> mainTableData = (Map<String, String>) params.get("mainTableData");
        List<Map<String, String>> detailTableData = (List<Map<String, String>>) params.get("detailTableData");

        // 明细不存在时，返回空
        if (detailTableData == null || detailTableData.size() == 0) return Maps.newHashMap();

        // 明细时间排序
        detailTableData = detailTableData.stream()
                .sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("ksrq")).toInstant(ZoneOffset.of("+8")).toEpochMilli()))
                .collect(Collectors.toList());

        // 第一行的请假开始时间
        String firstStartDate = detailTableData.get(0).get("ksrq");

        String qjry = mainTableData.get("qjry");
        String jqlx = mainTableData.get("jqlx");

        // 获取使用的假期信息
        String sql = "select id,mc,hsdw,hsl,jcbyxsyqjb,yxsydjb,qzsyyxjb from uf_jcl_kq_kqxm where id=?";
        // The same select is reused below for the priority type, so both items carry the same
        // columns.
        Map<String, Object> holidayItem = DbTools.getSqlToMap(sql, jqlx);

        // 开启强制使用优先级，并且开启禁止越使用假期
        if (CheckBoxEnum.CHECKED.getKey().equals(holidayItem.get("qzsyyxjb"))
                && CheckBoxEnum.CHECKED.getKey().equals(holidayItem.get("jcbyxsyqjb"))) {

            // 找到优先使用的假期item
            Map<String, Object> holidayPriorityItem = DbTools.getSqlToMap(sql, holidayItem.get("yxsydjb"));

            // 获取对应的假期余额信息
            sql = "select id,jqid,sxrq,ktsc,yxsc,wxsc,yqsxrq,ztsc from uf_jcl_kq_jqye " +
                    "where ygid=? and jqid=? and sxrq<=? and yqsxrq>=? order by sxrq";
            // Balances are fetched once, for the earliest start date only: those already effective
            // by sxrq and not past yqsxrq on that date, ordered by sxrq. Later rows only narrow
            // this list, so a balance that becomes effective after the first row is never
            // considered.
            List<Map<String, Object>> holidayBalanceList = DbTools.getSqlToList(sql, qjry, holidayPriorityItem.get("id"), firstStartDate, firstStartDate);

            // Keys are item ids as strings; values are the detail rows assigned to that item.
            Map<String, Object> useItemMap = Maps.newHashMap();

            for (Map<String, String> detail : detailTableData) {
                // 获取开始时间
                String ksrq = detail.get("ksrq");

                // 找到未过期假期
                List<Map<String, Object>> list = holidayBalanceList
                        .stream()
                        .filter(e -> DateUtil.getTime(e.get("yqsxrq").toString()).compareTo(DateUtil.getTime(ksrq)) >= 0)
                        .collect(Collectors.toList());

                log.info("ksrq : [{}], list : [{}]", ksrq, list);

                // 未失效假期的总可用未用时长
                double totalUnearnedLeave = list.stream()
                        .mapToDouble(e -> Double.valueOf(e.get("wxsc").toString()))
                        .sum();

                // 不存在可用未用假期，说明使用的优先级假期（有余额，但过期了）
                if (totalUnearnedLeave == 0) {
                    // With no remaining balance still valid on ksrq, the row is assigned to the
                    // requested type.
                    List<Map<String, String>> details = (List<Map<String, String>>) useItemMap.get(holidayItem.get("id"));
                    if (details == null) {
                        details = Lists.newArrayList();
                    }

                    details.add(detail);
                    useItemMap.put(holidayItem.get("id").toString(), details);
                    continue;
                }

                // Only the sum is checked, not the row's length. Balances with wxsc 2 and 0 that
                // are still valid on ksrq sum to 2, so the row goes to the priority type.
                List<Map<String, String>> details = (List<Map<String, String>>) useItemMap.get(holidayPriorityItem.get("id"));
                if (details == null) {
                    details = Lists.newArrayList();
                }

                details.add(detail);
                useItemMap.put(holidayPriorityItem.get("id").toString(), details);
            }

            // Two keys mean some rows fell on each type. For example, rows on days 1 and 3 with a
            // balance expiring on day 2 leave the second row on the requested type, and this error
            // is raised.
            if (useItemMap.size() > 1) {
                throw new AttendanceRunTimeException("优先使用的" + holidayPriorityItem.get("mc") + "余额不足");
            }

            // All rows used the priority type, so its details are returned with the flag checked.
            if (useItemMap.get(holidayPriorityItem.get("id")) != null) {
                resultMap.put("jqlx", holidayPriorityItem.get("id"));
                resultMap.put("hsdw", holidayPriorityItem.get("hsdw"));
                resultMap.put("hsl", holidayPriorityItem.get("hsl"));
                resultMap.put("mc", holidayPriorityItem.get("mc"));
                resultMap.put("jcbyxsyqjb", CheckBoxEnum.CHECKED.getKey());
            } else if (useItemMap.get(holidayItem.get("id")) != null) {
                // All rows fell back to the requested type, which is returned with the flag
                // unchecked.
                resultMap.put("jqlx", jqlx);
                resultMap.put("hsdw", holidayItem.get("hsdw"));
                resultMap.put("hsl", holidayItem.get("hsl"));
                resultMap.put("mc", holidayItem.get("mc"));
                resultMap.put("jcbyxsyqjb", CheckBoxEnum.UNCHECKED.getKey());
            }

        } else {
            // Without both flags checked, the requested type is returned as is.
            resultMap.put("jqlx", jqlx);
            resultMap.put("hsdw", holidayItem.get("hsdw"));
            resultMap.put("hsl", holidayItem.get("hsl"));
            resultMap.put("mc", holidayItem.get("mc"));
            resultMap.put("jcbyxsyqjb", CheckBoxEnum.UNCHECKED.getKey());
        }

        return resultMap;
    }

    /**
     * 获取请假流程中的记录列表
     *
     * @param params
     * @return
     */
    @Override
    public Map<String, Object> getAskForLeaveRecordList(Map<String, Object> params) {
        return commandExecutor.execute(new GetAskForLeaveRecordListCmd(params, user));
    }

    /**
     * 获取日期区间内的日历日期类型
     *
     * @param params
     * @return
     */
    @Override
    public Map<String, Object> getRestDayInterval(Map<String, Object> params) {
        Map<String, Object> resultMap = Maps.newHashMap();

        String itemId = Util.null2String(params.get("itemId"));
        String sql = "select zdycrqqjndxxb from uf_jcl_kq_kqxm where id=?";
        List<Map<String, Object>> itemList = DbTools.getSqlToList(sql, itemId);

        String zdycrqqjndxxb = itemList.isEmpty() ? "" : Util.null2String(itemList.get(0).get("zdycrqqjndxxb"));
        // Only an explicit unchecked value skips the command, and then an empty map without a
        // "data" key is returned.
        if (CheckBoxEnum.UNCHECKED.getKey().equals(zdycrqqjndxxb)) {
            return resultMap;
        }

        return commandExecutor.execute(new GetRestDayIntervalCmd(params, user));
    }
}
