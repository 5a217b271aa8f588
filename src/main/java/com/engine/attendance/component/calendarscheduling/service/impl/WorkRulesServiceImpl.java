/*
 * Backs an attendance calendar-scheduling screen with three operations. It lists shift records as
 * a paged single-select table, builds a month grid of employees with the shift set on each day,
 * and saves one shift for chosen employees and dates. For users other than UID 1, the grid and the
 * save reach only people found through personnel-group rows where uf_ryqz has userfor=5 and fzgly
 * equal to the current user, kept when inGroupPeriod says they overlap the requested dates. The
 * grid builder reads three lookup maps that are loaded once when an instance is created.
 */
package com.engine.attendance.component.calendarscheduling.service.impl;

import com.cloudstore.eccom.constant.WeaBoolAttr;
import com.cloudstore.eccom.pc.table.WeaTable;
import com.cloudstore.eccom.pc.table.WeaTableColumn;
import com.cloudstore.eccom.pc.table.WeaTableType;
import com.cloudstore.eccom.result.WeaResultMsg;
import com.engine.attendance.component.calendarscheduling.service.WorkRulesService;
import com.engine.attendance.component.persongroup.cmd.GetDatatableRecurrenceCmd;
import com.engine.attendance.component.persongroup.commonutil.PersongroupCommonUtil;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.PersonGroupListTypeEnum;
import com.engine.attendance.enums.RegularScheduleTypeEnum;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.BaseBean;
import weaver.general.PageIdConst;
import weaver.general.Util;

/**
 * Warnings are suppressed class-wide, which also covers the raw double-brace HashMap cells built
 * in getDepartSchedule and getCloumns.
 */
@SuppressWarnings("all")
public class WorkRulesServiceImpl extends Service implements WorkRulesService {
 
    private final static Logger log = LoggerFactory.getLogger(WorkRulesServiceImpl.class);

    /**
     * Loaded once per instance; getDepartSchedule reads it by the departmentid value of each
     * hrmresource row to fill the department column.
     */
    private Map<String, Object> departMentMap = PersongroupCommonUtil.getDepartMent();

    /**
     * Read by the subcompanyid1 value of each row to fill the subcompany column of the grid.
     */
    private Map<String, Object> subCompanyMap = PersongroupCommonUtil.getSubCompany();

    /**
     * Each value is split on "&" in getDepartSchedule: index 0 is the title, index 1 the content
     * shown in the cell, index 2 the color.
     */
    private Map<String, String> classesInformationMap = PersongroupCommonUtil.getClassesAndSimpleNameInformation();

    /**
     * Builds the shift table for the listed resources, valid on the current date, plus shifts with
     * no organization set.
     */
    @Override
    public Map<String, Object> getWorkRulesList(String resourceIds) {
        Map<String, Object> resultMap = new HashMap<>(4);
        log.info("getWorkRulesList : [{}]", resourceIds);

        // Form mode id of uf_jcl_kq_bcxx, passed to getAllDataIds so it looks up ids for that
        // form's records.
        String modeId = Utils.getFormmodeIdMap().get("uf_jcl_kq_bcxx");
        // The "-1" seed keeps the IN (...) list well-formed even when no resource returns any id.
        Set<String> bcids = Sets.newHashSet("-1");

        //根据多条件查询出所有能使用的班次
        for(String resourceId :resourceIds.split(",")){
             // Start and end are both the current date, so ids are collected only for today;
             // duplicates across resources collapse in the set.
             bcids.addAll(CommonUtil.getAllDataIds(resourceId,modeId, DateUtil.getCurrentDate(), DateUtil.getCurrentDate()));
         }

        WeaTable table = new WeaTable();
        // 设置builderController主键，用于获取builderController实例
        String pageId = "936b04850b7b478cafd59d1cf4cb9fc1";
        // The page id also keys the per-user page size lookup and the page UID below.
        table.setPageID(pageId);
        // 设置表格列表渲染唯一键
        table.setPageUID(String.format("%s_%s",pageId,user.getUID()));

        // 每页条数
        final String pageSize = PageIdConst.getPageSize(pageId,user.getUID());
        // The page size is read for this page and this user, so it can differ between users.
        table.setPagesize(pageSize);
        // 数据请求所需的后台参数，这里是要查询的字段名
        String fields = "t.id, t.mc,t.jc,t.ys,t.bcsdxx" ;
        // These backfields must name every column key added below (id, mc, jc, ys, bcsdxx).
        table.setBackfields(fields);


        // 设置sql查询的表名
        String fromSql = " from uf_jcl_kq_bcxx t ";
        table.setSqlform(fromSql);

        // Matches rows whose id is in the collected set, or rows whose attendance_organization is
        // '[]' or null.
        String sqlWhere = " where 1=1 and t.id in ("+String.join(",",bcids)+") or (attendance_organization = '[]' or attendance_organization is null)";
        table.setSqlwhere(sqlWhere) ;

        // 设置sql查询对应的主键id，用于判断重复请求
        table.setSqlprimarykey("id");

        // 新建表格列WeaTableColumn用来规定表格列的渲染
        // 下面这列对应backfields中的id，指定key可以唯一标识每行数据
        table.getColumns().add(new WeaTableColumn("id").setDisplay(WeaBoolAttr.FALSE));
        // 20%的列宽，对应字段mc
        table.getColumns().add(new WeaTableColumn("20%", "班次名称", "mc"));
        // 20%的列宽，对应字段jc
        table.getColumns().add(new WeaTableColumn("20%", "简称", "jc"));
        // 20%的列宽，对应字段ys
        table.getColumns().add(new WeaTableColumn("20%", "颜色", "ys"));
        // 40%的列宽，对应字段bcsdxx
        table.getColumns().add(new WeaTableColumn("40%", "班次时间", "bcsdxx"));

        // 单选表格
        table.setTableType(WeaTableType.RADIO);

        // The message starts as not successful, takes the table's data result and is then marked
        // successful before it is copied into the returned map.
        WeaResultMsg result = new WeaResultMsg(false);
        result.putAll(table.makeDataResult());
        result.success();
        resultMap.putAll(result.getResultMap());
        return resultMap;
    }

    /**
     * Returns one page of employees for the month in dateTime, each with the shift set on each
     * day, plus the columns, count and paging values.
     */
    @Override
    public Map<String, Object> getDepartSchedule(Map<String, Object> params) {
        Map<String, Object> resultMap = new HashMap<>();
        String dateTime = Util.null2String(params.get("dateTime"));
        // pageSize and pageindex must be numeric; Integer.valueOf throws NumberFormatException on
        // an empty or non-numeric value.
        int pageSize = Integer.valueOf(Util.null2String(params.get("pageSize")));
        int pageindex = Integer.valueOf(Util.null2String(params.get("pageindex")));
        String deparmentId = Util.null2String(params.get("deparment"));
        String subcompanyId = Util.null2String(params.get("subcompany"));
        String employeeIds = Util.null2String(params.get("employeeIds"));
        String username = Util.null2String(params.get("username"));
        String psersongroup = Util.null2String(params.get("psersongroup"));
        String userId = Util.null2String(user.getUID());
        // The clause starts as " 1=1", so later parts can always be added with " and" and the
        // string is never empty.
        String conditions = " 1=1";
        if (!"".equals(subcompanyId)) {
            // Util.getIntValue turns the id into a number before it is joined into the SQL text.
            conditions += " and subcompanyid1=" + Util.getIntValue(subcompanyId);
        }
        if (!"".equals(deparmentId)) {
            conditions += " and departmentid=" + Util.getIntValue(deparmentId);
        }
        if (!"".equals(username)) {
            // Single quotes are doubled so the name stays inside the LIKE literal.
            conditions += " and lastname like '%" + username.replace("'", "''") + "%'";
        }
        Set<String> psersongroupUserIds = null;
        //传条件获取人员id
        if (!"".equals(psersongroup)) {
            // A group filter takes precedence over employeeIds: those ids are removed from the
            // members instead of being used to narrow the query.
            psersongroupUserIds = CommonUtil.getEmpGroupUserIds(psersongroup);
            //如果是排班对象，传过来排班的人员，则系统需要排除传过来的人员
            if (!"".equals(employeeIds)) {
                for (String employeeId : employeeIds.split(",")) {
                    psersongroupUserIds.remove(employeeId);
                }
            }
        } else {
            if (!"".equals(employeeIds)) {
                // Each id is normalized through Util.getIntValue before it goes into the IN list.
                String safeEmployeeIds = Arrays.stream(employeeIds.split(","))
                        .map(employeeId -> String.valueOf(Util.getIntValue(employeeId)))
                        .collect(Collectors.joining(","));
                conditions += " and id in (" + safeEmployeeIds + ")";
            }
        }

        List<Map<String, Object>> dataTable = Lists.newArrayList();
        // Group members are fetched in chunks of 200 ids per IN clause; for example, 450 members
        // give queries of 200, 200 and 50 ids.
        if (psersongroupUserIds != null) {
            String querySql = "select id,subcompanyid1,departmentid,workcode,lastname from hrmresource where " + conditions + " and id in (";
            List<List<String>> userIdPartitions = Lists.partition(Lists.newArrayList(psersongroupUserIds), 200);
            for (List<String> userIdPartition : userIdPartitions) {
                String sql = querySql + String.join(",", userIdPartition) + ")";
                dataTable.addAll(DbTools.getSqlToList(sql));
            }
        }
        // One-based page bounds: pageindex 2 and pageSize 20 give rows 20 up to but not including
        // 40.
        int startindex = (pageindex - 1) * pageSize;
        int endindex = pageindex * pageSize;
        int monthDays = DateUtil.getDays(dateTime, 5);
        // dateTime is a year-month value; with a month of 30 days the range runs from YYYY-MM-01
        // to YYYY-MM-30.
        String startTime = dateTime + "-01";
        String endTime = dateTime + "-" + monthDays;
        String sql = "";
        String querySql = "";

        // UID 1 without a group filter sees every matching hrmresource row with no date window;
        // with a group filter, the chunked result above is kept.
        if ("1".equals(userId)) {
            if ("".equals(psersongroup)) {
                querySql = "select id,subcompanyid1,departmentid,workcode,lastname from hrmresource ";
                if (!conditions.equals("")) {
                    querySql += " where " + conditions;
                }
                dataTable = DbTools.getSqlToList(querySql);
            }
        } else {
            // For other users the candidate rows are later reduced to people in the user's groups.
            if ("".equals(psersongroup)) {
                querySql = "select id,subcompanyid1,departmentid,workcode,lastname from hrmresource ";
                if (!conditions.equals("")) {
                    querySql += " where " + conditions;
                }
                dataTable = DbTools.getSqlToList(querySql);
            }
            //根据排班岗位获取能排班的数据
            sql = "select a.list_type,b.mainid,b.empid,b.filters,b.bdate,b.edate from uf_ryqz a left join uf_ryqz_dt1 b on a.id=b.mainid  where a.userfor=5 and a.fzgly=?";
            // Only group rows whose period overlaps the requested month are kept.
            List<Map<String, Object>> personnelGrouping = DbTools.getSqlToList(sql, userId);
            personnelGrouping = personnelGrouping.stream().
                    filter(e -> inGroupPeriod(e, startTime, endTime)).
                    collect(Collectors.toList());
            //存储每一个人能排班的时间
            Map<String, String> userIdMap = Maps.newHashMap();
            //当前用户本人整月可排班
            userIdMap.put(userId, startTime + "," + endTime);


            // Each row gives a window: the later of month start and bdate, up to the earlier of
            // month end and edate. With bdate on day 10 and no edate, the window is
            // "YYYY-MM-10,YYYY-MM-30". A later row for the same person overwrites an earlier one.
            for (Map<String, Object> data : personnelGrouping) {
                String empid = Util.null2String(data.get("empid"));
                String filters = Util.null2String(data.get("filters"));
                String list_type = Util.null2String(data.get("list_type"));
                String bdate = Util.null2String(data.get("bdate"));
                String edate = Util.null2String(data.get("edate"));
                String date = "";

                //根据时间范围获取时间作为能排班的时间段处理
                if (bdate.equals("") || DateUtil.getTime(startTime).compareTo(DateUtil.getTime(bdate)) >= 0) {
                    date = startTime;
                } else {
                    date = bdate;
                }
                if (!edate.equals("") && DateUtil.getTime(endTime).compareTo(DateUtil.getTime(edate)) > 0) {
                    if (DateUtil.getTime(endTime).compareTo(DateUtil.getTime(edate)) > 0) {
                        date += "," + edate;
                    }
                } else {
                    date += "," + endTime;
                }
                //配置的是人员
                if (PersonGroupListTypeEnum.PERSON.getKey().equals(list_type) && !"".equals(empid)) {
                    userIdMap.put(empid, date);
                } else if (PersonGroupListTypeEnum.CONDITION.getKey().equals(list_type) && !"".equals(filters)) {
                    //如果存在排班人员范围的话，则要判断时候管理的人员的用户情况
                    filters = filters.replace("\uFF41\uFF4E\uFF44", "and");
                    filters = filters.replace("\uFF4F\uFF52", "or");
                    sql = "select id,seclevel from hrmresource where " + conditions;
                    //包含自定义字段的处理
                    if (filters.contains("field")) {
                        // Filters that mention "field" need custom field data, so hrmresource is
                        // joined with cus_fielddata for the HrmCustomFieldByInfoType scope,
                        // limited to ids that also meet the base conditions.
                        sql = "select a.id from hrmresource a left join cus_fielddata b on a.id=b.id where scope='HrmCustomFieldByInfoType' and " + filters + " and a.id in (select id from hrmresource where" + conditions + ")";
                    } else {
                        sql += " and " + filters;
                    }
                    log.info("getPersonnelGroupingByPerson filter sql : {}", sql);
                    List<Map<String, Object>> dataList = DbTools.getSqlToList(sql);
                    for (Map<String, Object> dataMap : dataList) {
                        String hrmId = Util.null2String(dataMap.get("id"));
                        userIdMap.put(hrmId, date);
                    }
                }
            }
            //移除不在可排班范围内的人员，其余人员记录可排班时间段
            for (int i = 0; i < dataTable.size(); i++) {
                Map<String, Object> map = dataTable.get(i);
                String id = Util.null2String(map.get("id"));
                if (userIdMap.get(id) == null) {
                    dataTable.remove(i);
                    i--;
                } else {
                    map.put("effectTime", userIdMap.get(id));
                }
            }
        }
        // The count is taken before paging, so it is the total over all pages.
        int total = dataTable.size();
        //设置总记录数
        resultMap.put("count", total);
        // Bounds are clamped to the list: with 25 rows, page 3 of size 20 gives start 40 and end
        // 25, so start becomes 25 and the page is empty.
        if (endindex > total) {
            endindex = total;
        }
        if (startindex > endindex) {
            startindex = endindex;
        }
        if (startindex < 0) {
            startindex = 0;
        }
        dataTable = dataTable.subList(startindex, endindex);
        // One parameter map is reused for every person; only pbdx changes in each pass of the
        // loop.
        Map<String, Object> param = Maps.newHashMap();
        param.put("tableName", params.get("tableName"));
        param.put("startDate", startTime);
        param.put("endDate", endTime);
        param.put("pblx", "0");
        param.put("current", "1");
        // A page size of 31 lets a whole month of days come back in one page.
        param.put("pageSize", "31");
        param.put("recurrence", "1");


        List<Map<String, Object>> datas = Lists.newArrayList();
        for (Map<String, Object> map : dataTable) {

            // The effect window is split into its start and end dates; rows with no window leave
            // both empty.
            String id = map.get("id").toString();
            String effectTime = Util.null2String(map.get("effectTime"));
            String startEffectTime = "";
            String endEffectTime = "";
            if (!"".equals(effectTime)) {
                startEffectTime = effectTime.split(",")[0];
                endEffectTime = effectTime.split(",")[1];
            }
            Map<String, Object> data = Maps.newHashMap();
            data.put("workcode", map.get("workcode"));
            data.put("resourceId", id);
            data.put("lastname", map.get("lastname"));
            data.put("subcompanyId", map.get("subcompanyid1"));
            data.put("subcompany", subCompanyMap.get(map.get("subcompanyid1")));
            data.put("departmentId", map.get("departmentid"));
            data.put("department", departMentMap.get(map.get("departmentid")));
            param.put("pbdx", id);
            // The recurrence query runs once per row on the page, so the work grows with the page
            // size.
            Map<String, Object> result = commandExecutor.execute(new GetDatatableRecurrenceCmd(param));
            List<Map<String, Object>> dataTableList = (List<Map<String, Object>>) result.get("dataTableList");
            dataTableList = Utils.getSchedulingList(dataTableList);
            log.info("dataTableList : [{}]", dataTableList);

            for (Map<String, Object> scheduleMap : dataTableList) {
                String bcrq = Util.null2String(scheduleMap.get("bcrq"));
                String bcxx = Util.null2String(scheduleMap.get("bcxx"));
                // Days with no shift set get no entry, so that cell stays empty in the grid.
                if ("".equals(bcxx)) {
                    continue;
                }
                // The shift id is looked up in classesInformationMap; missing parts of the split
                // become empty strings through the length checks.
                String[] strArr = classesInformationMap.get(bcxx).split("&");
                //班次简称
                String content = strArr.length > 1 ? strArr[1] : "";
                //班次名称
                String title = strArr.length > 0 ? strArr[0] : "";
                //班次颜色
                String color = strArr.length > 2 ? strArr[2] : "";
                // Cells are editable only when their date lies inside the person's window; rows
                // without a window, as on the UID 1 path, are always editable.
                if (!"".equals(effectTime)) {
                    if (DateUtil.getTime(bcrq).compareTo(DateUtil.getTime(startEffectTime)) >= 0 && DateUtil.getTime(bcrq).compareTo(DateUtil.getTime(endEffectTime)) <= 0) {
                        // Each cell is stored under its date string bcrq, which matches the
                        // dataIndex of a day column from getCloumns.
                        data.put(bcrq, new HashMap() {{
                            put("content", content);
                            put("title", title);
                            put("id", bcxx);
                            put("edit", true);
                            put("color", color);
                        }});
                    } else {
                        data.put(bcrq, new HashMap() {{
                            put("content", content);
                            put("title", title);
                            put("id", bcxx);
                            put("edit", false);
                            put("color", color);
                        }});
                    }
                } else {
                    data.put(bcrq, new HashMap() {{
                        put("content", content);
                        put("title", title);
                        put("id", bcxx);
                        put("edit", true);
                        put("color", color);
                    }});
                }
            }
            datas.add(data);
        }
        //排班结果数据
        resultMap.put("datas", datas);

        //排班结果的列数据
        resultMap.put("columns", getCloumns(monthDays, startTime));
        //每一页条数
        resultMap.put("pagesize", pageSize);
        //页码
        resultMap.put("pageindex", pageindex);
        // The map returned carries datas, columns, count, pagesize and pageindex.
        return resultMap;
    }

    /**
     * Returns four fixed left columns followed by one column per day. Widths come from the
     * jclAttendance properties, and each day column's dataIndex is the date of that day, so it
     * matches the date keys in each data row.
     */
    public List<Map<String, Object>> getCloumns(int monthDays, String startTime) {
        BaseBean bb = new BaseBean();
        String numberWidth = bb.getPropValue("jclAttendance", "numberWidth");
        String nameWidth = bb.getPropValue("jclAttendance", "nameWidth");
        String subcompantWidth = bb.getPropValue("jclAttendance", "subcompantWidth");
        String departmentWidth = bb.getPropValue("jclAttendance", "departmentWidth");
        String classWidth = bb.getPropValue("jclAttendance", "classWidth");
        List<Map<String, Object>> cloumns = Lists.newArrayList();
        cloumns.add(new HashMap() {{
            put("title", "编号");
            put("width", numberWidth);
            put("dataIndex", "workcode");
            put("key", "workcode");
            put("fixed", "left");
            put("align", "center");
        }});

        cloumns.add(new HashMap() {{
            put("title", "姓名");
            put("width", nameWidth);
            put("dataIndex", "lastname");
            put("key", "lastname");
            put("fixed", "left");
            put("align", "center");
        }});
        cloumns.add(new HashMap() {{
            put("title", "分部");
            put("width", subcompantWidth);
            put("dataIndex", "subcompany");
            put("key", "subcompany");
            put("fixed", "left");
            put("align", "center");
        }});
        cloumns.add(new HashMap() {{
            put("title", "部门");
            put("width", departmentWidth);
            put("dataIndex", "department");
            put("key", "department");
            put("fixed", "left");
            put("align", "center");
        }});

        for (int i = 0; i < monthDays; i++) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("title", i + 1);
            // For i = 0 the dataIndex is startTime itself; the title and key count from 1.
            map.put("dataIndex", DateUtil.AfterDay(startTime, i));
            map.put("key", i + 1);
            map.put("width", classWidth);
            map.put("isCalendar", 0);
            cloumns.add(map);
        }
        return cloumns;
    }

    /**
     * Saves one shift for each allowed resource on each date, as one batch of organization rows
     * and detail rows.
     */
    @Override
    public Map<String, Object> saveCalendarWork(Map<String, Object> params) {
        String bcxxId = Util.null2String(params.get("bcxx"));
        String resourceIds = Util.null2String(params.get("resourceIds"));
        String dateArrs = Util.null2String(params.get("date"));//日期数组
        Map<String, Object> resultMap = Maps.newHashMap();
        // An empty resourceIds or date string yields a single empty element, not an empty list.
        List<String> resourceList = Arrays.asList(resourceIds.split(","));
        List<String> dateList = Arrays.asList(dateArrs.split(","));
        List<Map<String, Object>> insertDataList = Lists.newArrayList();
        String formmodeid = Utils.getFormmodeIdMap().get("uf_pbjg");
        List<Map<String, Object>> organizationList = Lists.newArrayList();
        for (String date : dateList) {
            List<String> beContainIds = null;
            // UID 1 may schedule every resource; other users are checked again for each date
            // through getHaveResourceIds.
            if (user.getUID() == 1) {
                beContainIds = resourceList;
            } else {
                beContainIds = getHaveResourceIds(String.valueOf(user.getUID()), resourceList, date);
            }
            for (String str : beContainIds) {
                Map<String, Object> map = Maps.newHashMap();
                map.put("dx", str);
                map.put("dxlx", "0");
                // rqlx is worked out per person and per date.
                map.put("rqlx", CommonUtil.getRqlx(str, date));
                map.put("bcrq", date);
                organizationList.add(map);
            }
            String sql = "select id,mc,sfxx from uf_jcl_kq_bcxx where id=?";
            // The same query runs for every date; get(0) throws IndexOutOfBoundsException if the
            // shift id does not exist.
            List<Map<String, Object>> bcxxList = DbTools.getSqlToList(sql, bcxxId);
            //数据明细
            Map<String, Object> insertDataMap = Maps.newHashMap();
            // The map is added to the list before it is filled; the later puts still show because
            // the list holds the same object.
            insertDataList.add(insertDataMap);
            insertDataMap.put("pbtj", RegularScheduleTypeEnum.CALENDAR.getKey());
            insertDataMap.put("bcrq", date);
            //日历排班默认班次是休息的话需要给个休息字段
            insertDataMap.put("sfxx", bcxxList.get(0).get("sfxx"));
            insertDataMap.put("sfdkpp", CheckBoxEnum.UNCHECKED.getKey());
            insertDataMap.put("bcxx", bcxxId);
            insertDataMap.put("pbrq", DateUtil.getCurrentDate());
            // Only the HH:mm part of the current timestamp is stored in pbsj.
            insertDataMap.put("pbsj", DateUtil.getCurrentTime("yyyy-MM-dd HH:mm").split(" ")[1]);
        }
        // All organization rows and detail rows are passed together in one insert call, along with
        // the form mode id of uf_pbjg.
        resultMap.put("result", PersongroupCommonUtil.insertShiftSchedulingResults(organizationList, insertDataList, formmodeid));
        return resultMap;
    }


    /**
     * 人员分组明细行的有效期（bdate、edate 为空则该侧不限）与 startDate~endDate 有交集
     */
    private static boolean inGroupPeriod(Map<String, Object> row, String startDate, String endDate) {
        String bdate = Util.null2String(row.get("bdate"));
        String edate = Util.null2String(row.get("edate"));
        // For example, a row from day 10 to day 20 against a range of day 1 to day 30 passes both
        // checks, since day 30 is on or after day 10 and day 1 is on or before day 20.
        return (bdate.equals("") || DateUtil.getTime(endDate).compareTo(DateUtil.getTime(bdate)) >= 0) &&
                (edate.equals("") || DateUtil.getTime(startDate).compareTo(DateUtil.getTime(edate)) <= 0);
    }

    /**
     * Keeps, in input order, the resources the user may schedule on one date: members of the
     * user's groups valid on that date, plus the user.
     */
    public List<String> getHaveResourceIds(String userId, List<String> resourceIds, String date) {
        //根据排班岗位获取能排班的数据
        String sql = "select a.list_type,b.mainid,b.empid,b.filters,b.bdate,b.edate from uf_ryqz a left join uf_ryqz_dt1 b on a.id=b.mainid  where a.userfor=5 and a.fzgly=?";
        List<Map<String, Object>> personnelGrouping = DbTools.getSqlToList(sql, userId);
        // Passing the date as both start and end keeps only group rows that are valid on that one
        // day.
        personnelGrouping = personnelGrouping.stream().
                filter(e -> inGroupPeriod(e, date, date)).
                collect(Collectors.toList());
        // The set is resolved from the filtered group rows, and the user's own id is added so
        // self-scheduling is always allowed.
        Set<String> userIds = PersongroupCommonUtil.getUserIdsByPersonnelGrouping(personnelGrouping);
        userIds.add(userId);
        List<String> beContainIds = Lists.newArrayList();
        // Input order is kept, and a resource listed twice is kept twice.
        for (String resourceId : resourceIds) {
            if (userIds.contains(resourceId)) {
                beContainIds.add(resourceId);
            }
        }
        log.info("be contain userIds : [{}]", beContainIds);
        return beContainIds;
    }
}
