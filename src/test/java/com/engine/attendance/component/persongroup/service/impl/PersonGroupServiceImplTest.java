package com.engine.attendance.component.persongroup.service.impl;

import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.ImmutableMap;
import org.junit.BeforeClass;
import org.junit.Test;
import weaver.hrm.User;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.sql;

/**
 * 人员字段条件、适用组织的保存
 */
public class PersonGroupServiceImplTest {

    @BeforeClass
    public static void data() throws Exception {
        database("persongroup");
        sql("insert into hrmresource(id,lastname,departmentid,seclevel) values(2,'张三',10,10),(4,'王五',11,10)",
                "insert into hrm_fieldgroup(id,grouptype) values(1,'1'),(2,'3'),(9,'9')",
                "insert into hrm_formfield(fieldid,fieldname,fieldlabel,fieldhtmltype,type,fieldorder,groupid) values(1,'lastname',413,'1',1,1,1),(2,'companystartdate',1970,'3',2,2,1),(3,'sex',416,'5',1,3,1),(4,'birthday',1884,'3',2,4,9)",
                "insert into cus_formdict(id,fieldname,fieldhtmltype,type) values(501,'field1','3',2)",
                "insert into cus_formfield(scope,scopeid,fieldid,fieldlable,fieldorder,groupid) values('HrmCustomFieldByInfoType','-1',501,90001,1,2)",
                "insert into htmllabelinfo(indexid,labelname,languageid) values(1970,'入职日期',7),(90001,'转正日期',7)",
                "insert into wf_browser_config(type,linkurl) values(2,'/date')",
                "insert into uf_jcl_kq_kqfa(id,zt) values(401,0)",
                "insert into uf_jcl_kq_kqfa_dt1(mainid,kqxm) values(401,1)",
                "insert into uf_jcl_syzz(modeid,dataid,dxlx,dx) values(2,401,0,'2'),(2,402,0,'4')");
    }

    @Test
    public void dateFieldsWithLabelsAndBrowserLinks() {
        User user = new User();
        List<Map<String, Object>> fields = (List<Map<String, Object>>) ServiceUtil.getService(PersonGroupServiceImpl.class)
                .getHrmCondition(ImmutableMap.of("fieldType", "0"), user).get("data");
        assertEquals(2, fields.size());
        assertEquals("入职日期", fields.get(0).get("showName"));
        assertEquals("field1", fields.get(1).get("fieldname"));
        assertEquals("转正日期", fields.get(1).get("showName"));
        assertEquals("/date", fields.get(1).get("linkurl"));
    }

    @Test
    public void savedOrganizationReplacesTheRowsAndThePlanFollows() {
        Map<String, Object> result = ServiceUtil.getService(PersonGroupServiceImpl.class).saveApplicableOrganization(ImmutableMap.of(
                "billid", "401", "modeId", "2", "data", "[{\"dxlx\":2,\"dx\":\"11\",\"aqjb\":5}]"));
        assertEquals(true, result.get("result"));
        assertEquals(ImmutableMap.of("dataid", "401", "dxlx", "2", "dx", "11", "aqjb", "5"),
                DbTools.getSqlToMap("select dataid,dxlx,dx,aqjb from uf_jcl_syzz where modeid=2 and dataid=401"));
        assertEquals(2, DbTools.getSqlToList("select id from uf_jcl_syzz").size());
        assertTrue(planItems("4").contains("1"));
        assertFalse(planItems("2").contains("1"));
    }

    private static List<Object> planItems(String resourceId) {
        List<Map<String, Object>> items = (List<Map<String, Object>>) ServiceUtil.getService(AttendancePlanServiceImpl.class)
                .getAttendanceItemsByPerson(ImmutableMap.of("resourceId", resourceId, "startDate", "", "endDate", "")).get("data");
        return items.stream().map(e -> e.get("key")).collect(Collectors.toList());
    }
}
