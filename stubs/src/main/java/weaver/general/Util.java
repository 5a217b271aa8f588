package weaver.general;

/**
 * 泛微 OA 主机 weaver.general.Util 的替身：只含本模块调用的方法。
 */
public class Util {

    public static String null2String(Object value) {
        return value == null ? "" : value.toString();
    }

    public static int getIntValue(String value) {
        return getIntValue(value, -1);
    }

    public static int getIntValue(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** 多语言文本 ~`~`7 中文`~`8 English`~`~ 取指定语言，普通文本原样返回 */
    public static String formatMultiLang(String text, String languageId) {
        if (text == null || !text.startsWith("~`~`") || !text.endsWith("`~`~")) {
            return null2String(text);
        }
        String first = "";
        for (String part : text.substring(4, text.length() - 4).split("`~`")) {
            int blank = part.indexOf(' ');
            if (blank < 0) {
                continue;
            }
            if (part.substring(0, blank).equals(languageId)) {
                return part.substring(blank + 1);
            }
            if (first.isEmpty()) {
                first = part.substring(blank + 1);
            }
        }
        return first;
    }

    /** 页面输入转为存储文本 */
    public static String fromScreen2(String text, int languageId) {
        return null2String(text).trim();
    }
}
