package weaver.systeminfo;

import weaver.conn.RecordSet;

import java.util.HashMap;
import java.util.Map;

/**
 * 泛微 OA 主机多语言标签 SystemEnv 的替身：先查主机的标签表 htmllabelinfo 中该语言的文本，没有时用本模块用到的标签的中文文本。
 */
public class SystemEnv {

    private static final Map<Integer, String> LABELS = new HashMap<>();

    static {
        LABELS.put(413, "姓名");
        LABELS.put(528842, "分部");
        LABELS.put(528843, "部门");
        LABELS.put(518514, "天");
        LABELS.put(518515, "小时");
        LABELS.put(518516, "分钟");
        LABELS.put(18083, "次");
        LABELS.put(390351, "考勤汇总报表");
        LABELS.put(382661, "导出失败");
        LABELS.put(546742, "考勤项目");
    }

    public static String getHtmlLabelName(int labelId, int languageId) {
        RecordSet rs = new RecordSet();
        rs.executeQuery("select labelname from htmllabelinfo where indexid=? and languageid=?", labelId, languageId);
        String label = rs.next() ? rs.getString("labelname") : LABELS.get(labelId);
        return label == null ? String.valueOf(labelId) : label;
    }
}
