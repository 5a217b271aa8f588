package com.engine.common.util;

import javax.servlet.http.HttpServletRequest;
import java.util.HashMap;
import java.util.Map;

/**
 * 泛微 OA 主机 ParamUtil 的替身：请求参数转为可修改的 Map，多值参数用逗号连接。
 */
public class ParamUtil {

    public static Map<String, Object> request2Map(HttpServletRequest request) {
        Map<String, Object> params = new HashMap<>();
        request.getParameterMap().forEach((name, values) -> params.put(name, String.join(",", values)));
        return params;
    }
}
