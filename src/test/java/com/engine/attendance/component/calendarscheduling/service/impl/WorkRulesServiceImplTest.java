package com.engine.attendance.component.calendarscheduling.service.impl;

import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import org.junit.BeforeClass;
import org.junit.Test;
import weaver.hrm.User;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.sql;

/**
 * 日历排班：班次列表、排班保存、月排班表（管理员与排班分组负责人）
 */
public class WorkRulesServiceImplTest {

    @BeforeClass
    public static void data() throws Exception {
        database("workrules");
        sql("insert into hrmsubcompany(id,subcompanyname) values(1,'总部')",
                "insert into hrmdepartment(id,departmentname,subcompanyid1) values(10,'研发部',1),(11,'行政部',1)",
                "insert into hrmresource(id,lastname,workcode,subcompanyid1,departmentid,seclevel) values(2,'张三','A2',1,10,10),(3,'李四','A3',1,10,10),(4,'王五','A4',1,11,10),(5,'赵六','A5',1,11,10)",
                "insert into cus_fielddata(id,scope,scopeid,field1) values(3,'HrmCustomFieldByInfoType',-1,'A')",
                "insert into uf_jcl_kq_bcxx(id,mc,jc,ys,sfxx,attendance_organization) values(101,'早班','早','#f00',0,null),(102,'晚班','晚','#00f',0,'[{\"dxlx\":\"0\"}]'),(103,'夜班','夜','#000',0,'[{\"dxlx\":\"2\"}]')",
                "insert into uf_jcl_syzz(modeid,dataid,dxlx,dx) values(6,102,0,'2'),(6,103,2,'11')",
                "insert into uf_ryqz(id,list_type,userfor,fzgly) values(201,0,5,5),(202,1,5,5)",
                "insert into uf_ryqz_dt1(mainid,empid,filters,bdate) values(201,2,null,'2025-01-01'),(202,null,'b.field1=''A''','2025-04-05')",
                "insert into uf_jcl_kq_rlmc(id,szjg,mrrl) values(301,1,'1')",
                "insert into uf_jcl_kq_rlxx(rlmc,rq,rqlx) values(301,'2025-03-08',2)");
    }

    private static WorkRulesServiceImpl service(int uid) {
        User user = new User();
        user.setUid(uid);
        return ServiceUtil.getService(WorkRulesServiceImpl.class, user);
    }

    private static Set<String> ids(List<Map<String, Object>> rows, String key) {
        return rows.stream().map(e -> e.get(key).toString()).collect(Collectors.toSet());
    }

    private static List<Map<String, Object>> grid(int uid, String month, String employeeIds) {
        Map<String, Object> params = Maps.newHashMap(ImmutableMap.of("dateTime", month, "pageSize", "10", "pageindex", "1", "tableName", "uf_pbjg"));
        params.put("employeeIds", employeeIds);
        return (List<Map<String, Object>>) service(uid).getDepartSchedule(params).get("datas");
    }

    @Test
    public void shiftListHoldsThePersonsAndTheGlobalShifts() {
        assertEquals(Sets.newHashSet("101", "102"), ids((List) service(1).getWorkRulesList("2").get("datas"), "id"));
        assertEquals(Sets.newHashSet("101"), ids((List) service(1).getWorkRulesList("3").get("datas"), "id"));
    }

    @Test
    public void savedShiftsShowInTheMonthGrid() {
        Map<String, Object> save = ImmutableMap.of("bcxx", "102", "resourceIds", "2,3", "date", "2025-03-03,2025-03-04,2025-03-08");
        assertEquals(true, service(1).saveCalendarWork(save).get("result"));
        service(1).saveCalendarWork(ImmutableMap.of("bcxx", "101", "resourceIds", "2", "date", "2025-03-04"));
        List<Map<String, Object>> rows = DbTools.getSqlToList("select dx,bcrq,bcxx,rqlx from uf_pbjg where bcrq like '2025-03%' order by dx,bcrq");
        assertEquals(6, rows.size());
        assertEquals("2", rows.get(2).get("rqlx"));
        assertEquals("101", rows.get(1).get("bcxx"));

        Map<String, Object> person = grid(1, "2025-03", "2").get(0);
        assertEquals("研发部", person.get("department"));
        Map<String, Object> day = (Map<String, Object>) person.get("2025-03-03");
        assertEquals("晚", day.get("content"));
        assertEquals("#00f", day.get("color"));
        assertEquals("早", ((Map<String, Object>) person.get("2025-03-04")).get("content"));
    }

    @Test
    public void groupScheduleCountsOnlyWithinTheMembershipDates() throws Exception {
        // 王五 05-20 至 05-25 在分组 203，赵六不限日期；部门 11 与分组 203 都排了 05-02、05-21
        sql("insert into uf_ryqz(id,list_type) values(203,0)",
                "insert into uf_ryqz_dt1(mainid,empid,bdate,edate) values(203,4,'2025-05-20','2025-05-25'),(203,5,null,null)",
                "insert into uf_pbjg(dxlx,dx,bcrq,bcxx) values(1,'203','2025-05-02',101),(1,'203','2025-05-21',101),(2,'11','2025-05-02',103),(2,'11','2025-05-21',103)");
        Map<String, String> shifts = new java.util.TreeMap<>();
        grid(1, "2025-05", "4,5").forEach(e -> shifts.put(e.get("resourceId").toString(),
                ((Map<String, Object>) e.get("2025-05-02")).get("content") + " " + ((Map<String, Object>) e.get("2025-05-21")).get("content")));
        assertEquals("{4=夜 早, 5=早 早}", shifts.toString());
    }

    @Test
    public void groupManagerSchedulesAndSeesOnlyTheGroupsPeople() {
        service(1).saveCalendarWork(ImmutableMap.of("bcxx", "102", "resourceIds", "3", "date", "2025-04-01"));
        service(5).saveCalendarWork(ImmutableMap.of("bcxx", "101", "resourceIds", "3,4", "date", "2025-04-01,2025-04-08"));
        assertEquals(Sets.newHashSet("3 2025-04-01 102", "3 2025-04-08 101"), DbTools.getSqlToList("select dx,bcrq,bcxx from uf_pbjg where bcrq like '2025-04%'")
                .stream().map(e -> e.get("dx") + " " + e.get("bcrq") + " " + e.get("bcxx")).collect(Collectors.toSet()));

        List<Map<String, Object>> datas = grid(5, "2025-04", "2,3,4");
        assertEquals(Sets.newHashSet("2", "3"), ids(datas, "resourceId"));
        Map<String, Object> person = datas.stream().filter(e -> "3".equals(e.get("resourceId"))).findFirst().get();
        assertEquals(false, ((Map<String, Object>) person.get("2025-04-01")).get("edit"));
        assertEquals(true, ((Map<String, Object>) person.get("2025-04-08")).get("edit"));
    }

    @Test
    public void aPageBeyondThePeopleIsEmpty() {
        Map<String, Object> params = Maps.newHashMap(ImmutableMap.of("dateTime", "2025-03", "pageSize", "10", "pageindex", "2", "tableName", "uf_pbjg"));
        assertEquals(0, ((List) service(1).getDepartSchedule(params).get("datas")).size());
    }

    @Test
    public void managerOfAGroupWithoutMembersSchedulesHimself() throws Exception {
        sql("insert into uf_ryqz(id,list_type,userfor,fzgly) values(204,0,5,4)");
        assertEquals(true, service(4).saveCalendarWork(ImmutableMap.of("bcxx", "101", "resourceIds", "4", "date", "2025-06-02")).get("result"));
        assertEquals("早", ((Map<String, Object>) grid(4, "2025-06", "4").get(0).get("2025-06-02")).get("content"));
    }
}
