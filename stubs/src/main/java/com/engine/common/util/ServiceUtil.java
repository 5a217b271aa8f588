package com.engine.common.util;

import com.engine.core.impl.Service;
import weaver.hrm.User;

/**
 * 泛微 OA 主机 ServiceUtil 的替身：创建服务并交给它当前用户（主机返回代理，这里是普通实例）。
 */
public class ServiceUtil {

    public static <T extends Service> T getService(Class<T> serviceClass) {
        return getService(serviceClass, null);
    }

    public static <T extends Service> T getService(Class<T> serviceClass, User user) {
        try {
            T service = serviceClass.getDeclaredConstructor().newInstance();
            service.setUser(user);
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + serviceClass.getName(), e);
        }
    }
}
