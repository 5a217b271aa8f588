/*
 * Aggregates attendance into per-employee, per-subcompany, per-department counts and durations for
 * each item in uf_jcl_kq_kqxm, drawing on daily results, punch corrections and leave slips.
 * addAttendanceSummary rebuilds the detail rows of stored summary headers on a background thread.
 * getCqSummaryReport reads those rows for the current or previous month, or computes them live for
 * a date range, then pivots them into one row per employee for paging or the Excel export.
 * getUserManageInfo sets the visibility mode, which getManageEmpIds applies per month and
 * checkViewAuth applies per day. refreshViewAttendanceDaily rebuilds the v_attdaily view, which
 * pivots the same sources in SQL.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.engine.attendance.attendanceanalysis.service.AttendanceSummaryService;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.PersonGroupListTypeEnum;
import com.engine.attendance.workflow.cmd.GetCqSummarySearchConditionCmd;
import com.engine.common.exception.AttendanceRunTimeException;
import com.engine.common.util.CommonUtil;
import com.engine.common.util.DbTools;
import com.engine.core.impl.Service;
import com.engine.kq.biz.KQHolidaySetBiz;
import com.engine.kq.biz.KQReportBiz;
import com.engine.kq.util.ExcelUtil;
import com.engine.kq.util.PageUidFactory;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import weaver.conn.RecordSet;
import weaver.general.BaseBean;
import weaver.general.TimeUtil;
import weaver.general.Util;
import weaver.hrm.company.DepartmentComInfo;
import weaver.hrm.company.SubCompanyComInfo;
import weaver.hrm.job.JobTitlesComInfo;
import weaver.hrm.resource.ResourceComInfo;
import weaver.systeminfo.SystemEnv;

/**
 * <p>
 * (考勤汇总接口实现)
 * </p>
 */
public class AttendanceSummaryServiceImpl extends Service implements AttendanceSummaryService {

    /**
     * Logger for the writeLog calls made throughout the class, including those made from the
     * background thread that addAttendanceSummary starts.
     */
    BaseBean bs = new BaseBean();

    /**
     * Accepts comma-separated summary header ids in params.mainIds, rebuilds each header's detail
     * rows on a new thread and returns an empty map at once. Completion can only be observed
     * through the hzzt column of uf_jcl_kq_cqhz: 1 while running, 2 after every id has finished, 0
     * after any exception. Each header contributes a subcompany (fb) and an inclusive date range
     * (ksrq, jsrq), which the three list builders use to select source rows.
     */
    @Override
    public Map<String, Object> addAttendanceSummary(final Map<String, Object> params) {
        bs.writeLog("params : " + params);
        // Normalised before the thread starts, so a non-numeric entry throws NumberFormatException
        // to the caller and no header status changes; e.g. " 12, 7" becomes "12,7". Because it is
        // assigned once, the lambda can capture it.
        String mainIds = toIdList(Util.null2String(params.get("mainIds")));
        bs.writeLog("mainIds : " + mainIds);

        Thread thread1 = new Thread(() -> {
            // An empty id string leaves this list empty, so the loop below does nothing.
            List<String> mainIdList = new ArrayList<>();
            if (!mainIds.equals("")) {
                mainIdList = Arrays.asList(mainIds.split(","));
            }
            // All requested headers are flagged as in progress by one statement, before any of
            // them is processed.
            String startUpdateSql = "update uf_jcl_kq_cqhz set hzzt = 1 where id in (" + mainIds + ")";
            DbTools.update(startUpdateSql);
            // A single try wraps the whole loop. An exception in one header stops the headers
            // after it and resets every requested header to hzzt 0, including those whose details
            // were already rewritten.
            try {
                for (String mainId : mainIdList) {
                    List<Map<String, String>> addList = new ArrayList<>();

                    // The header row supplies the subcompany and the range. The id came through
                    // toIdList, so it is a plain number in this SQL.
                    String sql = "select * from uf_jcl_kq_cqhz where id=" + mainId;
                    Map<String, Object> data = DbTools.getSqlToMap(sql);
                    String subCompany = Util.null2String(data.get("fb"));
                    String startDate = Util.null2String(data.get("ksrq"));
                    String endDate = Util.null2String(data.get("jsrq"));
                    bs.writeLog("subCompany : " + subCompany + ", startDate : " + startDate + ", endDate : " + endDate);

                    // A header lacking a subcompany, start or end date is skipped and its existing
                    // detail rows are left untouched. It is still set to hzzt 2 at the end along
                    // with the others.
                    if (subCompany.equals("") || startDate.equals("") || endDate.equals("")) {
                        continue;
                    }

                    // Expands the header's subcompany into the list that the three builders splice
                    // into their "in (...)" filters on the result's fbid.
                    String subCompanyListStr = SubCompanyComInfo.getAllChildSubcompanyId(subCompany, subCompany);

                    // 考勤结果
                    List<Map<String, String>> cqAddList = getCqAddList(mainId, subCompanyListStr, startDate, endDate);
                    bs.writeLog("cqAddList_size : " + cqAddList.size());
                    // The three sources are appended in a fixed order: results, then corrections,
                    // then leave slips. Each builder produces at most one row per subcompany,
                    // department, employee and item key.
                    if (cqAddList.size() > 0) {
                        addList.addAll(cqAddList);
                    }

                    // 补打卡
                    List<Map<String, String>> bdkAddList = getBdkAddList(mainId, subCompanyListStr, startDate, endDate);
                    bs.writeLog("bdkAddList_size : " + bdkAddList.size());
                    if (bdkAddList.size() > 0) {
                        addList.addAll(bdkAddList);
                    }

                    // 请假
                    List<Map<String, String>> cqjtAddList = getCqjtAddList(mainId, subCompanyListStr, startDate, endDate);
                    bs.writeLog("cqjtAddList_size : " + cqjtAddList.size());
                    if (cqjtAddList.size() > 0) {
                        addList.addAll(cqjtAddList);
                    }

                    bs.writeLog("addList_size : " + addList.size());

                    // 入库之前先清除原数据
                    String delSql = "delete from uf_jcl_kq_cqhz_dt1 where mainid = " + mainId;
                    // Deleting first makes a rerun replace this header's details instead of adding
                    // a second copy. The delete runs even when addList is empty, so a rerun with
                    // no source data leaves the header with no details.
                    boolean delSign = DbTools.update(delSql);
                    bs.writeLog("delSign : " + delSign + ", delSql : " + delSql);

                    // 批量插入
                    List<List> dataList = new ArrayList<>();

                    // The parameter order must match the nine columns: mainid, ry, kqxm, lc, lf,
                    // ls, lt, gzfb, gzbm. Each builder sets at most one of lt, ls or lf, according
                    // to the item's unit, so the other two bind as null.
                    String insertSql = " insert into uf_jcl_kq_cqhz_dt1(mainid,ry,kqxm,lc,lf,ls,lt,gzfb,gzbm) values(?,?,?,?,?,?,?,?,?)";
                    // Each map becomes one parameter row. The header id comes from the loop
                    // variable, not from the map's own mainid entry.
                    for (Map<String, String> map : addList) {
                        List<String> list = new ArrayList<>();
                        list.add(mainId);
                        list.add(map.get("ry"));
                        list.add(map.get("kqxm"));
                        list.add(map.get("lc"));
                        list.add(map.get("lf"));
                        list.add(map.get("ls"));
                        list.add(map.get("lt"));
                        // An empty subcompany or department id is stored as NULL rather than as an
                        // empty string.
                        list.add("".equals(map.get("gzfb")) ? null : map.get("gzfb"));
                        list.add("".equals(map.get("gzbm")) ? null : map.get("gzbm"));
                        dataList.add(list);
                    }
                    bs.writeLog("dataList_size : " + dataList.size());
                    // With no rows the batch is skipped, and the header still ends at hzzt 2 with
                    // its details just deleted.
                    if (dataList.size() > 0) {
                        RecordSet rs = new RecordSet();
                        bs.writeLog("入库开始---");
                        // The boolean outcome of the batch is only logged; a false result does not
                        // change the header status.
                        boolean insertSign = rs.executeBatchSql(insertSql, dataList);
                        bs.writeLog("insertSign : " + insertSign);
                    }
                }

                // Reached only when every header in the list was processed without an exception.
                String endUpdateSql = "update uf_jcl_kq_cqhz set hzzt = 2 where id in (" + mainIds + ")";
                DbTools.update(endUpdateSql);
            } catch (Exception e) {
                // The stack trace goes to standard error rather than to the bs log, and all
                // requested headers return to hzzt 0.
                e.printStackTrace();
                String endUpdateSql = "update uf_jcl_kq_cqhz set hzzt = 0 where id in (" + mainIds + ")";
                DbTools.update(endUpdateSql);
            }
        });
        thread1.start();

        // The map is returned without waiting for the thread and carries no result.
        return new HashMap<>();
    }

    /**
     * Builds the summary grid: a column list of name, subcompany, department and one column per
     * attendance item, plus rows merged per employee, subcompany and department. Option 9 or 10
     * reads stored summary details for the current or previous month; any other option computes
     * totals live for a date range. When params.exportSign is 1, all rows are returned unpaged for
     * exportCqSummaryReport; otherwise one page is returned with paging counters and holidays. Any
     * exception is logged and returned as errorMessage in a partly filled map.
     */
    @Override
    public Map<String, Object> getCqSummaryReport(Map<String, Object> params) {
        Map<String, Object> retmap = new HashMap<String, Object>();
        try {

            // The page uid ties the page size to this report for the current user through
            // KQReportBiz.getPageSize.
            String pageUid = PageUidFactory.getHrmPageUid("CqSummaryReport");

            SubCompanyComInfo subCompanyComInfo = new SubCompanyComInfo();
            DepartmentComInfo departmentComInfo = new DepartmentComInfo();
            ResourceComInfo resourceComInfo = new ResourceComInfo();
            JobTitlesComInfo jobTitlesComInfo = new JobTitlesComInfo();

            // Filters arrive as a JSON string under params.data rather than as separate request
            // parameters.
            JSONObject jsonObj = JSON.parseObject(Util.null2String(params.get("data")));
            String attendanceSerial = Util.null2String(jsonObj.get("attendanceSerial"));
            String fromDate = Util.null2String(jsonObj.get("fromDate"));
            String toDate = Util.null2String(jsonObj.get("toDate"));

            String typeSelect = Util.null2String(jsonObj.get("typeselect"));

            // 未选择时间范围时默认为3
            if (typeSelect.length() == 0) {
                typeSelect = "3";
            }

            // 按所选时间范围计算起止日期
            if (!typeSelect.equals("") && !typeSelect.equals("0") && !typeSelect.equals("6")) {
                if(typeSelect.equals("1")){
                    fromDate = TimeUtil.getCurrentDateString();
                    toDate = TimeUtil.getCurrentDateString();
                } else {
                    fromDate = TimeUtil.getDateByOption(typeSelect, "0");
                    toDate = TimeUtil.getDateByOption(typeSelect, "1");
                }
            }


            // Each of these filters may be empty. For the monthly options they go to getDtDates;
            // for the others the whole jsonObj goes to getTemAttendanceSummary, which reads the
            // same keys again.
            String status = Util.null2String(jsonObj.get("status"));
            String subCompanyId = Util.null2String(jsonObj.get("subCompanyId"));
            String departmentId = Util.null2String(jsonObj.get("departmentId"));
            String resourceId = Util.null2String(jsonObj.get("resourceId"));
            bs.writeLog("status : " + status + ", subCompanyId : " + subCompanyId + ", departmentId : " + departmentId + ", resourceId : " + resourceId);

            String needHidePortal = Util.null2String(jsonObj.get("allLevel"));
            String isNoAccount = Util.null2String(jsonObj.get("isNoAccount"));
            String viewScope = Util.null2String(jsonObj.get("viewScope"));
            String isFromMyAttendance = Util.null2String(jsonObj.get("isFromMyAttendance"));

            // 1 is the fallback page index passed to Util.getIntValue, and the page size is
            // resolved per page uid and user.
            int pageIndex = Util.getIntValue(Util.null2String(jsonObj.get("pageIndex")), 1);
            int pageSize = KQReportBiz.getPageSize(Util.null2String(jsonObj.get("pageSize")), pageUid, user.getUID());
            int count = 0;
            int pageCount = 0;
            int isHavePre = 0;
            int isHaveNext = 0;

            // The first three columns are fixed. Their dataIndex values match the lastname,
            // subcompany and department keys set on each row below.
            List<Object> columns = new ArrayList<>();
            Map<String, Object> column = null;

            column = new HashMap<>();
            column.put("title", SystemEnv.getHtmlLabelName(413, user.getLanguage()));
            column.put("unit", "");
            column.put("dataIndex", "lastname");
            column.put("type", "lastname");
            column.put("key", "lastname");
            column.put("rowSpan", 3);
            column.put("width", 105);
            column.put("showDetial", "1");
            columns.add(column);

            column = new HashMap<>();
            column.put("title", SystemEnv.getHtmlLabelName(528842, user.getLanguage()));
            column.put("unit", "");
            column.put("dataIndex", "subcompany");
            column.put("type", "subcompany");
            column.put("key", "subcompany");
            column.put("rowSpan", 3);
            column.put("width", 105);
            column.put("showDetial", "1");
            columns.add(column);

            column = new HashMap<>();
            column.put("title", SystemEnv.getHtmlLabelName(528843, user.getLanguage()));
            column.put("unit", "");
            column.put("dataIndex", "department");
            column.put("type", "department");
            column.put("key", "department");
            column.put("rowSpan", 3);
            column.put("width", 105);
            column.put("showDetial", "1");
            columns.add(column);

            // Adds one column per configured item, keyed "kqxm_" plus the item id; e.g. id 5 gives
            // kqxm_5, the same key the row merge below writes. The unit label comes from
            // getKqxmUnit and is empty for an unknown hsdw.
            String kqxmSql = "select * from uf_jcl_kq_kqxm";
            List<Map<String, Object>> kqxmDates = DbTools.getSqlToList(kqxmSql);
            
            for (Map<String, Object> kqxm : kqxmDates) {
                String unit = getKqxmUnit(Util.null2String(kqxm.get("hsdw")));

                column = new HashMap<>();
                column.put("title", kqxm.get("mc"));
                column.put("unit", unit);
                column.put("dataIndex", "kqxm_" + kqxm.get("id"));
                column.put("type", "kqxm_" + kqxm.get("id"));
                column.put("key", "kqxm_" + kqxm.get("id"));
                column.put("rowSpan", 3);
                column.put("width", 105);
                column.put("showDetial", "1");
                columns.add(column);
            }

            bs.writeLog("columns : " + columns);


            List<Map<String, Object>> dtDates = null;
            // Today's date is the base for options 9 and 10. In January, minusMonths(1) yields
            // December of the previous year, so the year and month stay consistent.
            LocalDate targetDate = LocalDate.now();
            bs.writeLog("currentDate : " + targetDate);

            // 查询当月
            if (typeSelect.equals("9")) {
                // The month is passed unpadded, e.g. 3, and getDtDates pads it only for the
                // visibility check.
                String targetYear = String.valueOf(targetDate.getYear());
                String targetMonth = String.valueOf(targetDate.getMonthValue());
                bs.writeLog("targetYear : " + targetYear + ", targetMonth : " + targetMonth);

                dtDates = getDtDates(targetYear, targetMonth, status, subCompanyId, departmentId, resourceId);
            } else if (typeSelect.equals("10")) { // 查询上月
                targetDate = targetDate.minusMonths(1);
                String targetYear = String.valueOf(targetDate.getYear());
                String targetMonth = String.valueOf(targetDate.getMonthValue());
                bs.writeLog("targetYear : " + targetYear + ", targetMonth : " + targetMonth);

                dtDates = getDtDates(targetYear, targetMonth, status, subCompanyId, departmentId, resourceId);
            } else {
                // Other options push the computed range back into jsonObj because
                // getTemAttendanceSummary reads fromDate and toDate from it. That method also
                // re-derives them from typeselect using the same rules.
                jsonObj.put("fromDate", fromDate);
                jsonObj.put("toDate", toDate);
                dtDates = getTemAttendanceSummary(jsonObj);
            }

            bs.writeLog("dtDates_size : " + (dtDates == null ? "null" : dtDates.size()));

            // Rows are merged by employee, subcompany and department, e.g. key 101_3_12, so an
            // employee who appears under two departments yields two report rows. Each detail row
            // fills one kqxm_ cell, and a later row with the same key and item overwrites the
            // earlier value.
            Map<String, Map<String, String>> groupData = new HashMap<>();
            for (Map<String, Object> map : dtDates) {
                String groupKey = map.get("ry") + "_" + map.get("gzfb") + "_" + map.get("gzbm");
                Map<String, String> itemMap = new HashMap<>();
                if (groupData.get(groupKey) == null) {
                    itemMap.put("resourceId", Util.null2String(map.get("ry")));
                    itemMap.put("lastname", resourceComInfo.getLastname(Util.null2String(map.get("ry"))));
                    itemMap.put("subcompanyId", Util.null2String(map.get("gzfb")));
                    itemMap.put("subcompany", subCompanyComInfo.getSubcompanyname(Util.null2String(map.get("gzfb"))));
                    itemMap.put("departmentId", Util.null2String(map.get("gzbm")));
                    itemMap.put("department", departmentComInfo.getDepartmentName(Util.null2String(map.get("gzbm"))));
                    // The cell shows the duration when one is present. The builders set at most
                    // one of lt, ls and lf, so concatenating them yields that single value; e.g.
                    // lt 1.5 gives "1.5". When all three are empty, the count lc is shown, e.g.
                    // "3". kqxm and lc must be non-null because toString is called on them.
                    String cumulativeValue = Util.null2String(map.get("lt")) + Util.null2String(map.get("ls")) + Util.null2String(map.get("lf"));
                    if (!cumulativeValue.equals("")) {
                        itemMap.put("kqxm_" + map.get("kqxm").toString(), cumulativeValue);
                    } else {
                        itemMap.put("kqxm_" + map.get("kqxm").toString(), map.get("lc").toString());
                    }
                    groupData.put(groupKey, itemMap);
                } else {
                    // An existing row is updated in place; the put that follows stores the same
                    // object again.
                    itemMap = groupData.get(groupKey);
                    String cumulativeValue = Util.null2String(map.get("lt")) + Util.null2String(map.get("ls")) + Util.null2String(map.get("lf"));
                    if (!cumulativeValue.equals("")) {
                        itemMap.put("kqxm_" + map.get("kqxm").toString(), cumulativeValue);
                    } else {
                        itemMap.put("kqxm_" + map.get("kqxm").toString(), map.get("lc").toString());
                    }
                    groupData.put(groupKey, itemMap);
                }
            }

            // HashMap values have no order, so rows are sorted by resourceId as text. "100"
            // therefore sorts before "23", because the comparison is character by character, not
            // numeric.
            List<Map<String, String>> dataList = new ArrayList<>(groupData.values());
            Collections.sort(dataList, new Comparator<Map<String, String>>(){
                @Override
                public int compare(Map<String, String> o1, Map<String, String> o2) {
                    String resourceId1 = o1.get("resourceId").toString();
                    String resourceId2 = o2.get("resourceId").toString();
                    return resourceId1.compareTo(resourceId2);
                }
            });

            // exportSign is read from the outer params, not from the JSON data;
            // exportCqSummaryReport sets it to 1.
            String exportSign = Util.null2String(params.get("exportSign"));
            if (exportSign.equals("1")) {
                retmap.put("columns", columns);
                // The export receives the full sorted row list and the full column list.
                retmap.put("datas", dataList);
            } else {

                // 分页
                int start = (pageIndex - 1) * pageSize;
                int end = Math.min(pageIndex * pageSize, dataList.size());
                List<Map<String, String>> resultList = new ArrayList<>();
                if (start <= dataList.size()) {
                    resultList = dataList.subList(start, end);
                }
                count = dataList.size();
                if (count <= 0) {
                    pageCount = 0;
                } else {
                    // Ceiling division: 15 rows at 10 per page give 1 full page plus 1 partial
                    // page, 2 in all.
                    pageCount = (count / pageSize) + (count % pageSize > 0 ? 1 : 0);
                }

                // The flags are 1 or 0; on page 2 of 2, ishavenext is 0 and ishavepre is 1.
                isHaveNext = pageIndex < pageCount ? 1 : 0;
                isHavePre = pageIndex > 1 ? 1 : 0;

                // Holidays are looked up for the user's scope over fromDate and toDate as computed
                // at the top of this method.
                List<Object> lsHolidays = KQHolidaySetBiz.getHolidaySetListByScope("" + user.getUID(), fromDate, toDate);
                retmap.put("holidays", lsHolidays);
                retmap.put("columns", columns);
                retmap.put("datas", resultList);
                retmap.put("pagesize", pageSize);
                retmap.put("pageindex", pageIndex);
                retmap.put("count", count);
                retmap.put("pagecount", pageCount);
                retmap.put("ishavepre", isHavePre);
                retmap.put("ishavenext", isHaveNext);
            }
        } catch (Exception e) {
            bs.writeLog(e);
            retmap.put("errorMessage", e.getMessage());
        }
        return retmap;
    }

    /**
     * The search form definition is produced by GetCqSummarySearchConditionCmd, run through the
     * inherited command executor with the current user.
     */
    @Override
    public Map<String, Object> getCqSummarySearchCondition(Map<String, Object> params) {
        return commandExecutor.execute(new GetCqSummarySearchConditionCmd(params, user));
    }

    /**
     * Exports the same data as getCqSummaryReport into a single-sheet workbook through ExcelUtil.
     * It keeps the lastname column plus the columns named in data.showColumns, in that order. On
     * success the map holds ExcelUtil's result, whose url is logged, and status 1; any exception
     * yields status -1 and a localized message.
     */
    @Override
    public Map<String, Object> exportCqSummaryReport(Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> retmap = null;
        try {
            retmap = new HashMap<>();
            // Setting exportSign changes the caller's params map and makes getCqSummaryReport
            // return every row and skip paging.
            params.put("exportSign", "1");
            Map<String, Object> cqSummaryReportResult = getCqSummaryReport(params);
            // If getCqSummaryReport failed, datas is absent and the loop below throws, which the
            // catch turns into status -1.
            List<Map<String, String>> resultList = (List<Map<String, String>>)cqSummaryReportResult.get("datas");

            List<Map<String, Object>> columns = (List<Map<String, Object>>)cqSummaryReportResult.get("columns");

            JSONObject jsonObj = JSON.parseObject(Util.null2String(params.get("data")));
            String showColumns = Util.null2String(jsonObj.get("showColumns"));

            // The lastname column always comes first. showColumns is a comma list of column keys;
            // e.g. "department,kqxm_5" gives three cells per row.
            List<String> showColumnKeyList = new ArrayList<>();
            showColumnKeyList.add("lastname");
            if (!showColumns.equals("")) {
                showColumnKeyList.addAll(Arrays.asList(showColumns.split(",")));
            }
            List<List<Object>> dataList = new ArrayList<List<Object>>();
            List<Object> data = null;

            for (Map<String, String> dataItem : resultList) {
                data = new ArrayList<Object>();
                for (String columnKey : showColumnKeyList) {
                    // Subcompany and department names go through Util.formatMultiLang for the
                    // user's language. Other cells are written as stored, and a key missing from
                    // the row becomes an empty cell.
                    if (columnKey.equals("subcompany") || columnKey.equals("department")) {
                        data.add(Util.formatMultiLang(Util.null2String(dataItem.get(columnKey)), String.valueOf(user.getLanguage())));
                    } else {
                        data.add(Util.null2String(dataItem.get(columnKey)));
                    }
                }
                dataList.add(data);
            }

            // Builds the header text per column key, appending the unit in parentheses when both
            // title and unit are set; e.g. title T with unit U gives "T(U)". A key in showColumns
            // with no matching column gets a null title.
            Map<String, String> columnValueMap = new HashMap<>();
            for (Map<String, Object> columnItem : columns) {
                String title = Util.null2String(columnItem.get("title"));
                String unit = Util.null2String(columnItem.get("unit"));
                if (!"".equals(title) && !"".equals(unit)) {
                    title += ("(" + unit + ")");
                }
                // Every column built in getCqSummaryReport sets a key, so toString here has a
                // value for each of them.
                columnValueMap.put(columnItem.get("key").toString(), title);
            }

            List<Object> titleList = new ArrayList<>();
            Map<String, Object> title = null;
            for (String columnKey : showColumnKeyList) {
                title = new HashMap<>();
                title.put("title", columnValueMap.get(columnKey));
                title.put("width", 7680);
                titleList.add(title);
            }
            //组装sheet
            Map<String, Object> sheet = new HashMap<>();
            // One label supplies the sheet name, the sheet title and the file name.
            sheet.put("sheetName", SystemEnv.getHtmlLabelName(390351, user.getLanguage()));
            sheet.put("sheetTitle", SystemEnv.getHtmlLabelName(390351, user.getLanguage()));
            sheet.put("dataList", dataList);
            sheet.put("titleList", titleList);
            sheet.put("createFile", "1");
            List<Object> lsSheet = new ArrayList<>();
            lsSheet.add(sheet);
            //组装workbook
            LinkedHashMap<String, Object> workbook = new LinkedHashMap<>();
            workbook.put("sheet", lsSheet);
            workbook.put("fileName", SystemEnv.getHtmlLabelName(390351, user.getLanguage()));
            // ExcelUtil writes through the request and response, and its returned map is merged
            // into the result.
            ExcelUtil excelUtil = new ExcelUtil();
            Map<String, Object> exportMap = excelUtil.export(workbook, request, response);
            bs.writeLog("考勤汇总报表导出：");
            bs.writeLog(Util.null2String(exportMap.get("url")));
            retmap.putAll(exportMap);
            retmap.put("status", "1");
        } catch (Exception e) {
            retmap.put("status", "-1");
            retmap.put("message", SystemEnv.getHtmlLabelName(382661, user.getLanguage()));
            // The exception message goes only to the log; the caller sees the generic label.
            bs.writeLog(e.getMessage());
        }
        return retmap;
    }

    /**
     * Drops and recreates the v_attdaily view. The view pivots daily results, leave slips and
     * corrections into one row per result, with a sum and a count column per attendance item. The
     * SQL dialect follows RecordSet.getDBType: the catalog lookup, the Oracle alias length and the
     * null-handling function all depend on it. Returns status 1 or -1 with a message; an
     * unsupported type returns before anything is dropped.
     */
    @Override
    public Map<String, Object> refreshViewAttendanceDaily() {
        Map<String, Object> retmap = new HashMap<>();

        String sql = "";
        String viewName = "v_attdaily";

        RecordSet rs = new RecordSet();
        String dbType = rs.getDBType();

        // Each supported type has its own catalog query. Oracle keeps unquoted names in upper
        // case, hence the toUpperCase for that branch.
        if ("mysql".equals(dbType) || "postgresql".equals(dbType) || "sqlserver".equals(dbType) || "dm".equals(dbType) || "st".equals(dbType)) {
            sql = "SELECT * FROM information_schema.views WHERE table_name = '" + viewName + "'";
        } else if ("oracle".equals(dbType)) {
            sql = "SELECT * FROM ALL_VIEWS WHERE VIEW_NAME = '" + viewName.toUpperCase() + "'";
        } else if ("jc".equals(dbType)) {
            sql = "SELECT * FROM sys.views WHERE viewname = '" + viewName + "'";
        } else {
            retmap.put("status", "-1");
            retmap.put("message", "不支持的数据库类型，无法查询试图是否存在！");
            return retmap;
        }

        // Any returned row means the view exists, and it is dropped first because CREATE VIEW
        // fails when the name is taken. The drop result is only logged, so a failed drop surfaces
        // later as a failed create.
        Map<String, Object> viewInfo = DbTools.getSqlToMap(sql);
        if (viewInfo.size() > 0) {
            sql = "DROP VIEW " + viewName;
            boolean dropSign = DbTools.update(sql);
            bs.writeLog("删除视图结果：" + dropSign);
        }

        // Item columns follow the order of the table rows, and each item's mc becomes part of a
        // quoted column alias.
        String kqxmSql = "select * from uf_jcl_kq_kqxm";
        List<Map<String, Object>> kqxmList = DbTools.getSqlToList(kqxmSql);

        // The key columns are selected from the union as they are and repeated in the GROUP BY, so
        // each output row carries one result's identity.
        StringBuilder viewColumn = new StringBuilder("id,ygid,rq,fbid,bm,zw");
        StringBuilder viewResourceSql = new StringBuilder("SELECT id, ygid, rq, fbid, bm, zw");
        String hsdw = "";
        String kqxmId = "";
        String mc = "";

        for (Map<String, Object> kqxmInfo : kqxmList) {
            hsdw = Util.null2String(kqxmInfo.get("hsdw"));
            kqxmId = Util.null2String(kqxmInfo.get("id"));
            mc = Util.null2String(kqxmInfo.get("mc"));
            // On Oracle, a name whose byte length exceeds nine times the byte length of one CJK
            // character is cut to its first 9 characters. With a UTF-8 default charset that
            // threshold is 27 bytes: a 10-character CJK name (30 bytes) is cut, while an all-ASCII
            // name is cut only above 27 characters.
            int lengthCompareValue = "字".getBytes().length * 9;
            int mcLength = mc.getBytes().length;
            if ("oracle".equals(dbType) && mcLength > lengthCompareValue) {
                mc = mc.substring(0, 9);
            }
            // The unit picks the alias suffix: _t for day, _s for hour and _f for minute, each
            // with a summed sc column, plus a _c count column. Other units get only _c. E.g. item
            // 7 named N in hours adds N_s as SUM(CASE WHEN xm = 7 THEN sc ELSE 0 END) and N_c as
            // SUM(CASE WHEN xm = 7 THEN 1 ELSE 0 END).
            if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
                viewResourceSql.append(", SUM(CASE WHEN xm = ").append(kqxmId).append(" THEN sc ELSE 0 END) AS \"").append(mc).append("_t\"");
                viewResourceSql.append(", SUM(CASE WHEN xm = ").append(kqxmId).append(" THEN 1 ELSE 0 END) AS \"").append(mc).append("_c\"");
                viewColumn.append(",").append(mc).append("_t").append(",").append(mc).append("_c");
            } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
                viewResourceSql.append(", SUM(CASE WHEN xm = ").append(kqxmId).append(" THEN sc ELSE 0 END) AS \"").append(mc).append("_s\"");
                viewResourceSql.append(", SUM(CASE WHEN xm = ").append(kqxmId).append(" THEN 1 ELSE 0 END) AS \"").append(mc).append("_c\"");
                viewColumn.append(",").append(mc).append("_s").append(",").append(mc).append("_c");
            } else if (AccountingUnitEnum.MINUTES.getKey().equals(hsdw)) {
                viewResourceSql.append(", SUM(CASE WHEN xm = ").append(kqxmId).append(" THEN sc ELSE 0 END) AS \"").append(mc).append("_f\"");
                viewResourceSql.append(", SUM(CASE WHEN xm = ").append(kqxmId).append(" THEN 1 ELSE 0 END) AS \"").append(mc).append("_c\"");
                viewColumn.append(",").append(mc).append("_f").append(",").append(mc).append("_c");
            } else {
                viewResourceSql.append(", SUM(CASE WHEN xm = ").append(kqxmId).append(" THEN 1 ELSE 0 END) AS \"").append(mc).append("_c\"");
                viewColumn.append(",").append(mc).append("_c");
            }
        }

        // Picks the null-to-zero function per dialect. Every type admitted by the catalog check
        // above has an entry here.
        String ifNullFunction = "";
        if ("mysql".equals(dbType) || "dm".equals(dbType) || "jc".equals(dbType) || "st".equals(dbType)) {
            ifNullFunction = "IFNULL";
        } else if ("oracle".equals(dbType)) {
            ifNullFunction = "NVL";
        } else if ("sqlserver".equals(dbType)) {
            ifNullFunction = "ISNULL";
        } else if ("postgresql".equals(dbType)) {
            ifNullFunction = "COALESCE";
        }
        
        // The inner UNION ALL turns each result into one (xm, sc) row per filled slot xm1..xm8,
        // with a null sc read as 0. It adds one status row (item 1 with cqsc when cqzt is 0,
        // otherwise item 5 with 0) and one date-type row (rqlx 0 or 4 to item 2, 2 or 3 to item 3,
        // 1 to item 4, else 0, with cqsc). It also adds one row per leave slip with zt 1 and one
        // per correction with jlzt 1 that has a result on the same employee and day. Grouping by
        // the result's id and keys gives one view row per daily result.
        String createViewSql = "CREATE VIEW " +  viewName;
        createViewSql += (" AS " + viewResourceSql.toString());
        createViewSql += " FROM ("
        +"SELECT id, fbid, bm, zw, ygid, rq, xm1 AS xm," + ifNullFunction + "(sc1,0) AS sc FROM uf_jcl_kq_cqjg WHERE (xm1 IS NOT NULL) UNION ALL "
        +"SELECT id, fbid, bm, zw, ygid, rq, xm2," + ifNullFunction + "(sc2,0) FROM uf_jcl_kq_cqjg WHERE (xm2 IS NOT NULL) UNION ALL "
        +"SELECT id, fbid, bm, zw, ygid, rq, xm3," + ifNullFunction + "(sc3,0) FROM uf_jcl_kq_cqjg WHERE (xm3 IS NOT NULL) UNION ALL "
        +"SELECT id, fbid, bm, zw, ygid, rq, xm4," + ifNullFunction + "(sc4,0) FROM uf_jcl_kq_cqjg WHERE (xm4 IS NOT NULL) UNION ALL "
        +"SELECT id, fbid, bm, zw, ygid, rq, xm5," + ifNullFunction + "(sc5,0) FROM uf_jcl_kq_cqjg WHERE (xm5 IS NOT NULL) UNION ALL "
        +"SELECT id, fbid, bm, zw, ygid, rq, xm6," + ifNullFunction + "(sc6,0) FROM uf_jcl_kq_cqjg WHERE (xm6 IS NOT NULL) UNION ALL "
        +"SELECT id, fbid, bm, zw, ygid, rq, xm7," + ifNullFunction + "(sc7,0) FROM uf_jcl_kq_cqjg WHERE (xm7 IS NOT NULL) UNION ALL "
        +"SELECT id, fbid, bm, zw, ygid, rq, xm8," + ifNullFunction + "(sc8,0) FROM uf_jcl_kq_cqjg WHERE (xm8 IS NOT NULL) UNION ALL "
        +"SELECT id, fbid, bm, zw, ygid, rq, CASE WHEN cqzt = 0 THEN '1' ELSE '5' END, CASE WHEN cqzt = 0 THEN cqsc ELSE 0 END FROM uf_jcl_kq_cqjg UNION ALL "
        +"SELECT id, fbid, bm, zw, ygid, rq, CASE WHEN rqlx = 0 OR rqlx = 4 THEN '2' WHEN rqlx = 2 OR rqlx = 3 THEN '3' WHEN rqlx = 1 THEN '4' ELSE '0' END ,cqsc FROM uf_jcl_kq_cqjg UNION ALL "
        +"SELECT T2.id, T2.fbid, T2.bm, T2.zw, T2.ygid, T2.rq, T1.jtlx, " + ifNullFunction + "(T1.sc,0) FROM uf_jcl_kq_cqjt T1 LEFT JOIN uf_jcl_kq_cqjg T2 ON T1.yg = T2.ygid AND T1.rq = T2.rq WHERE T1.zt = 1 UNION ALL "
        +"SELECT T2.id, T2.fbid, T2.bm, T2.zw, T2.ygid, T2.rq, T1.bdklx, 1 FROM uf_jcl_kq_bdkjl T1 LEFT JOIN uf_jcl_kq_cqjg T2 ON T1.bdkry = T2.ygid AND T1.dkrq = T2.rq WHERE T1.jlzt = 1 AND T2.id IS NOT NULL "
                + ") ta GROUP BY id, ygid, rq, fbid, bm, zw";

        // The old view has already been dropped, so a failed create leaves no view at all; the
        // full SQL is logged only in that case.
        boolean createSign = DbTools.update(createViewSql);
        bs.writeLog("创建视图结果：" + createSign);
        
        if (createSign) {
            retmap.put("status", "1");
            retmap.put("message", "考勤日报相关视图刷新成功！");
        } else {
            retmap.put("status", "-1");
            retmap.put("message", "考勤日报相关视图刷新失败！");
            bs.writeLog("创建视图sql：[===" +  createViewSql + "===]");
        }

        return retmap;
    }

    /**
     * (获取计量单位)
     * @param hsdw
     * @return
     */
    private String getKqxmUnit(String hsdw) {
        // Maps the item's hsdw key to the localized unit label for day, hour, minute or
        // occurrence. Any other key, including an empty one, gives "", which also stops
        // exportCqSummaryReport from adding a unit suffix.
        if (hsdw.equals(AccountingUnitEnum.DAY.getKey())) {
            return SystemEnv.getHtmlLabelName(518514, user.getLanguage());
        } else if (hsdw.equals(AccountingUnitEnum.HOUR.getKey())) {
            return SystemEnv.getHtmlLabelName(518515, user.getLanguage());
        } else if (hsdw.equals(AccountingUnitEnum.MINUTES.getKey())) {
            return SystemEnv.getHtmlLabelName(518516, user.getLanguage());
        } else if (hsdw.equals(AccountingUnitEnum.ONCE.getKey())) {
            return SystemEnv.getHtmlLabelName(18083, user.getLanguage());
        } else {
            return "";
        }
    }


    /**
     * (将逗号分隔的id串整理为数字id串)
     * @param ids
     * @return
     */
    private String toIdList(String ids) {
        // Empty input is returned as is. Otherwise each part is trimmed, parsed as a long and
        // printed back; e.g. " 007, 12" gives "7,12". An empty or non-numeric part, as in "1,,2",
        // throws NumberFormatException, while a trailing comma is dropped by split.
        if (ids.equals("")) {
            return ids;
        }
        List<String> idList = new ArrayList<>();
        for (String id : ids.split(",")) {
            idList.add(String.valueOf(Long.parseLong(id.trim())));
        }
        return String.join(",", idList);
    }

    /**
     * (校验日期格式为yyyy-MM-dd)
     * @param date
     * @return
     */
    private String toDateValue(String date) {
        // LocalDate.parse accepts only ISO yyyy-MM-dd, so an unpadded month or any other format
        // throws DateTimeParseException. The input string is returned unchanged and is compared as
        // text against the rq columns.
        LocalDate.parse(date);
        return date;
    }

    /**
     * Reads stored detail rows for the summary headers of one year and month. The rows are
     * filtered by employee status, subcompany, department and the employees the current user may
     * see. The month is zero-padded into yyyy-MM only for the visibility check (month 3 becomes
     * 03), while the header query uses the unpadded number. The result is empty when no employee
     * is visible or no header exists for the month.
     */
    private List<Map<String, Object>> getDtDates(String targetYear, String targetMonth, String status, String subCompanyIds, String depIds, String empIds) {

        // 先获取当前登录人的管理权限查询条件信息
        Map<String, Object> userManageInfo = getUserManageInfo();

        // 年月按yyyy-MM格式参与比较
        String yearMonth = targetYear + "-" + (targetMonth.length() == 1 ? "0" + targetMonth : targetMonth);
        List<String> targetEmpIdList = new ArrayList<>();
        // Explicit employee ids are narrowed to those visible for the month; with none given,
        // every visible employee is used. The visible set always contains the user's own id, so
        // the result can be empty only when explicit ids were given and none of them is visible.
        if (!"".equals(empIds)) {
            targetEmpIdList = getManageEmpIds(userManageInfo, Arrays.asList(empIds.split(",")), yearMonth);
        } else {
            targetEmpIdList = getManageEmpIds(userManageInfo, new ArrayList<String>(), yearMonth);
        }
        if (targetEmpIdList.size() == 0) {
            return new ArrayList<>();
        }

        // Headers are matched on nd and yf as plain numbers taken from the caller's strings.
        String mainListSql = "select * from uf_jcl_kq_cqhz where nd= " + targetYear + " and yf = " + targetMonth;

        List<Map<String, Object>> mainDates = DbTools.getSqlToList(mainListSql);
        List<String> mainIds = new ArrayList<>();
        for (Map<String, Object> map : mainDates) {
            mainIds.add(map.get("id").toString());
        }
        bs.writeLog("mainIds : " + mainIds);

        // The hrmresource join serves the status filter. Detail rows whose ry has no employee
        // record are kept only when no status filter applies.
        String dtListSql = "select * from uf_jcl_kq_cqhz_dt1 a left join hrmresource b on a.ry = b.id where 1=1";
        // Any status other than 8 or 9 must be an integer. A non-numeric value throws
        // NumberFormatException, which getCqSummaryReport turns into errorMessage.
        if (status.length() > 0) {
            if (status.equals("8") || status.equals("9"))    // 8-状态为0、1、2、3的人员   9-不按状态过滤
            {
                if (status.equals("8")) {
                    dtListSql += " and (b.status = 0 or b.status = 1 or b.status = 2 or b.status = 3) ";
                }
            } else {
                dtListSql += " and b.status = " + Integer.parseInt(status) + "";
            }
        }

        // Subcompany and department ids from the request are normalised here by toIdList, so they
        // appear in the SQL as plain numbers.
        if (!subCompanyIds.equals("")) {
            dtListSql += " and a.gzfb in (" + toIdList(subCompanyIds) + ")";
        }

        if (!depIds.equals("")) {
            dtListSql += " and a.gzbm in (" + toIdList(depIds) + ")";
        }

        // Always non-empty at this point because of the early return above.
        if (targetEmpIdList.size() > 0) {
            dtListSql += " and a.ry in (" + String.join(",", targetEmpIdList) + ")";
        }

        // Details are limited to this month's headers; with no header, the query is not run at
        // all.
        if (mainIds.size() > 0) {
            dtListSql += " and a.mainid in (" + String.join(",", mainIds) + ")";
            List<Map<String, Object>> dtDates = DbTools.getSqlToList(dtListSql);
            bs.writeLog("dtDates_size : " + dtDates.size() + ", dtListSql : " + dtListSql);
            return dtDates;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * (获取当前查询人员的可以查看的人员列表)
     * @param userManageInfo
     * @param empIdList
     * @return
     */
    private List<String> getManageEmpIds(Map<String, Object> userManageInfo, List<String> empIdList, String yearMonth) {
        // Collects the employee ids the user may see in the given yyyy-MM month. The set holds the
        // user's own id plus either the group members whose validity window overlaps the month or,
        // without a group, the direct reports. Requested ids are then intersected with that set,
        // keeping the request order and dropping duplicates.
        List<String> manageEmpIdList = new ArrayList<>();
        manageEmpIdList.add(String.valueOf(user.getUID()));

        boolean groupManageSign = (boolean)userManageInfo.get("groupManageSign");
        if (groupManageSign) {
            // The marker entries are removed so that every remaining key is an employee id whose
            // value can be cast to a window map or list. This changes the caller's map, which
            // getDtDates builds fresh and does not use again.
            userManageInfo.remove("groupManageSign");
            String listType = (String)userManageInfo.get("listType");
            if (PersonGroupListTypeEnum.PERSON.getKey().equals(listType)) {
                userManageInfo.remove("listType");
                userManageInfo.forEach((key, value) -> {
                    Map<String, Object> forceTimeItem = (Map<String, Object>) value;
                    String startDate = (String)forceTimeItem.get("startDate");
                    String endDate = (String)forceTimeItem.get("endDate");
                    // A window matches when its start month is not after the target and its end is
                    // either empty or not before the target, compared as yyyy-MM text. E.g. a
                    // start in month 03 and an end in month 05 of the same year admit months 03,
                    // 04 and 05.
                    if (startDate.substring(0, 7).compareTo(yearMonth) <= 0 && ("".equals(endDate) || endDate.substring(0, 7).compareTo(yearMonth) >= 0)) {
                        manageEmpIdList.add(key);
                    }
                });
            } else if (PersonGroupListTypeEnum.CONDITION.getKey().equals(listType)) {
                userManageInfo.remove("listType");
                // Condition groups hold several windows per employee; the first matching window
                // adds the id and ends the check for that employee.
                userManageInfo.forEach((key, value) -> {
                    List<Map<String, Object>> forceTimeItemList = (List<Map<String, Object>>)value;
                    for (Map<String, Object> forceTimeItem : forceTimeItemList) {
                        String startDate = (String)forceTimeItem.get("startDate");
                        String endDate = (String)forceTimeItem.get("endDate");
                        boolean forceTimeAllowSign = startDate.substring(0, 7).compareTo(yearMonth) <= 0 && ("".equals(endDate) || endDate.substring(0, 7).compareTo(yearMonth) >= 0);
                        if (forceTimeAllowSign) {
                            manageEmpIdList.add(key);
                            break;
                        }
                    }
                });
            }
        } else {
            // Without a group, visibility is the list of employees whose manager is the user, with
            // no date limit.
            List<String> subEmpIdList = (List<String>)userManageInfo.get("subEmpIdList");
            manageEmpIdList.addAll(subEmpIdList);
        }

        if (empIdList.size() > 0) {
            // Requested ids keep their order and are deduplicated; e.g. requested 5,9,5 with only
            // 5 visible gives [5].
            empIdList = empIdList.stream().filter(manageEmpIdList::contains).distinct().collect(Collectors.toList());
        } else {
            empIdList = manageEmpIdList.stream().distinct().collect(Collectors.toList());
        }

        return empIdList;
    }

    /**
     * Computes live totals for a date range without reading stored summaries. It resolves the
     * range from typeselect with the same rules as getCqSummaryReport, normalises the id filters
     * with toIdList and loads the user's visibility once. It then concatenates the results,
     * corrections and leave slips lists, in that order. Rows use the same ry, kqxm, gzfb, gzbm, lc
     * and lt/ls/lf keys as the stored details, so the report merges either source the same way.
     */
    public List<Map<String, Object>> getTemAttendanceSummary(Map<String, Object> params) {
        bs.writeLog("params : " + params);

        List<Map<String, Object>> addList = new ArrayList<>();

        String dateRange = Util.null2String(params.get("typeselect"));
        String startDate = Util.null2String(params.get("fromDate"));
        String endDate = Util.null2String(params.get("toDate"));

        if (dateRange.length() == 0) {
            dateRange = "3";
        }
        // 按所选时间范围计算起止日期
        if (!dateRange.equals("") && !dateRange.equals("0") && !dateRange.equals("6")) {
            if(dateRange.equals("1")){
                startDate = TimeUtil.getCurrentDateString();
                endDate = TimeUtil.getCurrentDateString();
            } else {
                startDate = TimeUtil.getDateByOption(dateRange, "0");
                endDate = TimeUtil.getDateByOption(dateRange, "1");
            }
        }

        String viewScope = Util.null2String(params.get("viewScope"));
        // toIdList throws on any non-numeric id, so a malformed filter fails before any query
        // runs.
        String subCompanyIds = toIdList(Util.null2String(params.get("subCompanyId")));
        String departmentIds = toIdList(Util.null2String(params.get("departmentId")));

        String empIds = toIdList(Util.null2String(params.get("resourceId")));
        String empStatus = Util.null2String(params.get("status"));

        bs.writeLog("startDate : " + startDate + ", endDate : " + endDate + ", subCompanyIds : " + subCompanyIds + ", departmentIds : " + departmentIds + ", empIds : " + empIds + ", empStatus : " + empStatus);

        // 先获取当前登录人的管理权限查询条件信息
        Map<String, Object> userManageInfo = getUserManageInfo();

        if (!startDate.equals("") && !endDate.equals("")) {
            // Both dates must parse as yyyy-MM-dd; otherwise DateTimeParseException propagates to
            // the caller.
            startDate = toDateValue(startDate);
            endDate = toDateValue(endDate);
            // 考勤结果
            List<Map<String, Object>> cqAddList = getTemCqAddList(startDate, endDate, subCompanyIds, departmentIds, empIds, empStatus, userManageInfo);
            bs.writeLog("cqAddList_size : " + cqAddList.size());
            if (cqAddList.size() > 0) {
                addList.addAll(cqAddList);
            }

            // 补打卡
            List<Map<String, Object>> bdkAddList = getTemBdkAddList(startDate, endDate, subCompanyIds, departmentIds, empIds, empStatus, userManageInfo);
            bs.writeLog("bdkAddList_size : " + bdkAddList.size());
            if (bdkAddList.size() > 0) {
                addList.addAll(bdkAddList);
            }

            // 请假
            List<Map<String, Object>> cqjtAddList = getTemCqjtAddList(startDate, endDate, subCompanyIds, departmentIds, empIds, empStatus, userManageInfo);
            bs.writeLog("cqjtAddList_size : " + cqjtAddList.size());
            if (cqjtAddList.size() > 0) {
                addList.addAll(cqjtAddList);
            }
        }

        return addList;
    }

    /**
     * (获取当前登录人的管理权限查询条件信息)
     * @return
     */
    private Map<String, Object> getUserManageInfo() {
        // Decides the visibility mode from uf_ryqz rows that name the user as fzgly and have
        // delete_type 0 or null. Exactly one row gives group mode: groupManageSign true plus the
        // entries returned by CommonUtil.getEmpGroupUserInfo. Callers read those entries as
        // listType and one window map or list per employee id. No rows give direct-report mode
        // with subEmpIdList, and more than one row throws AttendanceRunTimeException.
        Map<String, Object> userManageInfo = new HashMap<>();
        // 先获取当前登录人的管理权限查询条件信息
        String sql = "select * from uf_ryqz where fzgly = " + user.getUID() + " and (delete_type=0 or delete_type is null)";
        List<Map<String, Object>> data = DbTools.getSqlToList(sql);
        if (data.size() == 1) {
            userManageInfo.put("groupManageSign", true);
            // The group's id selects the member entries, which are merged in beside the
            // groupManageSign flag.
            Map<String, Object> empGroupUserInfo = CommonUtil.getEmpGroupUserInfo(data.get(0).get("id").toString());
            userManageInfo.putAll(empGroupUserInfo);
        } else if (data.size() > 1) { // 当前登录人管理多个分组时，不允许进行操作
            throw new AttendanceRunTimeException("当前登录人：" + user.getLastname() + "不可以同时管理一个以上的人员分组！");
        } else {
            userManageInfo.put("groupManageSign", false);
            // Direct reports are the employees whose managerid is the user; the list may be empty.
            String subEmpSql = "select * from hrmresource where managerid = " + user.getUID();
            List<Map<String, Object>> subEmpData = DbTools.getSqlToList(subEmpSql);
            List<String> subEmpIdList = new ArrayList<>();
            for (Map<String, Object> map : subEmpData) {
                subEmpIdList.add(map.get("id").toString());
            }
            userManageInfo.put("subEmpIdList", subEmpIdList);
        }

        return userManageInfo;
    }

    /**
     * (考勤结果数据处理)
     * @param mainId
     * @param subCompanyListStr
     * @param startDate
     * @param endDate
     * @return
     */
    public List<Map<String, String>> getCqAddList(String mainId, String subCompanyListStr, String startDate, String endDate) {
        // 考勤结果
        String cqSql = "select * from uf_jcl_kq_cqjg where fbid in (" + subCompanyListStr + ") and rq >= '" + startDate + "'" + " and rq <= '" + endDate + "'";
        // Reads every daily result for the subcompany list within the inclusive range, comparing
        // rq against the date text. Each result becomes entries keyed
        // subcompany_department_employee_item: one for cqzt, one for the date type and one per
        // filled slot. Grouping gathers all days of an item for one employee under one key.
        List<Map<String, Object>> cqDates = DbTools.getSqlToList(cqSql);

        Map<String, List<Map<String, Object>>> toDealCqDataWithGroup = new HashMap<>();
        for (Map<String, Object> map : cqDates) {
            // 出勤
            String cqzt = Util.null2String(map.get("cqzt"));
            if (!cqzt.equals("")) {
                // A cqzt of 0 counts under item 1 and any other non-empty value under item 5. sc
                // is fixed at 1, so the day counts once.
                String kqxmId = cqzt.equals("0") ? "1" : "5";
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + kqxmId;
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", kqxmId);
                itemMap.put("sc", "1");

                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
            }

            // 日期类型
            String rqlx = Util.null2String(map.get("rqlx"));
            if (!rqlx.equals("")) {
                String kqxmId = null;
                // Date types map 0 or 4 to item 2, 2 or 3 to item 3, and 1 to item 4, each
                // counting one day.
                if (rqlx.equals("0") || rqlx.equals("4")) {
                    kqxmId = "2";
                } else if (rqlx.equals("2") || rqlx.equals("3")) {
                    kqxmId = "3";
                } else if (rqlx.equals("1")) {
                    kqxmId = "4";
                }
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + kqxmId;
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", kqxmId);
                itemMap.put("sc", "1");

                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
            }

            // Slots are read in order, and the first empty slot ends the chain: with xm1 and xm3
            // filled but xm2 empty, only xm1 is counted. Each slot carries its own duration in the
            // matching scN.
            if (!Util.null2String(map.get("xm1")).equals("")) {
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm1");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", map.get("xm1"));
                itemMap.put("sc", map.get("sc1"));

                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
                if (!Util.null2String(map.get("xm2")).equals("")) {
                    String groupKey1 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm2");
                    Map<String, Object> itemMap1 = new HashMap<>();
                    itemMap1.put("fbid", map.get("fbid"));
                    itemMap1.put("bm", map.get("bm"));
                    itemMap1.put("ygid", map.get("ygid"));
                    itemMap1.put("xm", map.get("xm2"));
                    itemMap1.put("sc", map.get("sc2"));

                    if (toDealCqDataWithGroup.get(groupKey1) != null) {
                        toDealCqDataWithGroup.get(groupKey1).add(itemMap1);
                    } else {
                        List<Map<String, Object>> list = new ArrayList<>();
                        list.add(itemMap1);
                        toDealCqDataWithGroup.put(groupKey1, list);
                    }
                    if (!Util.null2String(map.get("xm3")).equals("")) {
                        String groupKey2 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm3");
                        Map<String, Object> itemMap2 = new HashMap<>();
                        itemMap2.put("fbid", map.get("fbid"));
                        itemMap2.put("bm", map.get("bm"));
                        itemMap2.put("ygid", map.get("ygid"));
                        itemMap2.put("xm", map.get("xm3"));
                        itemMap2.put("sc", map.get("sc3"));

                        if (toDealCqDataWithGroup.get(groupKey2) != null) {
                            toDealCqDataWithGroup.get(groupKey2).add(itemMap2);
                        } else {
                            List<Map<String, Object>> list = new ArrayList<>();
                            list.add(itemMap2);
                            toDealCqDataWithGroup.put(groupKey2, list);
                        }
                        if (!Util.null2String(map.get("xm4")).equals("")) {
                            String groupKey3 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm4");
                            Map<String, Object> itemMap3 = new HashMap<>();
                            itemMap3.put("fbid", map.get("fbid"));
                            itemMap3.put("bm", map.get("bm"));
                            itemMap3.put("ygid", map.get("ygid"));
                            itemMap3.put("xm", map.get("xm4"));
                            itemMap3.put("sc", map.get("sc4"));

                            if (toDealCqDataWithGroup.get(groupKey3) != null) {
                                toDealCqDataWithGroup.get(groupKey3).add(itemMap3);
                            } else {
                                List<Map<String, Object>> list = new ArrayList<>();
                                list.add(itemMap3);
                                toDealCqDataWithGroup.put(groupKey3, list);
                            }
                            if (!Util.null2String(map.get("xm5")).equals("")) {
                                String groupKey4 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm5");
                                Map<String, Object> itemMap4 = new HashMap<>();
                                itemMap4.put("fbid", map.get("fbid"));
                                itemMap4.put("bm", map.get("bm"));
                                itemMap4.put("ygid", map.get("ygid"));
                                itemMap4.put("xm", map.get("xm5"));
                                itemMap4.put("sc", map.get("sc5"));

                                if (toDealCqDataWithGroup.get(groupKey4) != null) {
                                    toDealCqDataWithGroup.get(groupKey4).add(itemMap4);
                                } else {
                                    List<Map<String, Object>> list = new ArrayList<>();
                                    list.add(itemMap4);
                                    toDealCqDataWithGroup.put(groupKey4, list);
                                }
                                if (!Util.null2String(map.get("xm6")).equals("")) {
                                    String groupKey5 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm6");
                                    Map<String, Object> itemMap5 = new HashMap<>();
                                    itemMap5.put("fbid", map.get("fbid"));
                                    itemMap5.put("bm", map.get("bm"));
                                    itemMap5.put("ygid", map.get("ygid"));
                                    itemMap5.put("xm", map.get("xm6"));
                                    itemMap5.put("sc", map.get("sc6"));

                                    if (toDealCqDataWithGroup.get(groupKey5) != null) {
                                        toDealCqDataWithGroup.get(groupKey5).add(itemMap5);
                                    } else {
                                        List<Map<String, Object>> list = new ArrayList<>();
                                        list.add(itemMap5);
                                        toDealCqDataWithGroup.put(groupKey5, list);
                                    }
                                    if (!Util.null2String(map.get("xm7")).equals("")) {
                                        String groupKey6 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm7");
                                        Map<String, Object> itemMap6 = new HashMap<>();
                                        itemMap6.put("fbid", map.get("fbid"));
                                        itemMap6.put("bm", map.get("bm"));
                                        itemMap6.put("ygid", map.get("ygid"));
                                        itemMap6.put("xm", map.get("xm7"));
                                        itemMap6.put("sc", map.get("sc7"));

                                        if (toDealCqDataWithGroup.get(groupKey6) != null) {
                                            toDealCqDataWithGroup.get(groupKey6).add(itemMap6);
                                        } else {
                                            List<Map<String, Object>> list = new ArrayList<>();
                                            list.add(itemMap6);
                                            toDealCqDataWithGroup.put(groupKey6, list);
                                        }
                                        if (!Util.null2String(map.get("xm8")).equals("")) {
                                            String groupKey7 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm8");
                                            Map<String, Object> itemMap7 = new HashMap<>();
                                            itemMap7.put("fbid", map.get("fbid"));
                                            itemMap7.put("bm", map.get("bm"));
                                            itemMap7.put("ygid", map.get("ygid"));
                                            itemMap7.put("xm", map.get("xm8"));
                                            itemMap7.put("sc", map.get("sc8"));

                                            if (toDealCqDataWithGroup.get(groupKey7) != null) {
                                                toDealCqDataWithGroup.get(groupKey7).add(itemMap7);
                                            } else {
                                                List<Map<String, Object>> list = new ArrayList<>();
                                                list.add(itemMap7);
                                                toDealCqDataWithGroup.put(groupKey7, list);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Units are loaded once for all items and looked up by item id. An item missing from
        // uf_jcl_kq_kqxm gets an empty unit, so only its count is written.
        Map<String, String> hsdwInfoMap = new HashMap<>();
        String kqxmSql = "select * from uf_jcl_kq_kqxm";
        List<Map<String, Object>> kqxmData = DbTools.getSqlToList(kqxmSql);
        for (Map<String, Object> kqxmMap : kqxmData) {
            hsdwInfoMap.put(kqxmMap.get("id").toString(), Util.null2String(kqxmMap.get("hsdw")));
        }

        List<Map<String, String>> cqAddList = new ArrayList<>();
        // Each group becomes one row whose identity comes from its first entry. lc is the number
        // of entries, since both branches add 1. For any unit other than occurrence, the sc values
        // are summed with empty read as 0 and stored under lt, ls or lf by unit. E.g. three hour
        // entries with sc 2, 1.5 and empty give lc 3 and ls "3.5"; three day entries of sc 1 give
        // lt "3.0".
        for (List<Map<String, Object>> list : toDealCqDataWithGroup.values()) {
            String ry = list.get(0).get("ygid").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            int num = 0;
            double time = 0;
            String accountUnit = Util.null2String(hsdwInfoMap.get(kqxm));
            for (Map<String, Object> map : list) {
                if (!accountUnit.equals(AccountingUnitEnum.ONCE.getKey())) {
                    num += 1;
                    double sc = Util.null2String(map.get("sc")).equals("") ? 0 : Double.parseDouble(map.get("sc").toString());
                    time += sc;
                } else {
                    num += 1;
                }
            }
            // mainid is set on the map, but addAttendanceSummary binds the header id from its own
            // loop instead.
            Map<String, String> itemMap = new HashMap<>();
            itemMap.put("mainid", mainId);
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            itemMap.put("lc", String.valueOf(num));
            if (accountUnit.equals(AccountingUnitEnum.DAY.getKey())) {
                itemMap.put("lt", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.HOUR.getKey())) {
                itemMap.put("ls", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.MINUTES.getKey())) {
                itemMap.put("lf", String.valueOf(time));
            }

            cqAddList.add(itemMap);
        }

        return cqAddList;
    }

    /**
     * (补打卡数据处理)
     * @param mainId
     * @param subCompanyListStr
     * @param startDate
     * @param endDate
     * @return
     */
    public List<Map<String, String>> getBdkAddList(String mainId, String subCompanyListStr, String startDate, String endDate) {
        // 补打卡
        String bdkSql = "select a.*, b.fbid, b.bm from uf_jcl_kq_bdkjl a left join uf_jcl_kq_cqjg b on a.bdkry = b.ygid and a.dkrq = b.rq where b.fbid in (" + subCompanyListStr + ") and a.dkrq >= '" + startDate + "'" + " and a.dkrq <= '" + endDate + "'";
        // Corrections are joined to the result of the same employee and day to obtain subcompany
        // and department. The fbid filter on the joined result drops corrections with no matching
        // result. Entries group by subcompany, department, employee and bdklx, which serves as the
        // item id.
        List<Map<String, Object>> bdkDates = DbTools.getSqlToList(bdkSql);

        Map<String, List<Map<String, Object>>> toDealBdkDataWithGroup = new HashMap<>();
        for (Map<String, Object> map : bdkDates) {
            // 补打卡
            if (!Util.null2String(map.get("bdklx")).equals("")) {
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("bdkry") + "_" + map.get("bdklx");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("bdkry", map.get("bdkry"));
                itemMap.put("xm", map.get("bdklx"));

                if (toDealBdkDataWithGroup.get(groupKey) != null) {
                    toDealBdkDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealBdkDataWithGroup.put(groupKey, list);
                }
            }
        }

        List<Map<String, String>> bdkAddList = new ArrayList<>();
        for (List<Map<String, Object>> list : toDealBdkDataWithGroup.values()) {
            String ry = list.get(0).get("bdkry").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            // Corrections carry no duration. lc is the number of corrections in the group, and lt,
            // ls and lf stay unset.
            int num = list.size();

            Map<String, String> itemMap = new HashMap<>();
            itemMap.put("mainid", mainId);
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            itemMap.put("lc", String.valueOf(num));

            bdkAddList.add(itemMap);
        }

        return bdkAddList;
    }

    /**
     * (请假数据处理)
     * @param mainId
     * @param subCompanyListStr
     * @param startDate
     * @param endDate
     * @return
     */
    public List<Map<String, String>> getCqjtAddList(String mainId, String subCompanyListStr, String startDate, String endDate) {
        // 出勤假条
        String cqjtSql = "select a.*, b.fbid, b.bm from uf_jcl_kq_cqjt a left join uf_jcl_kq_cqjg b on a.yg = b.ygid and a.rq = b.rq  where b.fbid in (" + subCompanyListStr + ") and  a.rq >= '" + startDate + "'" + " and a.rq <= '" + endDate + "'";
        // Leave slips take subcompany and department from the result of the same employee and day,
        // and slips with no result in the subcompany list drop out. jtlx serves as the item id,
        // and each slip's own sc is kept for summing.
        List<Map<String, Object>> cqjtDates = DbTools.getSqlToList(cqjtSql);

        Map<String, List<Map<String, Object>>> toDealCqjtDataWithGroup = new HashMap<>();
        for (Map<String, Object> map : cqjtDates) {
            // 出勤假条
            if (!Util.null2String(map.get("jtlx")).equals("")) {
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("yg") + "_" + map.get("jtlx");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("yg", map.get("yg"));
                itemMap.put("xm", map.get("jtlx"));
                itemMap.put("sc", map.get("sc"));

                if (toDealCqjtDataWithGroup.get(groupKey) != null) {
                    toDealCqjtDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqjtDataWithGroup.put(groupKey, list);
                }
            }
        }

        List<Map<String, String>> cqjtAddList = new ArrayList<>();
        for (List<Map<String, Object>> list : toDealCqjtDataWithGroup.values()) {
            String ry = list.get(0).get("yg").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            // lc counts slips whatever the unit, while time sums sc only for units other than
            // occurrence.
            int num = list.size();
            double time = 0;

            // The unit is fetched with one query per group. An unknown item gives an empty map and
            // so an empty unit, which leaves only lc.
            String kqxmSql = "select * from uf_jcl_kq_kqxm where id = " + kqxm;
            Map<String, Object> kqxmData = DbTools.getSqlToMap(kqxmSql);

            String accountUnit = Util.null2String(kqxmData.get("hsdw"));
            for (Map<String, Object> map : list) {
                if (!accountUnit.equals(AccountingUnitEnum.ONCE.getKey())) {
                    double sc = Util.null2String(map.get("sc")).equals("") ? 0 : Double.parseDouble(map.get("sc").toString());
                    time += sc;
                }
            }

            Map<String, String> itemMap = new HashMap<>();
            itemMap.put("mainid", mainId);
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            itemMap.put("lc", String.valueOf(num));
            if (accountUnit.equals(AccountingUnitEnum.DAY.getKey())) {
                itemMap.put("lt", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.HOUR.getKey())) {
                itemMap.put("ls", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.MINUTES.getKey())) {
                itemMap.put("lf", String.valueOf(time));
            }

            cqjtAddList.add(itemMap);
        }

        return cqjtAddList;
    }

    /**
     * Live counterpart of getCqAddList, with the same per-result mapping, slot chain and grouping.
     * Results are filtered by optional subcompany, department, employee and status, each row must
     * pass checkViewAuth for its day, and rows carry no mainid. The status filter joins
     * hrmresource and follows the 8 and 9 rules used in getDtDates.
     */
    private List<Map<String, Object>> getTemCqAddList(String startDate, String endDate, String subCompanyIds, String departmentIds, String empIds, String empStatus, Map<String, Object> userManageInfo) {
        String cqSql = "select a.* from uf_jcl_kq_cqjg a left join hrmresource b on a.ygid = b.id where a.rq >= '" + startDate + "'" + " and a.rq <= '" + endDate + "'";

        if (!subCompanyIds.equals("")) {
            cqSql += " and a.fbid in (" + subCompanyIds + ")";
        }

        if (!departmentIds.equals("")) {
            cqSql += " and a.bm in (" + departmentIds + ")";
        }

        if (!empIds.equals("")) {
            cqSql += " and a.ygid in (" + empIds + ")";
        }

        // Status 8 limits results to employee status 0 to 3 and 9 applies no filter. Any other
        // value must be an integer, or NumberFormatException propagates.
        if (empStatus.length() > 0) {
            if (empStatus.equals("8") || empStatus.equals("9"))    // 8-状态为0、1、2、3的人员   9-不按状态过滤
            {
                if (empStatus.equals("8")) {
                    cqSql += " and (b.status = 0 or b.status = 1 or b.status = 2 or b.status = 3) ";
                }
            } else {
                cqSql += " and b.status = " + Integer.parseInt(empStatus) + "";
            }
        }

        List<Map<String, Object>> cqDates = DbTools.getSqlToList(cqSql);

        Map<String, List<Map<String, Object>>> toDealCqDataWithGroup = new HashMap<>();
        for (Map<String, Object> map : cqDates) {

            // Visibility is checked per day, so a group member's results count only on days inside
            // a validity window. rq and ygid must be non-null because toString is called on them.
            if (!checkViewAuth(userManageInfo, map.get("rq").toString(), map.get("ygid").toString())) {
                continue;
            }

            // 出勤
            String cqzt = Util.null2String(map.get("cqzt"));
            if (!cqzt.equals("")) {
                String kqxmId = cqzt.equals("0") ? "1" : "5";
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + kqxmId;
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", kqxmId);
                itemMap.put("sc", "1");

                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
            }

            // 日期类型
            String rqlx = Util.null2String(map.get("rqlx"));
            if (!rqlx.equals("")) {
                String kqxmId = null;
                if (rqlx.equals("0") || rqlx.equals("4")) {
                    kqxmId = "2";
                } else if (rqlx.equals("2") || rqlx.equals("3")) {
                    kqxmId = "3";
                } else if (rqlx.equals("1")) {
                    kqxmId = "4";
                }
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + kqxmId;
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", kqxmId);
                itemMap.put("sc", "1");

                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
            }

            if (!Util.null2String(map.get("xm1")).equals("")) {
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm1");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("ygid", map.get("ygid"));
                itemMap.put("xm", map.get("xm1"));
                itemMap.put("sc", map.get("sc1"));

                if (toDealCqDataWithGroup.get(groupKey) != null) {
                    toDealCqDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqDataWithGroup.put(groupKey, list);
                }
                if (!Util.null2String(map.get("xm2")).equals("")) {
                    String groupKey1 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm2");
                    Map<String, Object> itemMap1 = new HashMap<>();
                    itemMap1.put("fbid", map.get("fbid"));
                    itemMap1.put("bm", map.get("bm"));
                    itemMap1.put("ygid", map.get("ygid"));
                    itemMap1.put("xm", map.get("xm2"));
                    itemMap1.put("sc", map.get("sc2"));

                    if (toDealCqDataWithGroup.get(groupKey1) != null) {
                        toDealCqDataWithGroup.get(groupKey1).add(itemMap1);
                    } else {
                        List<Map<String, Object>> list = new ArrayList<>();
                        list.add(itemMap1);
                        toDealCqDataWithGroup.put(groupKey1, list);
                    }
                    if (!Util.null2String(map.get("xm3")).equals("")) {
                        String groupKey2 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm3");
                        Map<String, Object> itemMap2 = new HashMap<>();
                        itemMap2.put("fbid", map.get("fbid"));
                        itemMap2.put("bm", map.get("bm"));
                        itemMap2.put("ygid", map.get("ygid"));
                        itemMap2.put("xm", map.get("xm3"));
                        itemMap2.put("sc", map.get("sc3"));

                        if (toDealCqDataWithGroup.get(groupKey2) != null) {
                            toDealCqDataWithGroup.get(groupKey2).add(itemMap2);
                        } else {
                            List<Map<String, Object>> list = new ArrayList<>();
                            list.add(itemMap2);
                            toDealCqDataWithGroup.put(groupKey2, list);
                        }
                        if (!Util.null2String(map.get("xm4")).equals("")) {
                            String groupKey3 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm4");
                            Map<String, Object> itemMap3 = new HashMap<>();
                            itemMap3.put("fbid", map.get("fbid"));
                            itemMap3.put("bm", map.get("bm"));
                            itemMap3.put("ygid", map.get("ygid"));
                            itemMap3.put("xm", map.get("xm4"));
                            itemMap3.put("sc", map.get("sc4"));

                            if (toDealCqDataWithGroup.get(groupKey3) != null) {
                                toDealCqDataWithGroup.get(groupKey3).add(itemMap3);
                            } else {
                                List<Map<String, Object>> list = new ArrayList<>();
                                list.add(itemMap3);
                                toDealCqDataWithGroup.put(groupKey3, list);
                            }
                            if (!Util.null2String(map.get("xm5")).equals("")) {
                                String groupKey4 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm5");
                                Map<String, Object> itemMap4 = new HashMap<>();
                                itemMap4.put("fbid", map.get("fbid"));
                                itemMap4.put("bm", map.get("bm"));
                                itemMap4.put("ygid", map.get("ygid"));
                                itemMap4.put("xm", map.get("xm5"));
                                itemMap4.put("sc", map.get("sc5"));

                                if (toDealCqDataWithGroup.get(groupKey4) != null) {
                                    toDealCqDataWithGroup.get(groupKey4).add(itemMap4);
                                } else {
                                    List<Map<String, Object>> list = new ArrayList<>();
                                    list.add(itemMap4);
                                    toDealCqDataWithGroup.put(groupKey4, list);
                                }
                                if (!Util.null2String(map.get("xm6")).equals("")) {
                                    String groupKey5 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm6");
                                    Map<String, Object> itemMap5 = new HashMap<>();
                                    itemMap5.put("fbid", map.get("fbid"));
                                    itemMap5.put("bm", map.get("bm"));
                                    itemMap5.put("ygid", map.get("ygid"));
                                    itemMap5.put("xm", map.get("xm6"));
                                    itemMap5.put("sc", map.get("sc6"));

                                    if (toDealCqDataWithGroup.get(groupKey5) != null) {
                                        toDealCqDataWithGroup.get(groupKey5).add(itemMap5);
                                    } else {
                                        List<Map<String, Object>> list = new ArrayList<>();
                                        list.add(itemMap5);
                                        toDealCqDataWithGroup.put(groupKey5, list);
                                    }
                                    if (!Util.null2String(map.get("xm7")).equals("")) {
                                        String groupKey6 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm7");
                                        Map<String, Object> itemMap6 = new HashMap<>();
                                        itemMap6.put("fbid", map.get("fbid"));
                                        itemMap6.put("bm", map.get("bm"));
                                        itemMap6.put("ygid", map.get("ygid"));
                                        itemMap6.put("xm", map.get("xm7"));
                                        itemMap6.put("sc", map.get("sc7"));

                                        if (toDealCqDataWithGroup.get(groupKey6) != null) {
                                            toDealCqDataWithGroup.get(groupKey6).add(itemMap6);
                                        } else {
                                            List<Map<String, Object>> list = new ArrayList<>();
                                            list.add(itemMap6);
                                            toDealCqDataWithGroup.put(groupKey6, list);
                                        }
                                        if (!Util.null2String(map.get("xm8")).equals("")) {
                                            String groupKey7 = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("ygid") + "_" + map.get("xm8");
                                            Map<String, Object> itemMap7 = new HashMap<>();
                                            itemMap7.put("fbid", map.get("fbid"));
                                            itemMap7.put("bm", map.get("bm"));
                                            itemMap7.put("ygid", map.get("ygid"));
                                            itemMap7.put("xm", map.get("xm8"));
                                            itemMap7.put("sc", map.get("sc8"));

                                            if (toDealCqDataWithGroup.get(groupKey7) != null) {
                                                toDealCqDataWithGroup.get(groupKey7).add(itemMap7);
                                            } else {
                                                List<Map<String, Object>> list = new ArrayList<>();
                                                list.add(itemMap7);
                                                toDealCqDataWithGroup.put(groupKey7, list);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        List<Map<String, Object>> cqAddList = new ArrayList<>();
        for (List<Map<String, Object>> list : toDealCqDataWithGroup.values()) {
            // Unlike the stored version, rows carry no mainid and are typed as Object maps,
            // matching the report's detail rows.
            String ry = list.get(0).get("ygid").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            int num = 0;
            double time = 0;

            // Units are fetched with one query per group here rather than preloaded; an unknown
            // item leaves only the count.
            String kqxmSql = "select * from uf_jcl_kq_kqxm where id = " + kqxm;
            Map<String, Object> kqxmData = DbTools.getSqlToMap(kqxmSql);

            String accountUnit = Util.null2String(kqxmData.get("hsdw"));
            for (Map<String, Object> map : list) {
                if (!accountUnit.equals(AccountingUnitEnum.ONCE.getKey())) {
                    num += 1;
                    double sc = Util.null2String(map.get("sc")).equals("") ? 0 : Double.parseDouble(map.get("sc").toString());
                    time += sc;
                } else {
                    num += 1;
                }
            }
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            itemMap.put("lc", String.valueOf(num));
            if (accountUnit.equals(AccountingUnitEnum.DAY.getKey())) {
                itemMap.put("lt", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.HOUR.getKey())) {
                itemMap.put("ls", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.MINUTES.getKey())) {
                itemMap.put("lf", String.valueOf(time));
            }

            cqAddList.add(itemMap);
        }

        return cqAddList;
    }

    /**
     * (获取查看权限)
     * @param userManageInfo
     * @param rq
     * @param empId
     * @return
     */
    private boolean checkViewAuth(Map<String, Object> userManageInfo, String rq, String empId) {
        // 本人的数据直接校验通过
        if (empId.equals(String.valueOf(user.getUID()))) {
            return true;
        }

        // Group mode requires the employee to be a key of userManageInfo. Person lists have one
        // window; condition lists have several, any of which may match. Windows compare the full
        // yyyy-MM-dd day as text, inclusive at both ends, with an empty end meaning open. A day
        // before the window start is therefore rejected, even though getManageEmpIds admits that
        // whole month. An unrecognised listType returns false.
        boolean groupManageSign = (boolean)userManageInfo.get("groupManageSign");
        if (groupManageSign) {
            if (userManageInfo.get(empId) == null) {
                return false;
            }
            String listType = (String)userManageInfo.get("listType");
            if (listType.equals(PersonGroupListTypeEnum.PERSON.getKey())) {
                Map<String, Object> forceTimeItem = (Map<String, Object>) userManageInfo.get(empId);
                String startDate = (String)forceTimeItem.get("startDate");
                String endDate = (String)forceTimeItem.get("endDate");
                return rq.compareTo(startDate) >= 0 && ("".equals(endDate) || rq.compareTo(endDate) <= 0);
            } else if (listType.equals(PersonGroupListTypeEnum.CONDITION.getKey())) {
                List<Map<String, Object>> forceTimeItemList = (List<Map<String, Object>>)userManageInfo.get(empId);
                for (Map<String, Object> forceTimeItem : forceTimeItemList) {
                    String startDate = (String)forceTimeItem.get("startDate");
                    String endDate = (String)forceTimeItem.get("endDate");
                    boolean forceTimeAllowSign = rq.compareTo(startDate) >= 0 && ("".equals(endDate) || rq.compareTo(endDate) <= 0);
                    if (forceTimeAllowSign) {
                        return true;
                    }
                }
            }
        } else {
            // getUserManageInfo always sets subEmpIdList in this mode, possibly empty; an empty
            // list admits nobody except the user.
            List<String> subEmpIdList = (List<String>)userManageInfo.get("subEmpIdList");
            if (subEmpIdList.size() > 0 && subEmpIdList.contains(empId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Live counterpart of getBdkAddList. Corrections in the range are joined to the same-day
     * result for subcompany and department, and to hrmresource for status. The subcompany and
     * department filters apply to the joined result, so a correction with no result on its day
     * passes only when neither filter is set. Each group yields its correction count as lc.
     */
    private List<Map<String, Object>> getTemBdkAddList(String startDate, String endDate, String subCompanyIds, String departmentIds, String empIds, String empStatus, Map<String, Object> userManageInfo) {
        String bdkSql = "select a.*, b.fbid, b.bm from uf_jcl_kq_bdkjl a left join uf_jcl_kq_cqjg b on a.bdkry = b.ygid and a.dkrq = b.rq left join hrmresource c on a.bdkry = c.id where a.dkrq >= '" + startDate + "'" + " and a.dkrq <= '" + endDate + "'";

        if (!subCompanyIds.equals("")) {
            bdkSql += " and b.fbid in (" + subCompanyIds + ")";
        }

        if (!departmentIds.equals("")) {
            bdkSql += " and b.bm in (" + departmentIds + ")";
        }

        if (!empIds.equals("")) {
            bdkSql += " and a.bdkry in (" + empIds + ")";
        }

        // The status rules match getTemCqAddList, applied here to the employee named on the
        // correction.
        if (empStatus.length() > 0) {
            if (empStatus.equals("8") || empStatus.equals("9"))    // 8-状态为0、1、2、3的人员   9-不按状态过滤
            {
                if (empStatus.equals("8")) {
                    bdkSql += " and (c.status = 0 or c.status = 1 or c.status = 2 or c.status = 3) ";
                }
            } else {
                bdkSql += " and c.status = " + Integer.parseInt(empStatus) + "";
            }
        }

        List<Map<String, Object>> bdkDates = DbTools.getSqlToList(bdkSql);

        Map<String, List<Map<String, Object>>> toDealBdkDataWithGroup = new HashMap<>();
        for (Map<String, Object> map : bdkDates) {

            // Correction visibility is checked against the correction day and the corrected
            // employee.
            if (!checkViewAuth(userManageInfo, map.get("dkrq").toString(), map.get("bdkry").toString())) {
                continue;
            }

            // 补打卡
            if (!Util.null2String(map.get("bdklx")).equals("")) {
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("bdkry") + "_" + map.get("bdklx");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("bdkry", map.get("bdkry"));
                itemMap.put("xm", map.get("bdklx"));

                if (toDealBdkDataWithGroup.get(groupKey) != null) {
                    toDealBdkDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealBdkDataWithGroup.put(groupKey, list);
                }
            }
        }

        List<Map<String, Object>> bdkAddList = new ArrayList<>();
        for (List<Map<String, Object>> list : toDealBdkDataWithGroup.values()) {
            String ry = list.get(0).get("bdkry").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            int num = list.size();

            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            itemMap.put("lc", String.valueOf(num));

            bdkAddList.add(itemMap);
        }

        return bdkAddList;
    }

    /**
     * Live counterpart of getCqjtAddList. Leave slips in the range get the same joins and filters
     * as the correction query and are checked with checkViewAuth on rq and yg. They are grouped
     * per jtlx, with lc as the slip count and sc summed into lt, ls or lf according to the item's
     * unit.
     */
    private List<Map<String, Object>> getTemCqjtAddList(String startDate, String endDate, String subCompanyIds, String departmentIds, String empIds, String empStatus, Map<String, Object> userManageInfo) {
        // 出勤假条
        String cqjtSql = "select a.*, b.fbid, b.bm from uf_jcl_kq_cqjt a left join uf_jcl_kq_cqjg b on a.yg = b.ygid and a.rq = b.rq left join hrmresource c on a.yg = c.id where a.rq >= '" + startDate + "'" + " and a.rq <= '" + endDate + "'";

        if (!subCompanyIds.equals("")) {
            cqjtSql += " and b.fbid in (" + subCompanyIds + ")";
        }

        if (!departmentIds.equals("")) {
            cqjtSql += " and b.bm in (" + departmentIds + ")";
        }

        if (!empIds.equals("")) {
            cqjtSql += " and a.yg in (" + empIds + ")";
        }

        if (empStatus.length() > 0) {
            if (empStatus.equals("8") || empStatus.equals("9"))    // 8-状态为0、1、2、3的人员   9-不按状态过滤
            {
                if (empStatus.equals("8")) {
                    cqjtSql += " and (c.status = 0 or c.status = 1 or c.status = 2 or c.status = 3) ";
                }
            } else {
                cqjtSql += " and c.status = " + Integer.parseInt(empStatus) + "";
            }
        }

        List<Map<String, Object>> cqjtDates = DbTools.getSqlToList(cqjtSql);

        Map<String, List<Map<String, Object>>> toDealCqjtDataWithGroup = new HashMap<>();
        for (Map<String, Object> map : cqjtDates) {

            // Leave visibility is checked against the slip's own day and employee, not against the
            // joined result.
            if (!checkViewAuth(userManageInfo, map.get("rq").toString(), map.get("yg").toString())) {
                continue;
            }

            // 出勤假条
            if (!Util.null2String(map.get("jtlx")).equals("")) {
                String groupKey = map.get("fbid") + "_" + map.get("bm") + "_" + map.get("yg") + "_" + map.get("jtlx");
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("fbid", map.get("fbid"));
                itemMap.put("bm", map.get("bm"));
                itemMap.put("yg", map.get("yg"));
                itemMap.put("xm", map.get("jtlx"));
                itemMap.put("sc", map.get("sc"));

                if (toDealCqjtDataWithGroup.get(groupKey) != null) {
                    toDealCqjtDataWithGroup.get(groupKey).add(itemMap);
                } else {
                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(itemMap);
                    toDealCqjtDataWithGroup.put(groupKey, list);
                }
            }
        }

        List<Map<String, Object>> cqjtAddList = new ArrayList<>();
        for (List<Map<String, Object>> list : toDealCqjtDataWithGroup.values()) {
            String ry = list.get(0).get("yg").toString();
            String kqxm = list.get(0).get("xm").toString();
            String gsfb = list.get(0).get("fbid").toString();
            String gsbm = list.get(0).get("bm").toString();
            int num = list.size();
            double time = 0;

            String kqxmSql = "select * from uf_jcl_kq_kqxm where id = " + kqxm;
            Map<String, Object> kqxmData = DbTools.getSqlToMap(kqxmSql);

            String accountUnit = Util.null2String(kqxmData.get("hsdw"));
            for (Map<String, Object> map : list) {
                if (!accountUnit.equals(AccountingUnitEnum.ONCE.getKey())) {
                    double sc = Util.null2String(map.get("sc")).equals("") ? 0 : Double.parseDouble(map.get("sc").toString());
                    time += sc;
                }
            }

            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("ry", ry);
            itemMap.put("kqxm", kqxm);
            itemMap.put("gzfb", gsfb);
            itemMap.put("gzbm", gsbm);
            itemMap.put("lc", String.valueOf(num));
            if (accountUnit.equals(AccountingUnitEnum.DAY.getKey())) {
                itemMap.put("lt", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.HOUR.getKey())) {
                itemMap.put("ls", String.valueOf(time));
            }
            if (accountUnit.equals(AccountingUnitEnum.MINUTES.getKey())) {
                itemMap.put("lf", String.valueOf(time));
            }

            cqjtAddList.add(itemMap);
        }

        return cqjtAddList;
    }

}
