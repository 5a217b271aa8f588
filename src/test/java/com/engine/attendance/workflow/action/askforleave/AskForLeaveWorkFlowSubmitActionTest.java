package com.engine.attendance.workflow.action.askforleave;

import org.junit.BeforeClass;
import org.junit.Test;
import weaver.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static weaver.launcher.TestHost.database;
import static weaver.launcher.TestHost.rows;
import static weaver.launcher.TestHost.sql;

/**
 * 请假流程提交动作：经启动器的 action 路径，在请假流程表单上执行
 */
public class AskForLeaveWorkFlowSubmitActionTest {

    @BeforeClass
    public static void data() throws Exception {
        database("leaveaction");
        sql("insert into hrmresource(id,lastname,subcompanyid1,status,seclevel) values(101,'张三',1,1,10),(102,'李四',1,1,10)",
                // 考勤周期：三月未关账，二月已关账
                "insert into uf_jcl_kq_kqzq(id,ksrq,jsrq,sfgz) values(1,'2026-03-01','2026-03-31',0),(2,'2026-02-01','2026-02-28',1)",
                "insert into uf_jcl_syzz(dxlx,dx,modeid,dataid) values(0,'101',21,1),(0,'101',21,2)",
                "insert into uf_jcl_kq_kqxm(id,mc,hsdw) values(801,'年假',0),(802,'调休',0)",
                "insert into uf_jcl_kq_jqed(jb,eddw,dczskxsc) values(801,0,1)",
                "insert into uf_jcl_kq_jqed(jb,eddw,edbxdcxw) values(802,0,1)",
                "insert into uf_jcl_kq_jqye(id,ygid,jqid,sxrq,yqsxrq,wxsc,ztsc) values(1,101,801,'2025-01-01','2026-12-31',1.5,0),"
                        + "(2,101,801,'2026-01-01','2026-12-31',5,0),(3,101,802,'2026-01-01','2026-12-31',3,0)",
                // 调休余额 3 已用过一次
                "insert into uf_jcl_kq_qjjl(id,qjry,jqlx,cxqj,jlzt) values(1,101,802,0,1)",
                "insert into uf_jcl_kq_qjjl_dt1(mainid,glmxid,cxqj) values(1,77,0)",
                "insert into uf_jcl_kq_qjjl_dt2(mainid,glmxid,jqye) values(1,77,3)",
                "insert into formtable_main_leave(id,requestid,qjry,sjqjlx,qjsc,scdw,cxjqj) values(1,5001,101,801,2,0,0),(2,5002,101,801,1,0,0),"
                        + "(3,5003,101,801,0.5,0,2),(4,5004,101,801,2,0,0),(5,5005,102,801,1,0,0),(6,5006,101,802,1,0,0),(7,5007,101,801,10,0,1)",
                "insert into formtable_main_leave_dt1(id,mainid,ksrq,qjsc) values(11,1,'2026-03-02',1),(12,1,'2026-03-03',1),(31,3,'2026-03-05',0.5),"
                        + "(41,4,'2026-02-10',1),(42,4,'2026-05-01',1),(51,5,'2026-03-02',1),(61,6,'2026-03-02',1),(71,7,'2026-03-02',10)");
    }

    private static String submit(String requestid) throws Exception {
        return Launcher.runAction(AskForLeaveWorkFlowSubmitAction.class.getName(), requestid, "formtable_main_leave");
    }

    @Test
    public void reservesTheOlderBalanceFirst() throws Exception {
        assertEquals("1", submit("5001"));
        assertEquals("[11 1 2026-03-02 1, 12 1 2026-03-03 0.5, 12 2 2026-03-03 0.5]",
                rows("select glmxid,jqye,glrq,sysc from formtable_main_leave_dt2 where mainid=1 order by id"));
        assertEquals("[0 1.5, 4.5 0.5]", rows("select wxsc,ztsc from uf_jcl_kq_jqye where jqid=801 order by id"));
        // 退回后再次提交：明细2 重写为本次的两天
        assertEquals("1", submit("5001"));
        assertEquals("[2]", rows("select sum(sysc) from formtable_main_leave_dt2 where mainid=1"));
    }

    @Test
    public void refusesWhatTheChecksForbidAndChangesNothing() throws Exception {
        String balances = rows("select wxsc,ztsc from uf_jcl_kq_jqye order by id");
        assertEquals("0 明细表没有数据！", submit("5002"));
        assertEquals("0 请假时长0.5天，不能小于单次最小休时长1天", submit("5003"));
        assertEquals("0 2026-05-01未找对对应的考勤周期；2026-02-10对应的考勤周期的考勤周期已关账", submit("5004"));
        assertEquals("0 该人员没有考勤周期！", submit("5005"));
        assertEquals("0 本次使用的假期类型下的假期余额可休次数不足！", submit("5006"));
        assertEquals("0 年假假期余额不足！", submit("5007"));
        assertEquals(balances, rows("select wxsc,ztsc from uf_jcl_kq_jqye order by id"));
        assertEquals("[]", rows("select id from formtable_main_leave_dt2 where mainid>1"));
    }
}
