package com.engine.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.ClassBelongToEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import weaver.general.Util;

import java.io.File;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.jar.JarEntry;

/**
 * 考勤公共工具
 */
public class Utils<T> {

    /**
     * 建模表名与建模 id 的对应关系
     */
    public static Map<String, String> getFormmodeIdMap() {
        Map<String, String> formmodeIdMap = Maps.newHashMap();
        String sql = "select b.tablename,a.id from modeinfo a join workflow_bill b on a.formid=b.id";
        DbTools.getSqlToList(sql).forEach(e -> formmodeIdMap.put(e.get("tablename").toString().toLowerCase(), e.get("id").toString()));
        return formmodeIdMap;
    }

    /**
     * 插入一条建模数据，补充建模的创建信息
     */
    public static boolean InsertFormTable(String tableName, Map<String, Object> data, Map<String, ?> formmodeIdMap) {
        Map<String, Object> row = Maps.newLinkedHashMap();
        row.putAll(data);
        row.put("formmodeid", formmodeIdMap.get(tableName));
        row.put("modeuuid", UUID.randomUUID().toString());
        row.put("modedatacreater", "1");
        row.put("modedatacreatertype", "0");
        String[] now = DateUtil.getCurrentTime().split(" ");
        row.put("modedatacreatedate", now[0]);
        row.put("modedatacreatetime", now[1]);
        return CommonUtil.insertBatch(Collections.singletonList(row), tableName);
    }

    /**
     * 转为 double，空值为 0
     */
    public static double convertDouble(Object value) {
        String text = Util.null2String(value).trim();
        return "".equals(text) ? 0 : Double.parseDouble(text);
    }

    /** 精确加法 */
    public static double add(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    /** 精确减法 */
    public static double subtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    /** 精确乘法 */
    public static double multiply(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    /**
     * 每个排班日期只保留最具体的排班：人员优先，其次人员分组、部门、分部（dxlx 从小到大），按日期排序
     */
    public static List<Map<String, Object>> getSchedulingList(List<Map<String, Object>> schedulingList) {
        Map<String, Map<String, Object>> byDate = new TreeMap<>();
        for (Map<String, Object> scheduling : schedulingList) {
            String bcrq = Util.null2String(scheduling.get("bcrq"));
            Map<String, Object> exist = byDate.get(bcrq);
            if (exist == null || Util.getIntValue(Util.null2String(scheduling.get("dxlx")), 9) < Util.getIntValue(Util.null2String(exist.get("dxlx")), 9)) {
                byDate.put(bcrq, scheduling);
            }
        }
        return Lists.newArrayList(byDate.values());
    }

    /**
     * 班段开始时间 yyyy-MM-dd HH:mm，日期按工时归属日期（gsrq）由分析日期推算
     */
    public static String getkssjTime(Map<String, Object> segment, String analysisDate) {
        return DateUtil.AfterMinutes(getBelongDate(segment, analysisDate) + " " + segment.get("dtkssj"), 0);
    }

    /**
     * 班段结束时间 yyyy-MM-dd HH:mm，结束时间不晚于开始时间时跨天
     */
    public static String getjssjTime(Map<String, Object> segment, String analysisDate) {
        String jssj = DateUtil.AfterMinutes(getBelongDate(segment, analysisDate) + " " + segment.get("dtjssj"), 0);
        return jssj.compareTo(getkssjTime(segment, analysisDate)) > 0 ? jssj : DateUtil.AfterMinutes(jssj, 1440);
    }

    private static String getBelongDate(Map<String, Object> segment, String analysisDate) {
        String gsrq = Util.null2String(segment.get("gsrq"));
        if (ClassBelongToEnum.YESTERDAY.getKey().equals(gsrq)) {
            return DateUtil.beforeDay(analysisDate, 1);
        }
        return ClassBelongToEnum.NEXTDAY.getKey().equals(gsrq) ? DateUtil.AfterDay(analysisDate, 1) : analysisDate;
    }

    /**
     * 时长 time（timeUnit）折算为核算单位 hsdw，按核算量 hsl 向上取整；按次核算为 1 次
     */
    public static double getItemduration(double hsl, String hsdw, int time, AccountingUnitEnum timeUnit) {
        return getItemduration(hsl, hsdw, time, timeUnit, RoundingMode.CEILING);
    }

    /**
     * 时长 time（timeUnit）折算为核算单位 hsdw，按核算量 hsl 向下取整；按次核算为 1 次
     */
    public static double getItemdurationDown(double hsl, String hsdw, int time, AccountingUnitEnum timeUnit) {
        return getItemduration(hsl, hsdw, time, timeUnit, RoundingMode.FLOOR);
    }

    private static double getItemduration(double hsl, String hsdw, int time, AccountingUnitEnum timeUnit, RoundingMode mode) {
        if (AccountingUnitEnum.ONCE.getKey().equals(hsdw)) {
            return time > 0 ? 1 : 0;
        }
        BigDecimal value = BigDecimal.valueOf(converTimeToMinute(time, timeUnit.getKey()))
                .divide(BigDecimal.valueOf(converTimeToMinute(1, hsdw)), 4, RoundingMode.HALF_UP);
        if (hsl <= 0) {
            return value.doubleValue();
        }
        return value.divide(BigDecimal.valueOf(hsl), 0, mode).multiply(BigDecimal.valueOf(hsl)).doubleValue();
    }

    /**
     * 按单位 hsdw 的时长折算为分钟（1 天按 8 小时），按次为 0
     */
    public static double converTimeToMinute(double value, String hsdw) {
        if (AccountingUnitEnum.DAY.getKey().equals(hsdw)) {
            return multiply(value, 480);
        } else if (AccountingUnitEnum.HOUR.getKey().equals(hsdw)) {
            return multiply(value, 60);
        }
        return AccountingUnitEnum.ONCE.getKey().equals(hsdw) ? 0 : value;
    }

    /**
     * 离时间点最近的打卡（按分钟比较）：EQUAL 同一分钟，BEFORE 之前最晚的，AFTER 之后最早的；返回原打卡 Map
     */
    public static Map<ClockPointEnum, Map<String, Object>> getNearestClcokInTimeCmd(String time, List<Map<String, Object>> clockInTimeList) {
        Map<ClockPointEnum, Map<String, Object>> result = Maps.newHashMap();
        String point = DateUtil.AfterMinutes(time, 0);
        for (Map<String, Object> clockInTime : clockInTimeList == null ? Lists.<Map<String, Object>>newArrayList() : clockInTimeList) {
            String signTime = getSignTime(clockInTime);
            int compare = signTime.compareTo(point);
            if (compare == 0) {
                result.putIfAbsent(ClockPointEnum.EQUAL, clockInTime);
            } else if (compare < 0 && (result.get(ClockPointEnum.BEFORE) == null || signTime.compareTo(getSignTime(result.get(ClockPointEnum.BEFORE))) >= 0)) {
                result.put(ClockPointEnum.BEFORE, clockInTime);
            } else if (compare > 0 && (result.get(ClockPointEnum.AFTER) == null || signTime.compareTo(getSignTime(result.get(ClockPointEnum.AFTER))) < 0)) {
                result.put(ClockPointEnum.AFTER, clockInTime);
            }
        }
        return result;
    }

    private static String getSignTime(Map<String, Object> clockInTime) {
        return DateUtil.AfterMinutes(clockInTime.get("signdate") + " " + clockInTime.get("signtime"), 0);
    }

    /**
     * [start, end] 与请假/出差记录（ksrq kssj ~ jsrq jssj）重叠的分钟数
     */
    public static int getStartAndEndTime(String start, String end, Map<String, Object> record) {
        return getOverlapMinutes(start, end, record.get("ksrq") + " " + record.get("kssj"), record.get("jsrq") + " " + record.get("jssj"));
    }

    private static int getOverlapMinutes(String start, String end, String otherStart, String otherEnd) {
        LocalDateTime from = DateUtil.getTime(start).isAfter(DateUtil.getTime(otherStart)) ? DateUtil.getTime(start) : DateUtil.getTime(otherStart);
        LocalDateTime to = DateUtil.getTime(end).isBefore(DateUtil.getTime(otherEnd)) ? DateUtil.getTime(end) : DateUtil.getTime(otherEnd);
        return from.isBefore(to) ? (int) Duration.between(from, to).toMinutes() : 0;
    }

    /**
     * [start, end] 内休息、就餐班段的分钟数
     */
    public static int dinnerTime(String start, String end, List<Map<String, Object>> scheduleResult, String analysisDate) {
        int minutes = 0;
        for (Map<String, Object> segment : scheduleResult) {
            String bdlx = Util.null2String(segment.get("bdlx"));
            if (ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(bdlx) || ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(bdlx)
                    || ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(bdlx)) {
                minutes += getOverlapMinutes(start, end, getkssjTime(segment, analysisDate), getjssjTime(segment, analysisDate));
            }
        }
        return minutes;
    }

    /**
     * start 到 end 扣除休息、就餐班段后的分钟数
     */
    public static int removeRestTime(String start, String end, List<Map<String, Object>> scheduleResult, String analysisDate) {
        return DateUtil.getBetWeenMinutes(start, end) - dinnerTime(start, end, scheduleResult, analysisDate);
    }

    /**
     * 是否为加班类班段（班前、班后延时加班，加班计划，班中加班）
     */
    public static boolean ifOverTimeClassSegment(String bdlx) {
        return ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx) || ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx)
                || ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx) || ClassSegmentTypeEnum.OVERTIME_IN_CLASS.getKey().equals(bdlx);
    }

    /**
     * 班段对应的作用时段：加班计划为加班计划时段，其余为工作时段
     */
    public static String getWorkFor(String bdlx) {
        return ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx) ? WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey() : WorkForTimeEnum.WORK_TIME.getKey();
    }

    /**
     * 分部默认日历（mrrl=1）某年的日期
     */
    public static List<Map<String, Object>> getDefaultDateList(String subcompanyId, String year) {
        String sql = "select a.nd,a.rq,a.nlrq,a.rqlx,a.xq,a.rlmc from uf_jcl_kq_rlxx a join uf_jcl_kq_rlmc b on a.rlmc=b.id where b.mrrl='1' and b.szjg=? and a.nd=?";
        return DbTools.getSqlToList(sql, subcompanyId, year);
    }

    /**
     * 日历中某天的日期类型
     */
    public static String getDateType(String date, String calendarId) {
        return Util.null2String(DbTools.getSqlToMap("select rqlx from uf_jcl_kq_rlxx where rlmc=? and rq=?", calendarId, date).get("rqlx"));
    }

    /**
     * 接口所在包（目录或 jar）中实现该接口的具体类，各创建一个实例
     */
    public List<T> getAllClassByInterface(Class<T> clazz) {
        List<T> result = Lists.newArrayList();
        String packageName = clazz.getPackage().getName();
        String path = packageName.replace('.', '/');
        try {
            List<String> classNames = Lists.newArrayList();
            Enumeration<URL> urls = clazz.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0) {
                            classNames.add(name.substring(path.length() + 1));
                        }
                    }
                } else {
                    String[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).list();
                    classNames.addAll(Arrays.asList(files == null ? new String[0] : files));
                }
            }
            for (String className : classNames) {
                if (!className.endsWith(".class") || className.contains("$")) {
                    continue;
                }
                Class<?> c = Class.forName(packageName + "." + className.substring(0, className.length() - 6));
                if (clazz.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    result.add(clazz.cast(c.getDeclaredConstructor().newInstance()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("getAllClassByInterface error: " + clazz.getName(), e);
        }
        return result;
    }

    /**
     * JSON 数组解析为 Map 列表（值转为字符串），空串为空列表
     */
    public static List<Map<String, String>> resolveList_Map(String json) {
        List<Map<String, String>> list = JSON.parseObject(json, new TypeReference<List<Map<String, String>>>() {
        });
        return list == null ? Lists.newArrayList() : list;
    }
}
