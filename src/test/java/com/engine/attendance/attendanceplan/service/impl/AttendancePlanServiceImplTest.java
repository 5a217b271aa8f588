package com.engine.attendance.attendanceplan.service.impl;

import com.engine.common.util.CommonUtil;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Maps;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.sql;

/**
 * 考勤方案：人员适用的考勤项目、综合工时方案，以及适用组织展开为人员的规则
 */
public class AttendancePlanServiceImplTest {

    @BeforeClass
    public static void data() throws Exception {
        database("attendanceplan");
        sql("insert into hrmresource(id,lastname,subcompanyid1,departmentid,seclevel) values"
                        + "(401,'甲',4,40,10),(402,'乙',4,41,5),(403,'丙',5,50,20),(404,'丁',5,50,null)",
                "insert into uf_jcl_kq_kqxm(id,mc,xmlx,tyxm) values(711,'夜班津贴',7,0),(712,'事假',5,0),(713,'停用方案项目',5,0)",
                "insert into uf_jcl_kq_kqfa(id,zt) values(1,0),(2,1)",
                "insert into uf_jcl_kq_kqfa_dt1(mainid,kqxm) values(1,711),(1,712),(2,713)",
                "insert into uf_jcl_kq_zhgs(id,hlpbyxsyzhgs,hsgsdrqlx,qyrl) values(1,1,'0,2',7),(2,0,'0',8)",
                //考勤方案 modeid 2，综合工时 modeid 20
                "insert into uf_jcl_syzz(dxlx,dx,aqjb,modeid,dataid) values(2,'40',null,2,1),(2,'40',null,2,2),(3,'4',null,20,1),(0,'401',null,20,2)",
                //展开规则用 modeid 99：部门、分部+安全级别、人员、人员名单分组（有效期）、条件分组+安全级别
                "insert into uf_jcl_syzz(dxlx,dx,aqjb,modeid,dataid) values"
                        + "(2,'40',null,99,1),(3,'4','8',99,2),(0,'403,402',null,99,3),(1,'9',null,99,4),(1,'8','15',99,5)",
                "insert into uf_ryqz(id,list_type) values(9,0),(8,1)",
                "insert into uf_ryqz_dt1(mainid,empid,filters,bdate,edate) values"
                        + "(9,404,null,'2024-01-01','2024-03-31'),(9,403,null,'2024-04-01',null),(8,null,'subcompanyid1=5',null,null)");
    }

    private static Map<String, Object> person(String resourceId) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("startDate", "2024-05-06");
        params.put("endDate", "2024-05-07");
        params.put("resourceId", resourceId);
        return params;
    }

    private static String keys(Map<String, Object> result, String key) {
        return ((List<Map<String, Object>>) result.get("data")).stream().map(e -> e.get(key).toString()).collect(Collectors.joining(","));
    }

    @Test
    public void itemsOfTheEnabledPlansOfThePersonPlusGeneralItems() {
        AttendancePlanServiceImpl service = ServiceUtil.getService(AttendancePlanServiceImpl.class);
        assertEquals("6,711,712", keys(service.getAttendanceItemsByPerson(person("401")), "key"));
        assertEquals("6", keys(service.getAttendanceItemsByPerson(person("402")), "key"));
    }

    @Test
    public void workHourPlanOfTheMostSpecificLevel() {
        AttendancePlanServiceImpl service = ServiceUtil.getService(AttendancePlanServiceImpl.class);
        assertEquals("8", keys(service.getWorkHoursItemByPerson(person("401")), "qyrl"));
        assertEquals("1", keys(service.getWorkHoursItemByPerson(person("402")), "hlpbyxsyzhgs"));
        assertEquals("", keys(service.getWorkHoursItemByPerson(person("403")), "id"));
    }

    @Test
    public void anEmptyPersonIdMatchesNoPlan() {
        AttendancePlanServiceImpl service = ServiceUtil.getService(AttendancePlanServiceImpl.class);
        assertEquals("6", keys(service.getAttendanceItemsByPerson(person("")), "key"));
        assertEquals("", keys(service.getWorkHoursItemByPerson(person("")), "id"));
    }

    @Test
    public void organisationExpandsToEmployees() {
        assertEquals("[401]", CommonUtil.getEmpIds("1", "99").toString());
        assertEquals("[401]", CommonUtil.getEmpIds("2", "99").toString());
        assertEquals("[402, 403]", CommonUtil.getEmpIds("3", "99").toString());
        assertEquals("[403, 404]", CommonUtil.getEmpIds("4", "99").toString());
        assertEquals("[403]", CommonUtil.getEmpIds("5", "99").toString());

        assertEquals("[4]", CommonUtil.getAllDataIds("404", "99", "2024-03-01", "2024-03-31").toString());
        assertEquals("[]", CommonUtil.getAllDataIds("404", "99", "2024-05-01", "2024-05-31").toString());
        assertEquals("[3, 4, 5]", CommonUtil.getAllDataIds("403", "99", "2024-05-01", "2024-05-31").toString());
        assertEquals("[3]", CommonUtil.getDataIds("403", "99", "2024-05-01", "2024-05-31").toString());
        assertEquals("[1, 2]", CommonUtil.getAllDataIds("401", "99", "2024-05-01", "2024-05-31").toString());
        assertEquals("[1]", CommonUtil.getDataIds("401", "99", "2024-05-01", "2024-05-31").toString());
    }
}
