-- The attendance module's own form tables (uf_*), in their plainest form: the columns its code reads or writes, plus the form-mode columns.
-- Run on every start after host-schema.sql (H2, MySQL mode), so every statement is idempotent.
-- Check boxes: 0 未选中, 1 选中. Dates varchar(10) yyyy-MM-dd, times varchar(8) HH:mm[:ss], date-times varchar(19).

-- 考勤项目 (attendance items: system items, late/early/missed punch/absence, leave, trip, allowance, overtime)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqxm (
    id int auto_increment primary key,
    mc varchar(1000),
    xmlx int COMMENT '0 系统项目, 1 迟到, 2 早退, 3 漏卡, 4 旷工, 5 请假, 6 出差, 7 津贴, 8 加班',
    tyxm int COMMENT '通用项目: 0 未选中, 1 选中',
    hsdw int COMMENT '0 天, 1 小时, 2 分钟, 3 次',
    hsl decimal(15,4),
    zysd varchar(1000) COMMENT '作用时段, 多选: 0 全天, 1 工作时段, 2 加班计划时段',
    kczgsc int COMMENT '可冲抵工时: 0 未选中, 1 选中',
    qbkcsc int,
    cckcbc int,
    fgsbxydk int COMMENT '0 未选中, 1 选中',
    lgsbxydk int COMMENT '0 未选中, 1 选中',
    tqlghlfzs int,
    thfghlfzs int,
    ksjbbxydk int COMMENT '0 未选中, 1 选中',
    jsjbbxydk int COMMENT '0 未选中, 1 选中',
    tqdkyxfzs int,
    thdkyxfzs int,
    jbwdhlfzs int,
    jbzzhlfzs int,
    tqdkjrjb int COMMENT '0 未选中, 1 选中',
    thdkjrjb int COMMENT '0 未选中, 1 选中',
    jbscbdccsqsc int COMMENT '0 未选中, 1 选中',
    zdkcjcxxsc int COMMENT '0 未选中, 1 选中',
    ccclfs int,
    rzdjbxss decimal(15,4),
    zzdjbxss decimal(15,4),
    yzdjbxss decimal(15,4),
    jbqsfzs int,
    ccqszhdhsfzs int,
    jbzdzjqye int COMMENT '0 未选中, 1 选中',
    zrdjb int,
    yesxrq int,
    yekyzq int COMMENT '0 1个月, 1 2个月, 2 3个月, 3 6个月, 4 12个月, 5 当季末, 6 当半年末, 7 当年末',
    zdyqsc int COMMENT '0 一个月, 1 两个月, 2 三个月, 3 半年, 4 一年',
    csjthdclfs int COMMENT '1 次日无需出勤, 2 次日推迟上班',
    tcscws decimal(15,4),
    sydbc varchar(1000),
    bxsdxm varchar(1000),
    sfxysh int COMMENT '0 未选中, 1 选中',
    ljbcngzsj int COMMENT '0 未选中, 1 选中',
    xysjd int COMMENT '0 未选中, 1 选中',
    sjd varchar(8),
    jljxysjdzqdsc int COMMENT '0 未选中, 1 选中',
    jtqsfzs int,
    zdhsfzs int,
    cchsfzs int,
    jcbyxsyqjb int COMMENT '0 未选中, 1 选中',
    yxsydjb int,
    qzsyyxjb int COMMENT '0 未选中, 1 选中',
    zdycrqqjndxxb int COMMENT '0 未选中, 1 选中',
    qsfzs int COMMENT '迟到/早退/旷工: 超过的分钟数',
    jzfzs int COMMENT '迟到/早退/旷工: 不超过的分钟数, 空为不限',
    syrqlx varchar(1000) COMMENT '适用日期类型, 多选, 空为全部: 0 工作日, 1 节假日, 2 休息日, 3 调配休息日, 4 调配工作日',
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 考勤方案 (attendance schemes; who they apply to: uf_jcl_syzz)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqfa (
    id int auto_increment primary key,
    zt int COMMENT '0 启用, 1 停用',
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 考勤方案明细: 方案包含的考勤项目
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqfa_dt1 (
    id int auto_increment primary key,
    mainid int,
    kqxm int
);

-- 适用组织 (which people a form-mode record applies to: modeid = modeinfo.id, dataid = the record's id)
CREATE TABLE IF NOT EXISTS uf_jcl_syzz (
    id int auto_increment primary key,
    dxlx int COMMENT '0 人员, 1 人员分组, 2 部门, 3 分部',
    dx varchar(1000),
    aqjb varchar(100),
    modeid int,
    dataid int,
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 出勤结果 (one row per employee and day)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_cqjg (
    id int auto_increment primary key,
    ygid int,
    rq varchar(10),
    szjg int,
    fbid int,
    bm int,
    zw int,
    bc int,
    rqlx int COMMENT '0 工作日, 1 节假日, 2 休息日, 3 调配休息日, 4 调配工作日',
    sfxx int COMMENT '0 未选中, 1 选中',
    cqzt int COMMENT '0 正常, 1 异常',
    cqsc decimal(15,4),
    sjzt int,
    sgsj int COMMENT '0 未选中, 1 选中',
    xm1 int,
    sc1 decimal(15,4),
    xm2 int,
    sc2 decimal(15,4),
    xm3 int,
    sc3 decimal(15,4),
    xm4 int,
    sc4 decimal(15,4),
    xm5 int,
    sc5 decimal(15,4),
    xm6 int,
    sc6 decimal(15,4),
    xm7 int,
    sc7 decimal(15,4),
    xm8 int,
    sc8 decimal(15,4),
    j1 varchar(19),
    c1 varchar(19),
    j2 varchar(19),
    c2 varchar(19),
    j3 varchar(19),
    c3 varchar(19),
    j4 varchar(19),
    c4 varchar(19),
    j5 varchar(19),
    c5 varchar(19),
    j6 varchar(19),
    c6 varchar(19),
    j7 varchar(19),
    c7 varchar(19),
    j8 varchar(19),
    c8 varchar(19),
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 出勤津贴 (allowance records)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_cqjt (
    id int auto_increment primary key,
    szjg int,
    yg int,
    rq varchar(10),
    bc int,
    jtlx int,
    sc decimal(15,4),
    zt int COMMENT '0 待审核, 1 有效',
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 班次信息 (shifts)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_bcxx (
    id int auto_increment primary key,
    mc varchar(1000),
    jc varchar(1000),
    ys varchar(1000),
    bcsdxx varchar(1000),
    kssj varchar(8),
    edsc decimal(15,4),
    zgzsc decimal(15,4),
    sfxx int COMMENT '0 未选中, 1 选中',
    xxbdkzdjb int COMMENT '0 未选中, 1 选中',
    sfkt int COMMENT '0 未选中, 1 选中',
    sfdx int COMMENT '0 未选中, 1 选中',
    zddxfz int,
    dxhs int,
    btgz int,
    fgsjd varchar(8),
    attendance_organization varchar(4000),
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 班次明细: 班段
CREATE TABLE IF NOT EXISTS uf_jcl_kq_bcxx_dt1 (
    id int auto_increment primary key,
    mainid int,
    bdlx int COMMENT '0 工作时段, 1 休息和就餐, 2 休息时段, 3 就餐时段, 4 班前延时加班, 5 班后延时加班, 6 加班计划, 7 班中加班',
    gsrq int COMMENT '0 前一日, 1 当日, 2 次日',
    kssj varchar(8),
    jssj varchar(8),
    ksdk int COMMENT '0 未选中, 1 选中',
    jsdk int COMMENT '0 未选中, 1 选中',
    tqdkfzs int,
    thdkfzs int,
    edxss decimal(15,4),
    sfdx int COMMENT '0 未选中, 1 选中',
    zddxfz int,
    dxhs int
);

-- 补打卡记录 (make-up punches)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_bdkjl (
    id int auto_increment primary key,
    bdkry int,
    dkrq varchar(10),
    dksj varchar(8),
    bdklx int,
    jlzt int,
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 考勤汇总 (summary headers)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_cqhz (
    id int auto_increment primary key,
    fb int,
    ksrq varchar(10),
    jsrq varchar(10),
    nd int,
    yf int,
    hzzt int COMMENT '0 未汇总, 1 汇总中, 2 已汇总',
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 考勤汇总明细
CREATE TABLE IF NOT EXISTS uf_jcl_kq_cqhz_dt1 (
    id int auto_increment primary key,
    mainid int,
    ry int,
    kqxm int,
    lc int,
    lt decimal(15,4),
    ls decimal(15,4),
    lf decimal(15,4),
    gzfb int,
    gzbm int
);

-- 人员分组 (person groups)
CREATE TABLE IF NOT EXISTS uf_ryqz (
    id int auto_increment primary key,
    list_type int COMMENT '0 人员, 1 条件',
    userfor int COMMENT '5 排班',
    fzgly int,
    delete_type int COMMENT '0 未删除, 1 已删除',
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 人员分组明细: one person (empid) or one condition (filters, SQL on hrmresource/cus_fielddata), valid bdate..edate
CREATE TABLE IF NOT EXISTS uf_ryqz_dt1 (
    id int auto_increment primary key,
    mainid int,
    empid int,
    filters varchar(4000),
    bdate varchar(10),
    edate varchar(10)
);

-- 排班结果 (schedule results)
CREATE TABLE IF NOT EXISTS uf_pbjg (
    id int auto_increment primary key,
    dxlx int COMMENT '0 人员, 1 人员分组, 2 部门, 3 分部',
    dx int,
    bcrq varchar(10),
    bcxx int,
    bcsdxx varchar(1000),
    hxbz varchar(1000),
    pbgl int,
    rqlx int COMMENT '0 工作日, 1 节假日, 2 休息日, 3 调配休息日, 4 调配工作日',
    sfxx int COMMENT '0 未选中, 1 选中',
    pbtj int COMMENT '0 日历排班',
    sfdkpp int COMMENT '0 未选中, 1 选中',
    pbrq varchar(10),
    pbsj varchar(8),
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 请假记录 (leave records)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_qjjl (
    id int auto_increment primary key,
    qjry int,
    jqlx int,
    cxjqj int COMMENT '0 整天, 1 自定义时段, 2 半天, 3 小时',
    cxqj int COMMENT '0 未选中, 1 选中',
    jlzt int,
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 请假记录明细1: 请假时段
CREATE TABLE IF NOT EXISTS uf_jcl_kq_qjjl_dt1 (
    id int auto_increment primary key,
    mainid int,
    glmxid int,
    ksrq varchar(10),
    kssj varchar(8),
    jsrq varchar(10),
    jssj varchar(8),
    qjsc decimal(15,4),
    qtj int COMMENT '0 未选中, 1 选中',
    btj int COMMENT '0 未选中, 1 选中',
    cxqj int COMMENT '0 未选中, 1 选中'
);

-- 请假记录明细2: 使用的假期余额
CREATE TABLE IF NOT EXISTS uf_jcl_kq_qjjl_dt2 (
    id int auto_increment primary key,
    mainid int,
    glmxid int,
    jqye int
);

-- 出差记录 (business-trip records)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_ccjl (
    id int auto_increment primary key,
    cclx int,
    ccsd int COMMENT '0 整天, 1 自定义时段, 2 半天, 3 小时',
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 出差记录明细: 出差时段
CREATE TABLE IF NOT EXISTS uf_jcl_kq_ccjl_dt1 (
    id int auto_increment primary key,
    mainid int,
    ccr int,
    ksrq varchar(10),
    kssj varchar(8),
    jsrq varchar(10),
    jssj varchar(8),
    ccsc decimal(15,4),
    qtcc int COMMENT '0 未选中, 1 选中',
    btcc int COMMENT '0 未选中, 1 选中',
    cxcc int COMMENT '0 未选中, 1 选中'
);

-- 加班计划 (overtime plans)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_jbjh (
    id int auto_increment primary key,
    jblx int,
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 加班计划明细
CREATE TABLE IF NOT EXISTS uf_jcl_kq_jbjh_dt1 (
    id int auto_increment primary key,
    mainid int,
    jbry int,
    ksrq varchar(10),
    kssj varchar(8),
    jsrq varchar(10),
    jssj varchar(8),
    jbsc decimal(15,4),
    jbcx int COMMENT '0 未选中, 1 选中'
);

-- 加班结果 (overtime results)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_jbjg (
    id int auto_increment primary key,
    szjg int,
    jbry int,
    jblx int,
    sjksrq varchar(10),
    sjkssj varchar(8),
    sjjsrq varchar(10),
    sjjssj varchar(8),
    sjjbsc decimal(15,4),
    jbjgly int COMMENT '4 考勤分析',
    lyid varchar(100),
    zt int,
    eddxsc decimal(15,4),
    edjxsc decimal(15,4),
    ydxsc decimal(15,4),
    wdxsc decimal(15,4),
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 假期余额 (leave-balance ledger); lyid = the quota rule id (uf_jcl_kq_jqed.id) or, for overtime turned into leave, 'userId-yyyy-MM-dd'
CREATE TABLE IF NOT EXISTS uf_jcl_kq_jqye (
    id int auto_increment primary key,
    ygid int,
    jqid int,
    lyid varchar(100),
    qsrq varchar(10),
    ffsj varchar(19),
    sxrq varchar(10),
    jzrq varchar(10),
    yqsxrq varchar(10),
    ktsc decimal(15,4),
    yxsc decimal(15,4),
    wxsc decimal(15,4),
    ztsc decimal(15,4),
    zfsc decimal(15,4),
    jxsc decimal(15,4),
    yqsc decimal(15,4),
    yqyxsc decimal(15,4),
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 假期额度 (leave-quota rules; who they apply to: uf_jcl_syzz). qsrq, yjzd, ljcrglyfslwz hold HR field names (hrmresource / cus_fielddata columns)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_jqed (
    id int auto_increment primary key,
    jb int,
    eddw int COMMENT '0 天, 1 小时',
    dczskxsc decimal(15,4),
    edbxdcxw int,
    edyj int COMMENT '0 工龄区间, 1 月基准值, 2 工龄区间和月基准值, 3 自由组合, 4 自由组合并满足工龄区间',
    edfffs int COMMENT '0 全额发放, 3 一次性发放',
    qsrq varchar(100),
    yjzd varchar(100),
    ljcrglyfslwz varchar(100),
    dzqsrq int COMMENT '1 下月初, 2 按分割日期, 3 本月初',
    fgrq int,
    edyxq int COMMENT '0 自然年, 1 起算年, 2 自然月, 3 起算月, 4 自然周, 5 起算周, 6 自然日',
    edyxqsz int,
    dqtqffts int,
    ffdtffsj varchar(8),
    wscl int COMMENT '0 保留四位小数, 1 保留两位小数, 2 向下取0.5的倍数, 3 向上取0.5的倍数, 4 向下取整, 5 向上取整',
    jywxcl int COMMENT '0 作废, 1 延期',
    yqsc int COMMENT '0 一个月, 1 两个月, 2 三个月, 3 半年, 4 一年',
    edkyqcs int,
    yqhedzgxz decimal(15,4),
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 假期额度明细: one quota per seniority range (jgsc0..jgsc1, in units of edyxq), monthly base value (xxz) or free-combination condition (zyz, SQL returning hrmresource ids); edsc = 额定时长, the quota of the row
CREATE TABLE IF NOT EXISTS uf_jcl_kq_jqed_dt1 (
    id int auto_increment primary key,
    mainid int,
    jgsc0 decimal(15,4),
    jgsc1 decimal(15,4),
    xxz decimal(15,4),
    zyz varchar(4000),
    edsc decimal(15,4)
);

-- 日历信息 (calendar days)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_rlxx (
    id int auto_increment primary key,
    rlmc int,
    nd int,
    szjg int,
    rq varchar(10),
    nlrq varchar(1000),
    xq int COMMENT '0 周一, 1 周二, 2 周三, 3 周四, 4 周五, 5 周六, 6 周日',
    mc varchar(1000),
    rqlx int COMMENT '0 工作日, 1 节假日, 2 休息日, 3 调配休息日, 4 调配工作日',
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 日历名称 (enterprise calendars)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_rlmc (
    id int auto_increment primary key,
    szjg int,
    rlmc varchar(1000),
    rlsm varchar(1000),
    mrrl varchar(10) COMMENT '默认日历: 0 否, 1 是',
    dxzsz int COMMENT '0 双休, 1 单双休交替, 2 单休',
    dzxxr varchar(1000),
    xzxxr varchar(1000),
    dxzz int COMMENT '首周双休: 0 未选中, 1 选中',
    asynjx int COMMENT '按上年接续: 0 未选中, 1 选中',
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 规律排班 (regular schedules; uf_pbjg.pbgl points here), qyrl = the calendar it uses
CREATE TABLE IF NOT EXISTS uf_jcl_kq_glpb (
    id int auto_increment primary key,
    qyrl int,
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 综合工时 (comprehensive working-hour plans; who they apply to: uf_jcl_syzz)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_zhgs (
    id int auto_increment primary key,
    hlpbyxsyzhgs int COMMENT '忽略排班优先适用综合工时: 0 未选中, 1 选中',
    hsgsdrqlx varchar(1000) COMMENT '核算工时的日期类型, 多选: 0 工作日, 1 节假日, 2 休息日, 3 调配休息日, 4 调配工作日',
    qyrl int,
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- 考勤周期 (attendance cycles, checked by the leave action; who they apply to: uf_jcl_syzz)
CREATE TABLE IF NOT EXISTS uf_jcl_kq_kqzq (
    id int auto_increment primary key,
    ksrq varchar(10),
    jsrq varchar(10),
    sfgz int COMMENT '是否关账: 0 未选中, 1 选中',
    formmodeid int,
    modedatacreater int,
    modedatacreatertype int,
    modedatacreatedate varchar(10),
    modedatacreatetime varchar(8),
    modeuuid varchar(100)
);

-- Seed: register every form so that Utils.getFormmodeIdMap() finds its mode id
-- (select b.tablename, a.id from modeinfo a join workflow_bill b on a.formid=b.id)
MERGE INTO workflow_bill (id, tablename) KEY(id) VALUES
    (-1, 'uf_jcl_kq_kqxm'),
    (-2, 'uf_jcl_kq_kqfa'),
    (-3, 'uf_jcl_syzz'),
    (-4, 'uf_jcl_kq_cqjg'),
    (-5, 'uf_jcl_kq_cqjt'),
    (-6, 'uf_jcl_kq_bcxx'),
    (-7, 'uf_jcl_kq_bdkjl'),
    (-8, 'uf_jcl_kq_cqhz'),
    (-9, 'uf_ryqz'),
    (-10, 'uf_pbjg'),
    (-11, 'uf_jcl_kq_qjjl'),
    (-12, 'uf_jcl_kq_ccjl'),
    (-13, 'uf_jcl_kq_jbjh'),
    (-14, 'uf_jcl_kq_jbjg'),
    (-15, 'uf_jcl_kq_jqye'),
    (-16, 'uf_jcl_kq_jqed'),
    (-17, 'uf_jcl_kq_rlxx'),
    (-18, 'uf_jcl_kq_rlmc'),
    (-19, 'uf_jcl_kq_glpb'),
    (-20, 'uf_jcl_kq_zhgs'),
    (-21, 'uf_jcl_kq_kqzq');

MERGE INTO modeinfo (id, formid, modename) KEY(id) VALUES
    (1, -1, '考勤项目'),
    (2, -2, '考勤方案'),
    (3, -3, '适用组织'),
    (4, -4, '出勤结果'),
    (5, -5, '出勤津贴'),
    (6, -6, '班次信息'),
    (7, -7, '补打卡记录'),
    (8, -8, '考勤汇总'),
    (9, -9, '人员分组'),
    (10, -10, '排班结果'),
    (11, -11, '请假记录'),
    (12, -12, '出差记录'),
    (13, -13, '加班计划'),
    (14, -14, '加班结果'),
    (15, -15, '假期余额'),
    (16, -16, '假期额度'),
    (17, -17, '日历信息'),
    (18, -18, '日历名称'),
    (19, -19, '规律排班'),
    (20, -20, '综合工时'),
    (21, -21, '考勤周期');

-- Seed: the system attendance items with fixed ids (1-5 are counted by the summary, 6 is SystemItemEnum.MISSING_ABSENTEEISM)
MERGE INTO uf_jcl_kq_kqxm (id, mc, xmlx, tyxm, hsdw, hsl, formmodeid, modedatacreater, modedatacreatertype) KEY(id) VALUES
    (1, '正常出勤', 0, 0, 0, 1, 1, 1, 0),
    (2, '工作日', 0, 0, 0, 1, 1, 1, 0),
    (3, '休息日', 0, 0, 0, 1, 1, 1, 0),
    (4, '节假日', 0, 0, 0, 1, 1, 1, 0),
    (5, '异常', 0, 0, 0, 1, 1, 1, 0),
    (6, '缺卡旷工', 4, 1, 0, 1, 1, 1, 0);

-- Rows inserted later without an id get ids above the seeded ones
ALTER TABLE uf_jcl_kq_kqxm ALTER COLUMN id RESTART WITH (SELECT COALESCE(MAX(id), 0) + 1 FROM uf_jcl_kq_kqxm);
ALTER TABLE modeinfo ALTER COLUMN id RESTART WITH (SELECT COALESCE(MAX(id), 0) + 1 FROM modeinfo);
