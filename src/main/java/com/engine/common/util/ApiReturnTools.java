package com.engine.common.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 接口返回的 JSON 文本
 */
public class ApiReturnTools {

    public static String success(Object data) {
        Map<String, Object> result = Maps.newHashMap();
        result.put("code", "200");
        result.put("status", true);
        result.put("data", data);
        return JSONObject.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue);
    }

    public static String error(String code, String message) {
        Map<String, Object> result = Maps.newHashMap();
        result.put("code", code);
        result.put("status", false);
        result.put("msg", message);
        return JSONObject.toJSONString(result);
    }
}
