-- Stand-in for the OA host's (Weaver e-cology) own schema: only the tables and columns the attendance module's code uses. Run by the launcher on every start (H2, MySQL mode), so every statement is idempotent.

-- 人员 (HR resources)
CREATE TABLE IF NOT EXISTS hrmresource (
    id int auto_increment primary key,
    lastname varchar(1000),
    workcode varchar(100),
    loginid varchar(100),
    subcompanyid1 int,
    departmentid int,
    jobtitle int,
    managerid int,
    status int COMMENT '0 试用, 1 正式, 2 临时, 3 试用延期, 4 解聘, 5 离职, 6 退休, 7 无效',
    seclevel int,
    sex varchar(10) COMMENT '0 男, 1 女',
    companystartdate varchar(10),
    workstartdate varchar(10),
    systemlanguage int COMMENT '7 简体中文, 8 English, 9 繁體中文'
);

-- 部门 (departments)
CREATE TABLE IF NOT EXISTS hrmdepartment (
    id int auto_increment primary key,
    departmentname varchar(1000),
    subcompanyid1 int,
    supdepid int
);

-- 分部 (subcompanies)
CREATE TABLE IF NOT EXISTS hrmsubcompany (
    id int auto_increment primary key,
    subcompanyname varchar(1000),
    supsubcomid int
);

-- 打卡记录 (punches)
CREATE TABLE IF NOT EXISTS hrmschedulesign (
    id int auto_increment primary key,
    userid int,
    signdate varchar(10),
    signtime varchar(8),
    isincom int COMMENT '1 有效打卡'
);

-- 人员自定义字段数据: id = hrmresource.id, one row per (scope, scopeid)
CREATE TABLE IF NOT EXISTS cus_fielddata (
    id int not null,
    scope varchar(100) not null,
    scopeid int not null,
    field1 varchar(1000),
    field2 varchar(1000),
    field3 varchar(1000),
    field4 varchar(1000),
    field5 varchar(1000),
    field6 varchar(1000),
    field7 varchar(1000),
    field8 varchar(1000),
    field9 varchar(1000),
    field10 varchar(1000),
    primary key (id, scope, scopeid)
);

-- 表单 (form bills): negative ids, tablename = the form's physical table
CREATE TABLE IF NOT EXISTS workflow_bill (
    id int auto_increment primary key,
    tablename varchar(100)
);

-- 建模模块 (form modes): formid = workflow_bill.id
CREATE TABLE IF NOT EXISTS modeinfo (
    id int auto_increment primary key,
    formid int,
    modename varchar(1000)
);

-- 人员卡片标准字段
CREATE TABLE IF NOT EXISTS hrm_formfield (
    id int auto_increment primary key,
    fieldid int,
    fieldname varchar(100),
    fieldlabel int,
    ismand int,
    fielddbtype varchar(100),
    fieldhtmltype varchar(10) COMMENT '1 单行文本, 2 多行文本, 3 浏览按钮, 4 check框, 5 选择框',
    type int,
    dmlurl varchar(1000),
    fieldorder int,
    isuse int,
    ismodify int,
    allowmodify int,
    groupid int,
    allowhide int
);

-- 人员卡片自定义字段 (field settings, scope HrmCustomFieldByInfoType)
CREATE TABLE IF NOT EXISTS cus_formfield (
    id int auto_increment primary key,
    scope varchar(100),
    scopeid varchar(10),
    fieldid int,
    fieldlable int,
    ismand int,
    dmlurl varchar(1000),
    fieldorder int,
    isuse int,
    ismodify int,
    groupid int
);

-- 自定义字段字典: id = cus_formfield.fieldid, fieldname = cus_fielddata column (field1 …)
CREATE TABLE IF NOT EXISTS cus_formdict (
    id int auto_increment primary key,
    fieldname varchar(100),
    fielddbtype varchar(100),
    fieldhtmltype varchar(10) COMMENT '1 单行文本, 2 多行文本, 3 浏览按钮, 4 check框, 5 选择框',
    type int
);

-- 人员卡片字段分组
CREATE TABLE IF NOT EXISTS hrm_fieldgroup (
    id int auto_increment primary key,
    grouptype varchar(10)
);

-- 标准字段的选择框选项
CREATE TABLE IF NOT EXISTS hrm_selectitem (
    id int auto_increment primary key,
    fieldid int,
    selectvalue int,
    selectname varchar(1000)
);

-- 自定义字段的选择框选项
CREATE TABLE IF NOT EXISTS cus_selectitem (
    id int auto_increment primary key,
    fieldid int,
    selectvalue int,
    selectname varchar(1000)
);

-- 浏览按钮类型 (browser types)
CREATE TABLE IF NOT EXISTS wf_browser_config (
    id int auto_increment primary key,
    type int,
    linkurl varchar(1000)
);

-- 请假流程主表 (leave workflow, main form table)
CREATE TABLE IF NOT EXISTS formtable_main_leave (
    id int auto_increment primary key,
    requestid int,
    qjry int,
    sjqjlx int,
    qjsc decimal(15,4),
    scdw int COMMENT '0 天, 1 小时',
    cxjqj int COMMENT '0 整天, 1 自定义时段, 2 半天, 3 小时'
);

-- 请假流程明细1: 请假明细
CREATE TABLE IF NOT EXISTS formtable_main_leave_dt1 (
    id int auto_increment primary key,
    mainid int,
    ksrq varchar(10),
    kssj varchar(8),
    jsrq varchar(10),
    jssj varchar(8),
    qjsc decimal(15,4)
);

-- 请假流程明细2: 假期余额使用 (filled by AskForLeaveWorkFlowSubmitAction)
CREATE TABLE IF NOT EXISTS formtable_main_leave_dt2 (
    id int auto_increment primary key,
    mainid int,
    glmxid int,
    jqye int,
    glrq varchar(10),
    sysc decimal(15,4)
);

-- 系统管理员（未带 X-UID 请求头时的登录用户），与 OA 一样不在人员表中
CREATE TABLE IF NOT EXISTS hrmresourcemanager (
    id int auto_increment primary key,
    lastname varchar(1000),
    loginid varchar(100),
    systemlanguage int
);
MERGE INTO hrmresourcemanager (id, lastname, loginid, systemlanguage) KEY(id) VALUES (1, '系统管理员', 'sysadmin', 7);

-- 多语言标签 (label texts, e.g. of HR fields: indexid = fieldlabel)
CREATE TABLE IF NOT EXISTS htmllabelinfo (
    indexid int,
    labelname varchar(1000),
    languageid int COMMENT '7 简体中文, 8 English, 9 繁體中文'
);
