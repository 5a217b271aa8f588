package com.cloudstore.eccom.result;

import java.util.HashMap;
import java.util.Map;

/**
 * 泛微 OA 主机接口结果 WeaResultMsg 的替身：结果数据加上状态 status。
 */
public class WeaResultMsg {

    private final Map<String, Object> resultMap = new HashMap<>();

    public WeaResultMsg(boolean status) {
        resultMap.put("status", status);
    }

    public void putAll(Map<String, Object> data) {
        resultMap.putAll(data);
    }

    public WeaResultMsg success() {
        resultMap.put("status", true);
        return this;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
