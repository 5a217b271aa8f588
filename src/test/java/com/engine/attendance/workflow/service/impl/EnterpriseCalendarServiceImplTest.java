package com.engine.attendance.workflow.service.impl;

import com.engine.common.util.ServiceUtil;
import com.google.common.collect.ImmutableMap;
import org.junit.BeforeClass;
import org.junit.Test;
import weaver.hrm.User;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.rows;
import static weaver.launcher.TestHost.sql;

/**
 * 企业日历初始化：经 ServiceUtil.getService 调用
 */
public class EnterpriseCalendarServiceImplTest {

    @BeforeClass
    public static void data() throws Exception {
        database("calendar");
        sql("insert into uf_jcl_kq_rlmc(id,szjg,dxzsz,dzxxr) values(1,10,0,'5,6')",
                "insert into uf_jcl_kq_rlmc(id,szjg,dxzsz,dzxxr,xzxxr,dxzz,asynjx) values(2,10,1,'5,6','6',1,1)");
    }

    private static Map<String, Object> init(String year, String calendarId) {
        return ServiceUtil.getService(EnterpriseCalendarServiceImpl.class, new User()).initCalendar(ImmutableMap.of("year", year, "calendarId", calendarId));
    }

    @Test
    public void writesAYearOfLunarDatesHolidaysAndWeekends() {
        assertEquals("初始化成功", init("2026", "1").get("message"));
        assertEquals("[365]", rows("select count(*) from uf_jcl_kq_rlxx where rlmc=1 and nd=2026"));
        assertEquals("[2026-02-17 正月初一 春节 1, 2026-03-07 正月十九  2, 2026-03-08 正月二十 妇女节 2, 2026-03-09 正月廿一  0, 2026-04-05 二月十八 清明 1]",
                rows("select rq,nlrq,mc,rqlx from uf_jcl_kq_rlxx where rlmc=1 and rq in ('2026-02-17','2026-03-07','2026-03-08','2026-03-09','2026-04-05') order by rq"));
        assertEquals("年份和日历必填！", init("", "1").get("message"));
    }

    @Test
    public void alternatesTwoAndOneRestDayWeeksContinuingLastYear() throws Exception {
        init("2025", "2");
        // 上年最后一周单休，本年首周接续为双休（不按首周设置）
        sql("update uf_jcl_kq_rlmc set dxzz=0 where id=2");
        init("2026", "2");
        assertEquals("[2026-01-03, 2026-01-04, 2026-01-11, 2026-01-17, 2026-01-18, 2026-01-25]",
                rows("select rq from uf_jcl_kq_rlxx where rlmc=2 and nd=2026 and rq<='2026-01-25' and rqlx=2 order by rq"));
    }
}
