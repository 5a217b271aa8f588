-- 考勤分析测试数据：2024-03-04（周一）~ 03-10，部门 1 的两人（101、102）排 09:00-18:00 含午休的班次
INSERT INTO hrmsubcompany (id, subcompanyname) VALUES (1, '总部');
INSERT INTO hrmresource (id, lastname, subcompanyid1, departmentid, jobtitle, status, seclevel) VALUES
    (101, '张三', 1, 1, 5, 1, 10), (102, '李四', 1, 1, 5, 1, 10);
-- 默认日历：工作日 0，休息日 2
INSERT INTO uf_jcl_kq_rlmc (id, szjg, rlmc, rlsm, mrrl) VALUES (1, 1, '2024日历', '总部默认', '1');
INSERT INTO uf_jcl_kq_rlxx (rlmc, nd, szjg, rq, xq, rqlx) VALUES
    (1, 2024, 1, '2024-03-04', 0, 0), (1, 2024, 1, '2024-03-05', 1, 0), (1, 2024, 1, '2024-03-06', 2, 0), (1, 2024, 1, '2024-03-07', 3, 0),
    (1, 2024, 1, '2024-03-08', 4, 0), (1, 2024, 1, '2024-03-09', 5, 2), (1, 2024, 1, '2024-03-10', 6, 2);
INSERT INTO uf_jcl_kq_glpb (id, qyrl) VALUES (1, 1), (2, 1);
-- 班次：09:00-12:00 上班打卡，12:00-13:00 午休，13:00-18:00 下班打卡，额定 8 小时
INSERT INTO uf_jcl_kq_bcxx (id, mc, edsc, sfxx, xxbdkzdjb, sfdx) VALUES (1, '正常班', 8, 0, 0, 0);
INSERT INTO uf_jcl_kq_bcxx_dt1 (mainid, bdlx, gsrq, kssj, jssj, ksdk, jsdk, tqdkfzs, thdkfzs) VALUES
    (1, 0, 1, '09:00', '12:00', 1, 0, 60, 60), (1, 1, 1, '12:00', '13:00', 0, 0, null, null), (1, 0, 1, '13:00', '18:00', 0, 1, 60, 60);
-- 部门排班：工作日上班，周六休息，周日无排班
INSERT INTO uf_pbjg (dxlx, dx, bcrq, bcxx, rqlx, sfxx) VALUES
    (2, 1, '2024-03-04', 1, 0, 0), (2, 1, '2024-03-05', 1, 0, 0), (2, 1, '2024-03-06', 1, 0, 0), (2, 1, '2024-03-07', 1, 0, 0),
    (2, 1, '2024-03-08', 1, 0, 0), (2, 1, '2024-03-09', 1, 2, 1);
-- 通用考勤项目：迟到、早退（分钟，30分钟内），漏卡（次），旷工（0.5天，30-90分钟），事假（0.5小时），工作日加班（0.5小时，起算30分钟）
INSERT INTO uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, hsdw, hsl, zysd, qsfzs, jzfzs, kczgsc, qbkcsc, cckcbc) VALUES
    (11, '迟到', 1, 1, 2, 1, '1', 0, 30, 1, 0, 1), (12, '早退', 2, 1, 2, 1, '1', 0, 30, 1, 0, 1),
    (13, '漏卡', 3, 1, 3, 1, '0', null, null, 0, 0, 1), (14, '旷工', 4, 1, 0, 0.5, '1', 30, 90, 1, 0, 1),
    (15, '事假', 5, 1, 1, 0.5, '1', null, null, 0, 0, 1);
INSERT INTO uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, hsdw, hsl, zysd, syrqlx, ksjbbxydk, jsjbbxydk, tqdkyxfzs, thdkyxfzs, thdkjrjb, jbqsfzs) VALUES
    (16, '工作日加班', 8, 1, 1, 0.5, '2', '0,4', 1, 1, 60, 60, 1, 30);
-- 102 周三加班计划 18:00-20:00，周四 18:00-18:20（不足起算30分钟）；101 周四上午请事假，102 周五请事假4小时（无时段）
INSERT INTO uf_jcl_kq_jbjh (id, jblx) VALUES (1, 16);
INSERT INTO uf_jcl_kq_jbjh_dt1 (mainid, jbry, ksrq, kssj, jsrq, jssj, jbsc, jbcx) VALUES
    (1, 102, '2024-03-06', '18:00', '2024-03-06', '20:00', 2, 0), (1, 102, '2024-03-07', '18:00', '2024-03-07', '18:20', 0.33, 0);
INSERT INTO uf_jcl_kq_qjjl (id, qjry, jqlx, cxjqj) VALUES (1, 101, 15, 1), (2, 102, 15, 0);
INSERT INTO uf_jcl_kq_qjjl_dt1 (mainid, ksrq, kssj, jsrq, jssj, qjsc, qtj, btj, cxqj) VALUES
    (1, '2024-03-07', '09:00', '2024-03-07', '12:00', 3, 0, 0, 0), (2, '2024-03-08', null, '2024-03-08', null, 4, 0, 0, 0);
-- 打卡：101 周二迟到15分钟（下班补卡）、周三无下班卡、周四上午请假；102 周三加班到 20:30，周四到 18:21，周五 13:55 到岗
INSERT INTO hrmschedulesign (userid, signdate, signtime, isincom) VALUES
    (101, '2024-03-04', '08:55:10', 1), (101, '2024-03-04', '18:05:00', 1), (101, '2024-03-05', '09:15:20', 1),
    (101, '2024-03-06', '08:50:00', 1), (101, '2024-03-07', '12:50:00', 1), (101, '2024-03-07', '18:01:00', 1),
    (102, '2024-03-04', '08:59:00', 1), (102, '2024-03-04', '18:01:00', 1),
    (102, '2024-03-06', '08:59:00', 1), (102, '2024-03-06', '20:30:00', 1),
    (102, '2024-03-07', '08:59:00', 1), (102, '2024-03-07', '18:21:00', 1),
    (102, '2024-03-08', '13:55:00', 1), (102, '2024-03-08', '18:01:00', 1);
INSERT INTO uf_jcl_kq_bdkjl (bdkry, dkrq, dksj, jlzt) VALUES (101, '2024-03-05', '18:02:00', 1);
-- 102 周二的结果已手工锁定
INSERT INTO uf_jcl_kq_cqjg (ygid, rq, bc, cqsc, cqzt, sgsj, xm1, sc1) VALUES (102, '2024-03-05', 1, 6.5, 1, 1, 11, 30);
