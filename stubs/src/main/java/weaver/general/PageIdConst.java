package weaver.general;

/**
 * 泛微 OA 主机列表每页条数设置 PageIdConst 的替身：没有用户的个人设置，取主机默认的每页 10 条。
 */
public class PageIdConst {

    public static String getPageSize(String pageId, int userId) {
        return "10";
    }
}
