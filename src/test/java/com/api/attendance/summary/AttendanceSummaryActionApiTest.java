package com.api.attendance.summary;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.engine.common.util.DbTools;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.FileInputStream;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.request;
import static weaver.launcher.TestHost.sql;

/**
 * 考勤汇总：两人（101 是 102 的上级）在两个部门的一周出勤结果、一次补打卡、一条津贴，本月一张汇总单；
 * 103 管理一个人员分组（101 自第 4 天起），104 管理两个分组
 */
public class AttendanceSummaryActionApiTest {

    static final String API = "/api/attendance/summary/";
    static final LocalDate DAY1 = LocalDate.now().withDayOfMonth(1);

    static String day(int n) {
        return DAY1.plusDays(n - 1).toString();
    }

    @BeforeClass
    public static void data() throws Exception {
        database("summary");
        sql("insert into hrmsubcompany(id,subcompanyname,supsubcomid) values(21,'总部',0),(22,'华东分部',21)",
                "insert into hrmdepartment(id,departmentname,subcompanyid1) values(11,'研发部',21),(12,'销售部',22)",
                "insert into hrmresource(id,lastname,subcompanyid1,departmentid,managerid,status) values(101,'张三',21,11,null,1),"
                        + "(102,'李四',22,12,101,1),(103,'王五',21,11,null,1),(104,'赵六',21,11,null,1)",
                "insert into uf_jcl_kq_kqxm(id,mc,hsdw) values(901,'迟到',2),(902,'加班',1),(903,'补卡',3),(904,'餐补',0)",
                "insert into uf_ryqz(id,list_type,fzgly) values(1,0,103),(2,0,104),(3,0,104)",
                "insert into uf_ryqz_dt1(mainid,empid,bdate,edate) values(1,101,'" + day(4) + "','')",
                "insert into uf_jcl_kq_bdkjl(bdkry,dkrq,bdklx,jlzt) values(101,'" + day(3) + "',903,1)",
                "insert into uf_jcl_kq_cqjt(yg,rq,jtlx,sc,zt) values(102,'" + day(2) + "',904,1,1)",
                "insert into uf_jcl_kq_cqhz(id,fb,ksrq,jsrq,nd,yf,hzzt) values(1,21,'" + DAY1 + "','" + DAY1.plusMonths(1).minusDays(1)
                        + "'," + DAY1.getYear() + "," + DAY1.getMonthValue() + ",0)");
        for (int n = 1; n <= 7; n++) {
            String rest = n > 5 ? "2,null" : "0,0";
            sql("insert into uf_jcl_kq_cqjg(ygid,rq,fbid,bm,rqlx,cqzt,cqsc,xm1,sc1,xm2,sc2) values"
                    + "(101,'" + day(n) + "',21,11," + (n == 3 ? "0,1" : rest) + ",8," + (n == 3 ? "901,15" : n == 6 ? "902,4" : "null,null") + ",null,null),"
                    + "(102,'" + day(n) + "',22,12," + rest + ",8," + (n == 2 ? "902,2,901,10" : "null,null,null,null") + ")");
        }
    }

    static JSONObject report(String uid, String data) throws Exception {
        return JSON.parseObject(request("POST", API + "getCqSummaryReport", "data=" + URLEncoder.encode(data, "UTF-8"), uid));
    }

    static Map<String, JSONObject> rows(JSONObject report) {
        Map<String, JSONObject> rows = new HashMap<>();
        report.getJSONArray("datas").forEach(row -> rows.put(((JSONObject) row).getString("resourceId"), (JSONObject) row));
        return rows;
    }

    static String week() {
        return "{\"typeselect\":\"6\",\"fromDate\":\"" + day(1) + "\",\"toDate\":\"" + day(7) + "\"";
    }

    @Test
    public void searchConditionOffersTheReportFields() throws Exception {
        JSONArray items = JSON.parseObject(request("POST", API + "getCqSummarySearchCondition", "", null))
                .getJSONArray("condition").getJSONObject(0).getJSONArray("items");
        StringBuilder domkeys = new StringBuilder();
        items.forEach(item -> domkeys.append(((JSONObject) item).getJSONArray("domkey")).append(';'));
        assertEquals("[\"typeselect\"];[\"fromDate\",\"toDate\"];[\"subCompanyId\"];[\"departmentId\"];[\"resourceId\"];[\"status\"];", domkeys.toString());
        String typeOptions = items.getJSONObject(0).getJSONArray("options").toJSONString();
        assertTrue(typeOptions.contains("\"key\":\"9\"") && typeOptions.contains("\"key\":\"10\""));
    }

    /** 计量单位按 hsdw：天/小时/分钟计时长，次只计次数；补打卡计次数，津贴计时长 */
    @Test
    public void liveReportCountsItemsInTheirUnits() throws Exception {
        JSONObject report = report("101", week() + "}");
        Map<String, JSONObject> rows = rows(report);
        assertEquals(2, rows.size());
        JSONObject zhang = rows.get("101");
        assertEquals("张三/总部/研发部", zhang.getString("lastname") + "/" + zhang.getString("subcompany") + "/" + zhang.getString("department"));
        assertEquals("4.0 1.0 5.0 2.0 15.0 4.0 1", String.join(" ", zhang.getString("kqxm_1"), zhang.getString("kqxm_5"), zhang.getString("kqxm_2"),
                zhang.getString("kqxm_3"), zhang.getString("kqxm_901"), zhang.getString("kqxm_902"), zhang.getString("kqxm_903")));
        JSONObject li = rows.get("102");
        assertEquals("5.0 10.0 2.0 1.0 销售部", String.join(" ", li.getString("kqxm_1"), li.getString("kqxm_901"), li.getString("kqxm_902"),
                li.getString("kqxm_904"), li.getString("department")));
        assertTrue(report.getJSONArray("columns").toJSONString().contains("\"unit\":\"分钟\",\"dataIndex\":\"kqxm_901\""));

        JSONObject filtered = report("101", week() + ",\"departmentId\":\"12\",\"status\":\"8\"}");
        assertEquals("[102]", rows(filtered).keySet().toString());
        assertTrue(report("101", "{\"typeselect\":\"6\",\"fromDate\":\"2024-13-01\",\"toDate\":\"2024-12-31\"}")
                .getString("errorMessage").contains("2024-13-01"));
    }

    /** 查看权限：本人；分组管理员看生效期内的组员；否则看直接下级；管理多个分组时报错 */
    @Test
    public void viewingRights() throws Exception {
        assertEquals("[102]", rows(report("102", week() + "}")).keySet().toString());
        JSONObject member = rows(report("103", week() + "}")).get("101");
        assertEquals("2.0 2.0 4.0 null", member.getString("kqxm_1") + " " + member.getString("kqxm_3") + " "
                + member.getString("kqxm_902") + " " + member.getString("kqxm_901"));
        assertTrue(report("104", week() + "}").getString("errorMessage").contains("不可以同时管理一个以上的人员分组"));
    }

    @Test
    public void paging() throws Exception {
        JSONObject page = report("101", week() + ",\"pageSize\":\"1\",\"pageIndex\":\"2\"}");
        assertEquals("102", page.getJSONArray("datas").getJSONObject(0).getString("resourceId"));
        assertEquals("2 2 1 0", page.getString("count") + " " + page.getString("pagecount") + " " + page.getString("ishavepre") + " " + page.getString("ishavenext"));
    }

    @Test
    public void savedSummaryMatchesLiveReport() throws Exception {
        assertEquals("{}", request("POST", API + "addAttendanceSummary", "mainIds=1", "1"));
        for (int i = 0; i < 50 && !"2".equals(DbTools.getSqlToMap("select hzzt from uf_jcl_kq_cqhz where id=1").get("hzzt")); i++) {
            Thread.sleep(100);
        }
        assertEquals(13, DbTools.getSqlToList("select id from uf_jcl_kq_cqhz_dt1 where mainid=1").size());
        Map<String, JSONObject> live = rows(report("101", "{\"typeselect\":\"3\"}"));
        Map<String, JSONObject> saved = rows(report("101", "{\"typeselect\":\"9\"}"));
        assertEquals(live.keySet(), saved.keySet());
        for (String id : live.keySet()) {
            assertEquals(live.get(id).keySet(), saved.get(id).keySet());
            live.get(id).forEach((key, value) -> assertEquals(key, value.toString().replaceAll("\\.0$", ""), saved.get(id).getString(key)));
        }
    }

    @Test
    public void exportWritesWorkbook() throws Exception {
        String data = week() + ",\"showColumns\":\"department,kqxm_901\"}";
        JSONObject result = JSON.parseObject(request("POST", API + "exportExcel", "data=" + URLEncoder.encode(data, "UTF-8"), "101"));
        assertEquals("1", result.getString("status"));
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(result.getString("url").substring(1)))) {
            Sheet sheet = book.getSheetAt(0);
            assertEquals("考勤汇总报表", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("迟到(分钟)", sheet.getRow(1).getCell(2).getStringCellValue());
            assertEquals("李四 销售部 10.0", sheet.getRow(3).getCell(0) + " " + sheet.getRow(3).getCell(1) + " " + sheet.getRow(3).getCell(2));
        }
    }

    @Test
    public void dailyViewHasOneRowPerResult() throws Exception {
        for (int i = 0; i < 2; i++) {
            assertEquals("1", JSON.parseObject(request("GET", API + "refreshViewAttendanceDaily", "", null)).getString("status"));
        }
        Map<String, Object> row = DbTools.getSqlToMap("select count(*) n, sum(\"迟到_f\") f, sum(\"餐补_t\") t from v_attdaily");
        assertEquals("14 25 1", row.get("n") + " " + row.get("f") + " " + row.get("t"));
    }
}
