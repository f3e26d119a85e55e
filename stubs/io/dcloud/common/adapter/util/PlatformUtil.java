package io.dcloud.common.adapter.util;

import java.lang.reflect.Method;

/** Stand-in for the uni-app (DCloud) host: calls a method by class name, null when there is none. */
public class PlatformUtil {
    public static Object invokeMethod(String className, String methodName, Object receiver, Class<?>[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(receiver, args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
