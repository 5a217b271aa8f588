package com.engine.attendance.workflow.service.impl;

import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Maps;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.sql;

/**
 * 出勤津贴：按出勤结果生成津贴记录（起算分钟数、累加步长、最大分钟数、核算单位）
 */
public class AllowanceServiceImplTest {

    @BeforeClass
    public static void data() throws Exception {
        database("allowance");
        sql("insert into hrmresource(id,lastname,subcompanyid1,departmentid,seclevel) values(101,'甲',1,10,10),(102,'乙',1,10,10),(201,'丙',1,20,10),(301,'丁',1,30,10)",
                //加班项目按分钟核算；津贴 701 适用班次 1，起算 60、每 30 分钟累加、最多 180 分钟，按 0.5 小时核算
                "insert into uf_jcl_kq_kqxm(id,mc,xmlx,tyxm,hsdw,hsl,sydbc,jtqsfzs,cchsfzs,zdhsfzs,sfxysh) values"
                        + "(801,'延时加班',8,0,2,1,null,null,null,null,null),(701,'夜班津贴',7,0,1,0.5,'1',60,30,180,0),"
                        + "(702,'高温津贴',7,0,3,1,'1',0,0,60,1),(709,'规则津贴',7,0,1,0.5,'2',60,30,180,0)",
                "insert into uf_jcl_kq_kqfa(id,zt) values(1,0),(2,0),(3,0)",
                "insert into uf_jcl_kq_kqfa_dt1(mainid,kqxm) values(1,701),(2,702),(3,709)",
                "insert into uf_jcl_syzz(dxlx,dx,modeid,dataid) values(2,'10',2,1),(0,'101',2,2),(0,'301',2,3)",
                "insert into uf_jcl_kq_bcxx(id,mc,kssj) values(1,'白班','08:00'),(2,'中班','12:00')",
                "insert into uf_jcl_kq_bcxx_dt1(mainid,bdlx,gsrq,kssj,jssj) values(1,0,1,'08:00','17:00'),(2,0,1,'12:00','20:00')",
                "insert into uf_jcl_kq_cqjg(id,ygid,rq,szjg,bc,cqsc,xm1,sc1,j1,c1) values"
                        + "(1,101,'2024-05-06',1,1,8,801,150,'2024-05-06 08:00:00','2024-05-06 19:30:00'),"
                        + "(2,101,'2024-05-07',1,1,8,801,60,'2024-05-07 08:00:00','2024-05-07 18:00:00'),"
                        + "(3,102,'2024-05-06',1,1,8,801,240,'2024-05-06 08:00:00','2024-05-06 21:00:00'),"
                        + "(4,201,'2024-05-06',1,1,8,801,180,'2024-05-06 08:00:00','2024-05-06 20:00:00'),"
                        + "(9,301,'2024-06-03',1,2,8,801,0,'2024-06-03 12:00:00','2024-06-03 23:00:00')");
    }

    private static Map<String, Object> run(String date, String empIds) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("startDate", date.substring(0, 10));
        params.put("endDate", date.substring(date.length() - 10));
        params.put("empIds", empIds);
        return ServiceUtil.getService(AllowanceServiceImpl.class).addAllowanceRecords(params);
    }

    private static String rows() {
        StringBuilder rows = new StringBuilder();
        DbTools.getSqlToList("select yg,rq,jtlx,sc,zt from uf_jcl_kq_cqjt where rq<'2024-06-01' order by yg,rq,jtlx")
                .forEach(e -> rows.append(e.get("yg")).append(' ').append(e.get("rq")).append(' ').append(e.get("jtlx"))
                        .append('=').append(e.get("sc")).append('/').append(e.get("zt")).append(';'));
        return rows.toString();
    }

    @Test
    public void writesTheDaysAllowancesAndReplacesThemOnRerun() {
        String expected = "101 2024-05-06 701=2.5/1;101 2024-05-06 702=1/0;101 2024-05-07 702=1/0;102 2024-05-06 701=3/1;";
        assertEquals(true, run("2024-05-06~2024-05-07", "").get("result"));
        assertEquals(expected, rows());
        assertEquals(true, run("2024-05-06~2024-05-07", "").get("result"));
        assertEquals(expected, rows());
        run("2024-05-06", "102");
        assertEquals(expected, rows());
    }

    /** 规则津贴按 overtime 分钟数加班时的补贴数量，无记录为 null */
    private static Object grant(int overtime, String rule) throws Exception {
        sql("update uf_jcl_kq_kqxm set " + rule + " where id=709", "update uf_jcl_kq_cqjg set sc1=" + overtime + " where id=9");
        run("2024-06-03", "301");
        return DbTools.getSqlToMap("select sc from uf_jcl_kq_cqjt where yg=301").get("sc");
    }

    @Test
    public void thresholdStepCapAndUnit() throws Exception {
        String rule = "jtqsfzs=60,cchsfzs=30,zdhsfzs=180,hsdw=1,hsl=0.5";
        assertEquals(null, grant(60, rule));
        assertEquals("1", grant(61, rule));
        assertEquals("1.5", grant(119, rule));
        assertEquals("3", grant(400, rule));
        assertEquals("1", grant(119, "cchsfzs=0"));
        assertEquals("75", grant(100, "cchsfzs=30,hsdw=2,hsl=25"));
        assertEquals("0.5", grant(1000, "jtqsfzs=720,cchsfzs=60,zdhsfzs=2000,hsdw=0,hsl=0.5"));
        assertEquals("1", grant(1000, "hsdw=3"));
    }

    @Test
    public void blankStartAndMaxMinutesCountFromZeroWithoutCap() throws Exception {
        assertEquals("6.5", grant(400, "jtqsfzs=null,cchsfzs=30,zdhsfzs=null,hsdw=1,hsl=0.5"));
    }

    @Test
    public void countsAShiftSegmentSplitByTwoPunchPairsOnce() throws Exception {
        // 须一次性上班（上班点 08:00，只算上班点以后），累加班次时长；班段 08:00-17:00 午休分两段打卡
        sql("insert into hrmresource(id,lastname,subcompanyid1,departmentid,seclevel) values(302,'戊',1,30,10)",
                "insert into uf_jcl_kq_kqxm(id,mc,xmlx,tyxm,hsdw,hsl,sydbc,jtqsfzs,cchsfzs,zdhsfzs,sfxysh,xysjd,sjd,jljxysjdzqdsc,ljbcngzsj) values"
                        + "(710,'上班津贴',7,0,1,0.5,'1',0,30,1440,0,1,'08:00',0,1)",
                "insert into uf_jcl_kq_kqfa(id,zt) values(4,0)", "insert into uf_jcl_kq_kqfa_dt1(mainid,kqxm) values(4,710)",
                "insert into uf_jcl_syzz(dxlx,dx,modeid,dataid) values(0,'302',2,4)",
                "insert into uf_jcl_kq_cqjg(id,ygid,rq,szjg,bc,cqsc,xm1,sc1,j1,c1,j2,c2) values(10,302,'2024-06-10',1,1,8,801,0,"
                        + "'2024-06-10 08:00:00','2024-06-10 12:00:00','2024-06-10 13:00:00','2024-06-10 17:00:00')");
        run("2024-06-10", "302");
        assertEquals("8", DbTools.getSqlToMap("select sc from uf_jcl_kq_cqjt where yg=302").get("sc"));
    }
}
