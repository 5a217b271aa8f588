package com.engine.attendance.workflow.service.impl;

import com.engine.common.exception.AttendanceRunTimeException;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.ImmutableMap;
import org.junit.BeforeClass;
import org.junit.Test;
import weaver.hrm.User;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.sql;

/**
 * 请假服务：经 ServiceUtil.getService 调用
 */
public class AskForLeaveServiceImplTest {

    private static final AskForLeaveServiceImpl service = ServiceUtil.getService(AskForLeaveServiceImpl.class, new User());

    @BeforeClass
    public static void data() throws Exception {
        database("askforleave");
        sql("insert into hrmsubcompany(id,supsubcomid) values(10,0),(11,10)",
                "insert into hrmresource(id,subcompanyid1,status,seclevel) values(201,11,1,10),(202,11,1,10)",
                // 事假强制优先使用年假；年假余额 3 月 10 日过期
                "insert into uf_jcl_kq_kqxm(id,mc,hsdw,hsl,qzsyyxjb,jcbyxsyqjb,yxsydjb,zdycrqqjndxxb) values(911,'事假',0,1,1,1,912,1),(912,'年假',0,1,0,0,null,0)",
                "insert into uf_jcl_kq_jqye(ygid,jqid,sxrq,yqsxrq,wxsc) values(201,912,'2026-01-01','2026-03-10',2)",
                // 201 有自己的日历 2；分部 10 的默认日历 1
                "insert into uf_jcl_kq_rlmc(id,szjg,mrrl) values(1,10,'1'),(2,11,'0')",
                "insert into uf_jcl_syzz(dxlx,dx,modeid,dataid) values(0,'201',18,2)",
                "insert into uf_jcl_kq_rlxx(rlmc,rq,rqlx) values(1,'2026-02-16',0),(1,'2026-02-17',1),(2,'2026-02-16',2),(2,'2026-02-17',2),(2,'2026-02-20',0)",
                "insert into uf_jcl_kq_qjjl(id,qjry,jqlx,cxqj) values(11,201,912,0),(12,201,912,1),(13,202,912,0)",
                "insert into uf_jcl_kq_qjjl_dt1(id,mainid,ksrq,cxqj) values(1,11,'2026-03-02',0),(2,11,'2026-03-03',1),(3,12,'2026-03-04',0),(4,13,'2026-03-05',0)");
    }

    private static Map<String, Object> usedItem(String... startDates) {
        List<Map<String, String>> details = Arrays.stream(startDates).map(e -> ImmutableMap.of("ksrq", e)).collect(Collectors.toList());
        return service.getUesdHolidayItem(ImmutableMap.of("mainTableData", ImmutableMap.of("qjry", "201", "jqlx", "911"), "detailTableData", details));
    }

    @Test
    public void usesThePriorityItemWhileItsBalanceLasts() {
        Map<String, Object> item = usedItem("2026-03-03", "2026-03-02");
        assertEquals("912 年假 1", item.get("jqlx") + " " + item.get("mc") + " " + item.get("jcbyxsyqjb"));
        item = usedItem("2026-03-11");
        assertEquals("911 事假 0", item.get("jqlx") + " " + item.get("mc") + " " + item.get("jcbyxsyqjb"));
    }

    @Test
    public void refusesARequestSplitBetweenTheItems() {
        try {
            usedItem("2026-03-09", "2026-03-11");
            fail();
        } catch (AttendanceRunTimeException e) {
            assertEquals("优先使用的年假余额不足", e.getMessage());
        }
    }

    private static String days(String itemId, String userId) {
        Map<String, Object> result = service.getRestDayInterval(ImmutableMap.of("itemId", itemId, "userId", userId, "startDate", "2026-02-16", "endDate", "2026-02-17"));
        return String.valueOf(result.get("data") == null ? null : ((List<Map<String, Object>>) result.get("data")).stream()
                .map(e -> e.get("rq") + " " + e.get("rqlx")).sorted().collect(Collectors.toList()));
    }

    @Test
    public void givesTheDayTypesOfThePersonsCalendar() {
        assertEquals("[2026-02-16 2, 2026-02-17 2]", days("911", "201"));
        // 不自动剔除休息日的假期项目
        assertEquals("null", days("912", "201"));
    }

    @Test
    public void givesTheDayTypesForAnItemNotFound() {
        assertEquals("[2026-02-16 2, 2026-02-17 2]", days("999", "201"));
    }

    @Test
    public void fallsBackToTheParentSubcompanysDefaultCalendar() {
        assertEquals("[2026-02-16 0, 2026-02-17 1]", days("911", "202"));
    }

    @Test
    public void listsThePersonsLeaveRecordsNotCancelled() {
        List<Map<String, Object>> data = (List<Map<String, Object>>) service.getAskForLeaveRecordList(ImmutableMap.of("userId", "201")).get("data");
        assertEquals("[11 1 2026-03-02]", data.stream().map(e -> e.get("id") + " " + e.get("detailid") + " " + e.get("ksrq")).collect(Collectors.toList()).toString());
    }
}
