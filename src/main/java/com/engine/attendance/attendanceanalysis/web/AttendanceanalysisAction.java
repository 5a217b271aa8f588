/*
 * Serves attendance-analysis endpoints over JAX-RS. The main handler collects clock-in and make-up
 * punch records, stored attendance results, attendance items and work-hour items per employee,
 * builds scheduling data through UtilService, runs AttendanceAnalysisWrapper once per day, and
 * then creates allowance records. A second handler returns raw punch, leave, trip and overtime
 * rows per employee without analysing them, and three small handlers read, reset and count
 * references to calendar rows. The service fields are resolved once per instance and shared by all
 * handlers; each handler catches its own exceptions and answers through ApiReturnTools.
 */
package com.engine.attendance.attendanceanalysis.web;

import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.attendance.attendanceanalysis.wrapper.AttendanceAnalysisWrapper;
import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.attendance.workflow.service.AllowanceService;
import com.engine.attendance.workflow.service.impl.AllowanceServiceImpl;
import com.engine.common.util.ApiReturnTools;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ParamUtil;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class AttendanceanalysisAction {

	private static final Logger log = LoggerFactory.getLogger(AttendanceanalysisAction.class);

    /**
     * Obtained without a user, unlike the per-request lookups in the summary endpoints; the same
     * instances serve every request handled by this object.
     */
    private AttendancePlanService attendancePlanService = ServiceUtil.getService(AttendancePlanServiceImpl.class);
    
    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);
    
    /**
     * Despite the field name, this holds the AttendanceAnalysisWrapper that performs the per-day
     * analysis calls below.
     */
    private AttendanceAnalysisWrapper attendanceAnalysisService = ServiceUtil.getService(AttendanceAnalysisWrapper.class);
    
    private AllowanceService allowanceService = ServiceUtil.getService(AllowanceServiceImpl.class);

    
    //指定日期上推两天,下推两天(作为参数传递给考勤分析)
    @GET
    @Path("/attendanceAnalysisByHrmAndDate")
    @Produces(MediaType.TEXT_PLAIN)
    public String getSchedulingData(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            String startDate = Util.null2String(paramMap.get("startDate"));
            // Punches, make-up records, items and scheduling are all fetched for a window widened
            // by two days on each side. The per-day analysis loops still cover only startDate
            // through endDate, so the margin widens the data passed in, not the days analysed.
            String startBeforeDate = DateUtil.beforeDay(startDate, 2);
            String endDate = Util.null2String(paramMap.get("endDate"));
            String endAfterDate = DateUtil.AfterDay(endDate, 2);
            String userIds = Util.null2String(paramMap.get("userIds"));
            //userIds 会拼接进SQL，只允许数字和逗号
            if (!userIds.matches("[0-9,\\s]*")) {
                return ApiReturnTools.error("500", "invalid userIds");
            }
            // Normalises the spacing so that split(",") later yields clean ids. For example " 12 ,
            // 34" trims to "12 , 34", and the replace turns it into "12,34".
            userIds = userIds.trim().replaceAll("\\s*,\\s*", ",");
            // Counted on the unwidened range. Each per-day loop runs this value plus one times,
            // starting at startDate.
            int betweenDays = DateUtil.getBetWeenDays(startDate, endDate);
            // An empty id list means every row of hrmresource. Both branches otherwise repeat the
            // same steps; the other branch adds id filters to each query and tags the allowance
            // call with empIds.
            if("".equals(userIds)){
            	String queryUserSql="select id from hrmresource";
                List<Map<String,Object>> userList=DbTools.getSqlToList(queryUserSql);
                String sql = "select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and signdate >= ? and signdate <= ? order by signdate,signtime";
                List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, startBeforeDate, endAfterDate);
                //增加补卡记录 上推两天,下推两天
                sql = "select id,bdkry userid,dkrq signdate,dksj signtime from uf_jcl_kq_bdkjl where dkrq >= ? and dkrq <= ? order by dkrq,dksj";
                List<Map<String, Object>> makeUpList = DbTools.getSqlToList(sql, startBeforeDate, endAfterDate);
                if (makeUpList.size() > 0) {
                    dataList.addAll(makeUpList);
                }
                //根据打卡时间排序
                dataList = dataList.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("signdate") + " " + e.get("signtime")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
                // groupingBy keeps encounter order, so each user's slice stays time-sorted. The
                // keys are string ids, which the string userId lookups below rely on.
                Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));
                sql = "select sjzt,sgsj,ygid,rq from uf_jcl_kq_cqjg where rq>=? and rq<=?";
                // Stored results cover only the unwidened range. They are grouped here by
                // employee, and per employee below by the string form of rq.
                List<Map<String, Object>> attendaceResult = DbTools.getSqlToList(sql, startDate, endDate);
                Map<String, List<Map<String, Object>>> attendaceGroupById = attendaceResult.stream().collect(Collectors.groupingBy(e -> e.get("ygid").toString()));
                //对所有人员调用排班和考勤分析的方法

                for(Map<String,Object> userMap :userList){
                	String userId=userMap.get("id").toString();
                    // A fresh map per user. The same instance goes into getSchedulingInFormation
                    // and into every attendanceAnalysisForApi call for that user, so whatever one
                    // of them writes, the later calls see.
                    Map<String, Map<String, Object>> clockInTimeMap = Maps.newHashMap();
                    Map<String, Object> param = Maps.newHashMap();
                    //增加前后两天
                    param.put("startDate", startBeforeDate);
                    param.put("endDate", endAfterDate);
                    param.put("resourceId", userId);
                    // Attendance items and work-hour items are requested for the widened window,
                    // and each list is read from the "data" entry of the returned map.
                    Map<String, Object> dataMap = attendancePlanService.getAttendanceItemsByPerson(param);
                    List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");
                    Map<String, Object> workHourdataMap = attendancePlanService.getWorkHoursItemByPerson(param);
                    List<Map<String, Object>> workHourItems = (List<Map<String, Object>>) workHourdataMap.get("data");
                    //排班
                    Map<String, Object> classesParamMap = Maps.newHashMap();
                    classesParamMap.put("tableName", "uf_pbjg");
                    classesParamMap.put("startDate", startBeforeDate);
                    classesParamMap.put("endDate", endAfterDate);
                    classesParamMap.put("pblx", "0");
                    classesParamMap.put("pbdx", userId);
                    classesParamMap.put("current", "1");
                    // pageSize follows the widened window's day count plus one rather than a fixed
                    // value, with current fixed at page 1.
                    classesParamMap.put("pageSize", DateUtil.getBetWeenDays(startBeforeDate, endAfterDate) + 1);
                    classesParamMap.put("recurrence", 1);
                    classesParamMap.put("clockInTimeMap", clockInTimeMap);
                    // The full punch list for all employees goes to the scheduling call, whereas
                    // the analysis call below receives only this user's slice.
                    classesParamMap.put("clockInData", dataList);
                    classesParamMap.put("attendanceItems", attendanceItems);
                    Map<String, Object> schedulMap = utilService.getSchedulingInFormation(classesParamMap);
                    //调用考勤分析
                    Map<String, List<Map<String, Object>>> attendaceResultMap = Maps.newHashMap();
                    // Left as an empty map when the user has no stored results, so each per-date
                    // lookup yields null rather than failing.
                    if (attendaceResult != null && attendaceResult.size() > 0 && attendaceGroupById.containsKey(userId)) {
                        attendaceResultMap = attendaceGroupById.get(userId).stream().collect(Collectors.groupingBy(e -> e.get("rq").toString()));
                    }
                    for (int i = 0; i <= betweenDays; i++) {
                        String date = DateUtil.AfterDay(startDate, i);
                        // collect.get(userId) is null for a user with no punches in the window,
                        // and attendaceResultMap.get(date) is null for a day without a stored
                        // result; both are passed through as they are.
                        attendanceAnalysisService.attendanceAnalysisForApi(userId, date, collect.get(userId), attendanceItems, schedulMap, workHourItems, clockInTimeMap, attendaceResultMap.get(date));
                    }
                }
                // Called with the original request parameters. This branch adds no empIds entry.
                allowanceService.addAllowanceRecords(paramMap);
            }else{
            	// The same steps as the branch above, with the normalised userIds spliced into
            	// each IN clause; this relies on the character check done earlier.
            	String sql = "select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and userid in ("+userIds+") and  signdate >= ? and signdate <= ? order by signdate,signtime";
                List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, startBeforeDate, endAfterDate);
                //增加补卡记录 上推两天,下推两天
                sql = "select id,bdkry userid,dkrq signdate,dksj signtime from uf_jcl_kq_bdkjl where bdkry in ("+userIds+") and dkrq >= ? and dkrq <= ? order by dkrq,dksj";
                List<Map<String, Object>> makeUpList = DbTools.getSqlToList(sql, startBeforeDate, endAfterDate);
                if (makeUpList.size() > 0) {
                    dataList.addAll(makeUpList);
                }
                //根据打卡时间排序
                dataList = dataList.stream().sorted(Comparator.comparing(e -> DateUtil.getTime(e.get("signdate") + " " + e.get("signtime")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());
                Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));
                sql = "select sjzt,sgsj,ygid,rq from uf_jcl_kq_cqjg where rq>=? and rq<=? and ygid in ("+userIds+")";
                List<Map<String, Object>> attendaceResult = DbTools.getSqlToList(sql, startDate, endDate);
                Map<String, List<Map<String, Object>>> attendaceGroupById = attendaceResult.stream().collect(Collectors.groupingBy(e -> e.get("ygid").toString()));
                //调用排班和考勤分析的方法      前端传入userId,如果有多个，则用逗号隔开，并传入开始日期和结束日期
                for (String userId : userIds.split(",")) {
                    Map<String, Object> param = Maps.newHashMap();
                    Map<String, Map<String, Object>> clockInTimeMap = Maps.newHashMap();
                    //增加前后两天
                    param.put("startDate", startBeforeDate);
                    param.put("endDate", endAfterDate);
                    param.put("resourceId", userId);
                    Map<String, Object> dataMap = attendancePlanService.getAttendanceItemsByPerson(param);
                    List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");
                    Map<String, Object> workHourdataMap = attendancePlanService.getWorkHoursItemByPerson(param);
                    List<Map<String, Object>> workHourItems = (List<Map<String, Object>>) workHourdataMap.get("data");
                    //排班
                    Map<String, Object> classesParamMap = Maps.newHashMap();
                    classesParamMap.put("tableName", "uf_pbjg");
                    classesParamMap.put("startDate", startBeforeDate);
                    classesParamMap.put("endDate", endAfterDate);
                    classesParamMap.put("pblx", "0");
                    classesParamMap.put("pbdx", userId);
                    classesParamMap.put("current", "1");
                    classesParamMap.put("pageSize", DateUtil.getBetWeenDays(startBeforeDate, endAfterDate) + 1);
                    classesParamMap.put("recurrence", 1);
                    classesParamMap.put("clockInTimeMap", clockInTimeMap);
                    classesParamMap.put("clockInData", dataList);
                    classesParamMap.put("attendanceItems", attendanceItems);
                    Map<String, Object> schedulMap = utilService.getSchedulingInFormation(classesParamMap);
                    //调用考勤分析
                    Map<String, List<Map<String, Object>>> attendaceResultMap = Maps.newHashMap();
                    if (attendaceResult != null && attendaceResult.size() > 0 && attendaceGroupById.containsKey(userId)) {
                        attendaceResultMap = attendaceGroupById.get(userId).stream().collect(Collectors.groupingBy(e -> e.get("rq").toString()));
                    }
                    for (int i = 0; i <= betweenDays; i++) {
                        String date = DateUtil.AfterDay(startDate, i);
                        attendanceAnalysisService.attendanceAnalysisForApi(userId, date, collect.get(userId), attendanceItems, schedulMap, workHourItems, clockInTimeMap, attendaceResultMap.get(date));
                    }
                }
                // empIds passes the same normalised id list on to the allowance service.
                paramMap.put("empIds",userIds);
                //调用补贴记录
                allowanceService.addAllowanceRecords(paramMap);
            } 
            return null;
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            // An exception at any point, including inside one user's analysis, skips the remaining
            // users and the allowance step, and its message is returned in the error reply.
            return ApiReturnTools.error("500", e.getMessage());
        }
    }

    //接口参数：日期，人员（排班和考勤分析用的数据）
    //打卡记录，请假记录，出差记录，加班计划，加班结果（调休没有）
    @POST
    @Path("/getAnalysisDate")
    @Produces(MediaType.TEXT_PLAIN)
    public String getAnalysisDate(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            String startDate = Util.null2String(paramMap.get("startDate"));
            String endDate = Util.null2String(paramMap.get("endDate"));
            String userIds = Util.null2String(paramMap.get("userIds"));
            //userIds 会拼接进SQL，只允许数字和逗号
            if (!userIds.matches("[0-9,\\s]*")) {
                return ApiReturnTools.error("500", "saveApplicableOrganization error");
            }
            userIds = userIds.trim().replaceAll("\\s*,\\s*", ",");
            //打卡记录
            String sql = "select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and userid in (" + userIds + ") and  signdate >= ? and signdate <= ? order by signdate,signtime";
            // Punches use a one-day margin on each side here, unlike the two days of the analysis
            // handler. Leave, trip and overtime-plan rows are filtered by a start date inside the
            // exact range.
            List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, DateUtil.beforeDay(startDate, 1), DateUtil.AfterDay(endDate, 1));
            Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));
            //请假记录
            sql = "select id,mc from uf_jcl_kq_kqxm";
            List<Map<String, Object>> items = DbTools.getSqlToList(sql);
            // Maps each item id to its mc value for labelling. Collectors.toMap throws on a
            // duplicate id, and that exception ends in the catch below.
            Map<String, String> itemMap = items.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> Util.null2String(e.get("mc"))));
            // Only detail rows whose cxqj is 0 or null are kept. Because the joined table is
            // filtered in WHERE, a parent without matching detail rows drops out even with the
            // left join.
            sql = "select a.qjry,a.jqlx,a.cxjqj,b.ksrq,b.kssj,b.jsrq,b.jssj,b.qjsc,b.qtj,b.btj from uf_jcl_kq_qjjl a left join uf_jcl_kq_qjjl_dt1 b on a.id = b.mainid where a.qjry in (" + userIds + ") and b.ksrq>=? and b.ksrq<=? and (b.cxqj=0 or b.cxqj is null) order by b.ksrq,b.kssj";
            List<Map<String, Object>> askforLeaveList = DbTools.getSqlToList(sql, startDate, endDate);
            for (Map<String, Object> map : askforLeaveList) {
                // The name is looked up with the raw column value, so it is found only when that
                // value is a String equal to an id key; otherwise jqlx_name is null.
                map.put("jqlx_name", itemMap.get(map.get("jqlx")));
            }
            Map<String, List<Map<String, Object>>> askforLeavecollect = askforLeaveList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("qjry"))));
            //出差记录
            sql = "select b.ccr,a.cclx,a.ccsd,b.ksrq,b.jsrq,b.kssj,b.jssj,b.ccsc,b.qtcc,b.btcc,b.cxcc from uf_jcl_kq_ccjl a left join uf_jcl_kq_ccjl_dt1 b on a.id = b.mainid where b.ccr in (" + userIds + ") and b.ksrq>=? and b.ksrq<=? and (b.cxcc=0 or b.cxcc is null) order by b.ksrq,b.kssj";
            List<Map<String, Object>> evectionList = DbTools.getSqlToList(sql, startDate, endDate);
            for (Map<String, Object> map : evectionList) {
                map.put("cclx_name", itemMap.get(map.get("cclx")));
            }
            Map<String, List<Map<String, Object>>> evectioncollect = evectionList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("ccr"))));
            //加班计划
            sql = "select b.jbry,b.ksrq,b.kssj,a.jblx,b.jsrq,b.jssj,b.jbsc from uf_jcl_kq_jbjh a left join uf_jcl_kq_jbjh_dt1 b on a.id=b.mainid where b.jbry in (" + userIds + ") and b.ksrq>=? and b.ksrq<=? and (b.jbcx=0 or b.jbcx is null) order by b.ksrq,b.kssj";
            List<Map<String, Object>> overPlanDataList = DbTools.getSqlToList(sql, startDate, endDate);
            for (Map<String, Object> map : overPlanDataList) {
                map.put("jblx_name", itemMap.get(map.get("jblx")));
            }
            Map<String, List<Map<String, Object>>> overPlancollect = overPlanDataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("jbry"))));
            //加班结果
            sql = "select szjg,jbry,sjksrq,jbjgly,sjjsrq,sjkssj,sjjssj,sjjbsc,jblx,zt from uf_jcl_kq_jbjg where jbry in (" + userIds + ") and sjksrq>=? and sjjsrq<=? order by sjksrq,sjkssj";
            List<Map<String, Object>> overPlanResultList = DbTools.getSqlToList(sql, startDate, endDate);
            for (Map<String, Object> map : overPlanResultList) {
                map.put("jblx_name", itemMap.get(map.get("jblx")));
            }
            Map<String, List<Map<String, Object>>> overResultcollect = overPlanResultList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("jbry"))));
            List<Map<String, Object>> resultList = Lists.newArrayList();
            // Builds one entry per id in request order. Each data key is null when that employee
            // has no records of that kind, and a repeated id yields a repeated entry.
            for (String userId : userIds.split(",")) {
                Map<String, Object> map = Maps.newHashMap();
                Map<String, List<Map<String, Object>>> dataMap = Maps.newHashMap();
                dataMap.put("signDate", collect.get(userId));
                dataMap.put("askforLeave", askforLeavecollect.get(userId));
                dataMap.put("evection", evectioncollect.get(userId));
                dataMap.put("overPlan", overPlancollect.get(userId));
                dataMap.put("overResult", overResultcollect.get(userId));
                map.put("userId", userId);
                map.put("data", dataMap);
                resultList.add(map);
            }
            return ApiReturnTools.success(resultList);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }

    //查询默认日历
    @POST
    @Path("/getDefaultCalendar")
    @Produces(MediaType.TEXT_PLAIN)
    public String getDefaultCalendar(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            // Returns the calendars flagged mrrl '1' for the szjg value in the request. The list
            // may be empty or hold several rows.
            String sql = "select id, szjg, rlmc, rlsm from uf_jcl_kq_rlmc where mrrl = '1' and szjg=?";
            List<Map<String, Object>> calendarList = DbTools.getSqlToList(sql, paramMap.get("szjg"));
            return ApiReturnTools.success(calendarList);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }
    //重置默认日历
    @POST
    @Path("/dumpDefaultCalendar")
    @Produces(MediaType.TEXT_PLAIN)
    public String dumpDefaultCalendar(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            // Clears the flag on every calendar with that szjg in a single statement, so
            // afterwards none of them is marked.
            String sql = "update uf_jcl_kq_rlmc set mrrl = '0' where szjg=?";
            List<Map<String, Object>> resultList = Lists.newArrayList();
            Map<String, Object> map = Maps.newHashMap();
            // The update field is "1" when DbTools.update reports success and "0" otherwise. It is
            // wrapped in a one-element list so the reply has the same list shape as the other
            // handlers.
            if (DbTools.update(sql, paramMap.get("szjg"))) {
                map.put("update", "1");
            } else {
                map.put("update", "0");
            }
            resultList.add(map);
            return ApiReturnTools.success(resultList);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }
    //查询日历的引用次数
    @POST
    @Path("/getCalendarRef")
    @Produces(MediaType.TEXT_PLAIN)
    public String getCalendarRef(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        try {
            Map<String, Object> paramMap = ParamUtil.request2Map(request);
            String calendarId = Util.null2String(paramMap.get("id"));
            // Counts the rows in uf_jcl_kq_glpb whose qyrl equals the calendar id. The reply is a
            // one-row list holding refcount, which is 0 when the calendar is not referenced.
            String sql = "select count(id) refcount from uf_jcl_kq_glpb where qyrl = ?";
            List<Map<String, Object>> calendarList = DbTools.getSqlToList(sql, calendarId);
            return ApiReturnTools.success(calendarList);
        } catch (Exception e) {
            log.error("execute fail,catch error: [{}]", e);
            return ApiReturnTools.error("500", "saveApplicableOrganization error");
        }
    }

}
