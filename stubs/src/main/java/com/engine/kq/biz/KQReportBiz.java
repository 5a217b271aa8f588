package com.engine.kq.biz;

import weaver.general.Util;

/**
 * 泛微 OA 主机考勤报表业务类 KQReportBiz 的替身：只含本模块调用的方法。
 */
public class KQReportBiz {

    /** 每页条数：取页面传入的值，未传或不是正整数时为 10 */
    public static int getPageSize(String pageSize, String pageUid, int userId) {
        int size = Util.getIntValue(pageSize, 10);
        return size > 0 ? size : 10;
    }
}
