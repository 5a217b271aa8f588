/*
 * Builds, for one scheduled person and a date range, the per-day list of shift segments that
 * clock-in comparison runs against. execute takes the scheduling rows from params and expands each
 * assigned shift into its segment rows from the shift tables. Rows with an hxbz value but no bcxx
 * are resolved through ShiftService punch matching. The person's overtime plans are then merged
 * into each day's list in start-time order. adjustWorkOverTimeClass widens the early and late
 * punch windows of shift and candidate segments from the matching overtime attendance items, and
 * getDate supplies the day type used on overtime-plan entries.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.attendanceanalysis.cmd.item.WorkOvertimeItemCmd;
import com.engine.attendance.attendanceanalysis.service.ShiftService;
import com.engine.attendance.attendanceanalysis.service.impl.ShiftServiceImpl;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassBelongToEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.common.biz.AbstractCommonCommand;
import com.engine.common.entity.BizLogContext;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.interceptor.CommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 获取比对结果
 */
public class GetScheduleResultListCmd extends AbstractCommonCommand<Map<String, Object>> {

    private static final Logger log = LoggerFactory.getLogger(GetScheduleResultListCmd.class);

    /**
     * Used only to resolve candidate scheduling rows (hxbz set, bcxx empty) into segment lists via
     * punchMatchShift.
     */
    private  ShiftService shiftService;

    /**
     * params must carry attendanceItems, schedulingResultsMap (holding a "data" list), pbdx,
     * startDate, endDate, clockInData and clockInTimeMap; execute and getDate read them directly,
     * so a missing schedulingResultsMap or pbdx ends in a NullPointerException.
     */
    public GetScheduleResultListCmd(Map<String, Object> params) {
        this.params = params;
        this.shiftService = ServiceUtil.getService(ShiftServiceImpl.class);
    }

    @Override
    public BizLogContext getLogContext() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> execute(CommandContext commandContext) {
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) this.params.get("attendanceItems");
        Map<String,Object> schedulingResultsMap = (Map<String,Object>)this.params.get("schedulingResultsMap");
        List<Map<String,Object>> schedulingResultsList = (List<Map<String,Object>>) schedulingResultsMap.get("data");

        schedulingResultsList = Utils.getSchedulingList(schedulingResultsList);
        // Candidate rows are split off before the next filter drops every row lacking bcxx, so
        // they are handled later by punch matching instead of the shift-table query.
        List<Map<String,Object>> candidateSchedulingResultsList = schedulingResultsList.stream().filter(e -> ! "".equals(Util.null2String(e.get("hxbz"))) && "".equals(Util.null2String(e.get("bcxx")))).collect(Collectors.toList());

        schedulingResultsList = schedulingResultsList.stream().filter(e -> ! "".equals(Util.null2String(e.get("bcxx")))).collect(Collectors.toList());
        Map<String, Object> schedulMap = Maps.newHashMap();

        String glpb = "";

        // The loop keeps overwriting glpb, so the pbgl of the last row with a bcxx wins; with no
        // such rows it stays empty and getDate falls back to the company default calendar.
        for(Map<String, Object> schedulingResult : schedulingResultsList){
            glpb = Util.null2String(schedulingResult.get("pbgl"));
        }

        // Keys are the part of bcxx before the first hyphen, so a value such as "12-x" groups
        // under "12"; these keys are the shift ids bound into the IN clause below.
        Map<String, List<Map<String, Object>>> schedulingMap = schedulingResultsList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("bcxx")).split("-")[0]));
        // Also returned in the output, and used later to take bcxx, bcsdxx and sfxx for
        // overtime-plan entries on the same date.
        Map<String, List<Map<String, Object>>> schedulingMapBydate = schedulingResultsList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("bcrq"))));
        schedulMap.put("schedulingMapBydate",schedulingMapBydate);

        Map<String, List<Map<String, Object>>> resultMap = Maps.newHashMap();


        // Joins each shift header with its segment rows; the left join keeps a shift without
        // segments as one row whose segment columns are null.
        String sql = "select " +
                "a.xxbdkzdjb," +
                "a.sfxx," +
                "a.id bcxx," +//班次信息
                "a.edsc," +//额定时长
                "a.zgzsc," +
                "a.bcsdxx," +
                "a.sfdx," +
                "a.sfkt," +//是否跨天
                "b.bdlx," +//分段类型
                "a.btgz," +
                "a.fgsjd," +
                "a.zddxfz," +
                "a.dxhs," +
                "b.kssj dtkssj," +//分段开始时间
                "b.jssj dtjssj," +//分段结束时间
                "b.ksdk," +//开始打卡
                "b.jsdk," +//结束打卡
                "b.tqdkfzs," +
                "b.thdkfzs," +
                "b.edxss" +
                ",b.sfdx dtsfdx" +
                ",b.zddxfz dtzddxfz" +
                ",b.dxhs dtdxhs" +
                ",b.gsrq " +//工时归属日期
                "from uf_jcl_kq_bcxx a left join uf_jcl_kq_bcxx_dt1 b on  a.id=b.mainid";

        sql += " where a.id in (";
        String bcxxIds = "";
        List<Object> bcxxIdParams = Lists.newArrayList();
        // One placeholder per distinct shift id, with the id bound in the same order; an empty
        // key, from a bcxx that starts with a hyphen, is skipped.
        for(Map.Entry<String,List<Map<String, Object>>> entry : schedulingMap.entrySet()){
            if(!entry.getKey().equals("")) {
                bcxxIds += "?,";
                bcxxIdParams.add(entry.getKey());
            }
        }

        List<Map<String, Object>> dataList = Lists.newArrayList();

        // With no ids the IN list would never be closed, so the query only runs when at least one
        // placeholder exists.
        if (!"".equals(bcxxIds)) {
            // 查询班次信息
            bcxxIds = bcxxIds.substring(0, bcxxIds.length() - 1);
            // The trailing comma is dropped before closing; ordering by gsrq then kssj gives each
            // shift's segments in ownership-date then start-time order, which the overtime-plan
            // insertion later assumes when it compares against the first and last segment.
            sql += bcxxIds + ") order by b.gsrq,b.kssj";
            dataList = DbTools.getSqlToList(sql, bcxxIdParams.toArray());

            // Groups the joined rows by shift id, so each entry holds one shift's full segment
            // list.
            Map<String, List<Map<String, Object>>> dataMap = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("bcxx"))));
            // attendanceItems is reassigned in the overtime-plan loop, so the lambda needs this
            // effectively final copy; it still refers to the list passed in params.
            List<Map<String, Object>> finalAttendanceItems = attendanceItems;
            dataMap.entrySet().forEach(e -> {
                List<Map<String, Object>> schedulingList = schedulingMap.get(e.getKey());
                List<Map<String, Object>> bcxxs = e.getValue();
                // Every scheduling row assigned this shift gets its own copies of the segments;
                // resultMap is keyed only by bcrq, so a later row for the same date replaces an
                // earlier one.
                for (Map<String, Object> scheduling : schedulingList) {
                    String bcrq = Util.null2String(scheduling.get("bcrq"));
                    String rqlx = Util.null2String(scheduling.get("rqlx"));
                    String sfxx = Util.null2String(scheduling.get("sfxx"));
                    List<Map<String, Object>> classs = Lists.newArrayList();
                    for (Map<String, Object> bcxx : bcxxs) {
                        // Copying keeps the query rows unchanged while rqlx, sfxx and punch-window
                        // minutes are set per day.
                        Map<String, Object> newMap = Maps.newHashMap();
                        newMap.putAll(bcxx);
                        newMap.put("rqlx", rqlx);
                        // sfxx from the scheduling row replaces the shift header's sfxx, so the
                        // work-to-overtime conversion in adjustWorkOverTimeClass combines the
                        // day's flag with the header's xxbdkzdjb.
                        newMap.put("sfxx", sfxx);

                        adjustWorkOverTimeClass(newMap, finalAttendanceItems, commandContext);

                        classs.add(newMap);
                    }
                    resultMap.put(bcrq, classs);
                }
            });

        }

        // 进行候选班次比对
        for (Map<String, Object> candidateSchedulingResult : candidateSchedulingResultsList) {
            // punchMatchShift chooses segments for the candidate row from the clock-in data; its
            // bcData list replaces any entry already stored under the returned bcrq.
            Map<String, Object> shiftResult = shiftService.punchMatchShift(this.params.get("pbdx").toString(), candidateSchedulingResult, (List<Map<String, Object>>)this.params.get("clockInData"), (Map)this.params.get("clockInTimeMap"));
            List<Map<String, Object>> bcData = (List<Map<String, Object>>)shiftResult.get("bcData");
            // 根据加班类型调整加班时段的打卡分钟数

            for (Map<String, Object> data : bcData) {
                adjustWorkOverTimeClass(data, attendanceItems, commandContext);
            }

            resultMap.put(shiftResult.get("bcrq").toString(), bcData);
        }

        sql = "select b.jbry,b.ksrq,b.kssj,a.jblx,b.jsrq,b.jssj,b.jbsc "+//加班时长
                " from uf_jcl_kq_jbjh a left join uf_jcl_kq_jbjh_dt1 b on a.id=b.mainid"+
                " where b.jbry =? and b.ksrq>=? and b.ksrq<=? and (b.jbcx=0 or b.jbcx is null)";

        // Only plans for this person whose jbcx is 0 or null and whose start date lies within
        // startDate to endDate are used; each becomes an entry keyed by its ksrq so it joins that
        // day's segment list.
        List<Map.Entry<String, Map<String, Object>>> overtimePlanList = DbTools.getSqlToList(sql,this.params.get("pbdx"),this.params.get("startDate"),this.params.get("endDate"))
                .stream().map(e -> Maps.immutableEntry(Util.null2String(e.get("ksrq")), e)).collect(Collectors.toList());

        Map<String, Object> dateParam = Maps.newHashMap();
        // The calendar year is the text before the first hyphen of startDate, so a range spanning
        // two years uses only the first year's calendar.
        dateParam.put("nd", Util.null2String(this.params.get("startDate")).split("-")[0]);
        dateParam.put("glpb", glpb);

        List<Map<String, Object>> list = getDate(dateParam);

        // Maps each calendar date to its day type; Collectors.toMap throws IllegalStateException
        // if the calendar returns the same rq twice.
        Map<String,String> dateMap = list.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("rq")),e -> Util.null2String(e.get("rqlx"))));

        for(Map.Entry<String,Map<String,Object>> e : overtimePlanList){
            // A plan on a day without segments still gets a list, so it ends up alone there.
            if (resultMap.get(e.getKey())==null) {
                resultMap.put(e.getKey(),Lists.newArrayList());
            }

            List<Map<String,Object>> resultList = resultMap.get(e.getKey());

            List<Map<String,Object>> schedulingdateMap = schedulingMapBydate.get(e.getKey());

            Map<String,Object> overtimePlan = e.getValue();

            Map<String,Object> map = Maps.newHashMap();

            // A plan whose end date differs from its start date is flagged as crossing midnight.
            if(! overtimePlan.get("ksrq").equals(overtimePlan.get("jsrq"))) {
                map.put("sfkt",CheckBoxEnum.CHECKED.getKey());
            }else {
                map.put("sfkt",CheckBoxEnum.UNCHECKED.getKey());
            }
            sql = "select a.id keyid,a.* from uf_jcl_kq_kqxm a where id=?";
            // attendanceItems now holds only the plan's own overtime item (jblx), with key copied
            // from keyid; if no row matches, the list is empty and the defaults set below stay.
            attendanceItems=DbTools.getSqlToList(sql,overtimePlan.get("jblx"));
            attendanceItems.forEach(item -> item.put("key", item.get("keyid")));

            // bcxx and bcsdxx come from the first scheduling row of that date, or "0" and "" when
            // the date has none.
            map.put("bcxx",schedulingdateMap!=null&&schedulingdateMap.get(0)!=null?schedulingdateMap.get(0).get("bcxx"):"0");
            map.put("bcsdxx",schedulingdateMap!=null&&schedulingdateMap.get(0)!=null?schedulingdateMap.get(0).get("bcsdxx"):"");

            // Rated duration and the other day-level settings are copied from the day's first
            // segment; on an empty day only edsc is set, to "0".
            if (resultList.size()>0){
                map.put("edsc",Util.null2String(resultList.get(0).get("edsc")));
                map.put("sfdx",Util.null2String(resultList.get(0).get("sfdx")));
                map.put("zddxfz",Util.null2String(resultList.get(0).get("zddxfz")));
                map.put("dxhs",Util.null2String(resultList.get(0).get("dxhs")));
                map.put("sfxx",resultList.get(0).get("sfxx"));
                map.put("xxbdkzdjb",resultList.get(0).get("xxbdkzdjb"));
            }else {
                map.put("edsc","0");
            }

            // Defaults before the item override: no start or end punch required, a 60-minute early
            // and late punch window, and edxss set to the planned overtime duration jbsc.
            map.put("bdlx", ClassSegmentTypeEnum.OVERTIME_PLAN.getKey());
            map.put("dtkssj",overtimePlan.get("kssj"));
            map.put("dtjssj",overtimePlan.get("jssj"));
            map.put("ksdk",CheckBoxEnum.UNCHECKED.getKey());
            map.put("jsdk",CheckBoxEnum.UNCHECKED.getKey());
            // sfxx from the day's scheduling row, when present, overrides the value copied from
            // the first segment.
            if (schedulingdateMap != null && schedulingdateMap.size() > 0) {
                map.put("sfxx",  Util.null2String(schedulingdateMap.get(0).get("sfxx")));
            }
            map.put("tqdkfzs","60");
            map.put("thdkfzs","60");
            map.put("rqlx",dateMap.get(e.getKey()));
            map.put("edxss",overtimePlan.get("jbsc"));

            // 加班计划对应的考勤项目
            map.put("jblx",attendanceItems);
            map.put("gsrq",ClassBelongToEnum.NOWDAY.getKey());

            // The plan's attendance item, when found, replaces the punch-required flags and window
            // minutes and adds jbwdhlfzs and jbzzhlfzs.
            if(attendanceItems.size()>0){
                map.put("ksdk",attendanceItems.get(0).get("ksjbbxydk"));
                map.put("jsdk",attendanceItems.get(0).get("jsjbbxydk"));
                map.put("tqdkfzs",attendanceItems.get(0).get("tqdkyxfzs"));
                map.put("thdkfzs",attendanceItems.get(0).get("thdkyxfzs"));
                map.put("jbwdhlfzs",attendanceItems.get(0).get("jbwdhlfzs"));
                map.put("jbzzhlfzs",attendanceItems.get(0).get("jbzzhlfzs"));
            }

            // Position is decided by plan start (ksrq plus kssj) against segment starts from
            // Utils.getkssjTime, never against segment ends.
            if(resultList.size()>1){
                String kssjbegin = Utils.getkssjTime(resultList.get(0),e.getKey());
                String kssjend = Utils.getkssjTime(resultList.get(resultList.size()-1),e.getKey());

                String kssj = overtimePlan.get("ksrq")+" "+overtimePlan.get("kssj");

                // 插在第一个前面
                if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(kssjbegin)) < 0) {
                    if(resultList.get(0).get("dtkssj").equals(overtimePlan.get("jssj")) && resultList.get(0).get("ksdk").equals(CheckBoxEnum.CHECKED.getKey())
                            && map.get("ksdk").equals(CheckBoxEnum.CHECKED.getKey()) && map.get("jsdk").equals(CheckBoxEnum.CHECKED.getKey())){
                    }
                    resultList.add(0,map);
                }else if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(kssjend)) > 0){
                    // 插在最后一个后面
                    if (resultList.get(0).get("dtjssj").equals(overtimePlan.get("kssj")) && resultList.get(0).get("jsdk").equals(CheckBoxEnum.CHECKED.getKey())
                            && map.get("ksdk").equals(CheckBoxEnum.CHECKED.getKey()) && map.get("jsdk").equals(CheckBoxEnum.CHECKED.getKey())) {
                    }
                    resultList.add(map);
                }else{
                    // 在区间
                    for(int j=1;j<resultList.size();j++){
                        // Finds the first gap where the previous segment starts no later than the
                        // plan and the current one no earlier; with segments starting 08:00, 13:00
                        // and 18:00, a plan at 12:00 is neither before the first nor after the
                        // last start, and j=1 matches, so it goes between the first two.
                        String kssj1 = Utils.getkssjTime(resultList.get(j),e.getKey());
                        String kssj2 = overtimePlan.get("ksrq")+" "+overtimePlan.get("kssj");
                        String kssj3 = Utils.getkssjTime(resultList.get(j-1),e.getKey());
                        if(DateUtil.getTime(kssj1).compareTo(DateUtil.getTime(kssj2))>=0
                                && DateUtil.getTime(kssj3).compareTo(DateUtil.getTime(kssj2))<=0){
                            resultList.add(j,map);
                            break;
                        }
                    }
                }
            }else if(resultList.size()==1 && DateUtil.getTime(overtimePlan.get("ksrq")+" "+overtimePlan.get("kssj")).compareTo(DateUtil.getTime(Utils.getkssjTime(resultList.get(0),e.getKey()))) < 0){
                // 插在唯一一个前面
                resultList.add(0,map);
            }else{
                // Covers an empty day and a single segment starting no later than the plan: the
                // plan is appended.
                resultList.add(map);
            }
        }

        // Output carries both the scheduling rows grouped by date and the per-day segment lists
        // built above.
        schedulMap.put("schedulingResultsMap",resultMap);
        log.info("SchedulingResults : [{}]", resultMap);
        return schedulMap;
    }

    /**
     * Returns calendar rows (rq, rqlx and others) for the year in nd, either from the calendar
     * linked to schedule group glpb or, when glpb is empty, from Utils.getDefaultDateList for the
     * person's subcompany read from hrmresource.
     */
    public List<Map<String,Object>> getDate(Map<String,Object> param){
        String userId = this.params.get("pbdx").toString();
        String nd = Util.null2String(param.get("nd"));
        String glpb = Util.null2String(param.get("glpb"));
        String sql = "select nd,rq,nlrq,rqlx,xq,rlmc from uf_jcl_kq_rlxx a left join uf_jcl_kq_glpb  b on a.rlmc=b.qyrl where b.id=? and a.nd=? ";
        List<Map<String, Object>> dataList = null;
        if("".equals(glpb)){
            sql = "select subcompanyid1 from hrmresource where id =?";
            Map<String, Object> departMentMap = DbTools.getSqlToMap(sql, userId);
            String subcompanyid1 = departMentMap.get("subcompanyid1").toString();
            dataList = Utils.getDefaultDateList(subcompanyid1,nd);
        }else {
            dataList = DbTools.getSqlToList(sql,glpb,nd);
        }
        return dataList;
    }

    @SuppressWarnings("unchecked")
    public void adjustWorkOverTimeClass(Map<String, Object> scheduleMap, List<Map<String, Object>> attendanceItems, CommandContext commandContext) {

        // sfxx 与 xxbdkzdjb 均勾选时，工作时段按加班计划处理
        String bdlx = Util.null2String(scheduleMap.get("bdlx"));
        String sfxx = Util.null2String(scheduleMap.get("sfxx"));
        String xxbdkzdjb = Util.null2String(scheduleMap.get("xxbdkzdjb"));
        // Only a work-time segment with both sfxx and xxbdkzdjb checked is converted;
        // beforeClassSegment records the original type so the branch below can tell it from a real
        // overtime plan.
        if (CheckBoxEnum.CHECKED.getKey().equals(sfxx) && CheckBoxEnum.CHECKED.getKey().equals(xxbdkzdjb) && bdlx.equals(ClassSegmentTypeEnum.WORK_TIME.getKey())) {
            scheduleMap.put("beforeClassSegment", bdlx);
            scheduleMap.put("bdlx", ClassSegmentTypeEnum.OVERTIME_PLAN.getKey());
            bdlx = ClassSegmentTypeEnum.OVERTIME_PLAN.getKey();
        }

        // The lookup and getWorkFor use the post-conversion bdlx.
        if (Utils.ifOverTimeClassSegment(scheduleMap.get("bdlx").toString())) {

            Map<String, Object> getWorkOverTimeParam = Maps.newHashMap();
            getWorkOverTimeParam.put("attendanceItems", attendanceItems);
            getWorkOverTimeParam.put("rqlx", scheduleMap.get("rqlx"));
            getWorkOverTimeParam.put("workfor", Utils.getWorkFor(bdlx));

            // Stays empty for an overtime-plan segment that was not converted and for any other
            // overtime type without a branch below, so such segments keep their window minutes.
            List<Map<String, Object>> workTimeBeItems = Lists.newArrayList();

            if (ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx)) {  // 班后延时加班

                Map<String, Object> result = new WorkOvertimeItemCmd(getWorkOverTimeParam).execute(commandContext);
                workTimeBeItems = (List<Map<String, Object>>) result.get("attendanceItems");

            } else if (ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx)) {  // 班前延时加班
                Map<String, Object> result = new WorkOvertimeItemCmd(getWorkOverTimeParam).execute(commandContext);
                workTimeBeItems = (List<Map<String, Object>>) result.get("attendanceItems");

            } else if (ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx) && ClassSegmentTypeEnum.WORK_TIME.getKey().equals(scheduleMap.get("beforeClassSegment"))) {  // 工作时段转换的加班计划

                Map<String, Object> result = new WorkOvertimeItemCmd(getWorkOverTimeParam).execute(commandContext);
                workTimeBeItems = (List<Map<String, Object>>) result.get("attendanceItems");
                // Only the converted segment stores the looked-up items as jblx, matching how
                // overtime-plan entries built in execute carry their item list.
                scheduleMap.put("jblx", workTimeBeItems);
            } else if (ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey().equals(bdlx)) {    // 班中加班
                Map<String, Object> result = new WorkOvertimeItemCmd(getWorkOverTimeParam).execute(commandContext);
                workTimeBeItems = (List<Map<String, Object>>) result.get("attendanceItems");
            }

            // Only the first item is consulted; blank minutes count as 0, and a non-numeric value
            // throws NumberFormatException.
            if (workTimeBeItems.size() > 0) {
                int tqdkfzs = Integer.valueOf(Util.null2String(scheduleMap.get("tqdkfzs")).equals("") ? "0" : Util.null2String(scheduleMap.get("tqdkfzs")));
                int thdkfzs = Integer.valueOf(Util.null2String(scheduleMap.get("thdkfzs")).equals("") ? "0" : Util.null2String(scheduleMap.get("thdkfzs")));
                int tqdkyxfzs = Util.null2String(workTimeBeItems.get(0).get("tqdkyxfzs")).equals("") ? 0 : Integer.valueOf(Util.null2String(workTimeBeItems.get(0).get("tqdkyxfzs")));
                int thdkyxfzs = Util.null2String(workTimeBeItems.get(0).get("thdkyxfzs")).equals("") ? 0 : Integer.valueOf(Util.null2String(workTimeBeItems.get(0).get("thdkyxfzs")));

                // The window only grows: a segment tqdkfzs of "30" with tqdkyxfzs "60" becomes 60,
                // while an item value of 20 leaves 30; a raised value is stored as an Integer
                // rather than a String.
                if (tqdkyxfzs > tqdkfzs) {
                    scheduleMap.put("tqdkfzs", tqdkyxfzs);
                }
                if (thdkyxfzs > thdkfzs) {
                    scheduleMap.put("thdkfzs", thdkyxfzs);
                }
            }
        }
    }

}
