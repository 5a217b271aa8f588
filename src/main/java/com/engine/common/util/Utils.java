package com.engine.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import weaver.general.Util;

import java.io.File;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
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
        row.put("modedatacreatedate", DateUtil.getCurrentTime().split(" ")[0]);
        row.put("modedatacreatetime", DateUtil.getCurrentTime().split(" ")[1]);
        List<String> columns = Lists.newArrayList(row.keySet());
        String sql = "insert into " + tableName + "(" + String.join(",", columns) + ") values ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
        return DbTools.update(sql, row.values().toArray());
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
