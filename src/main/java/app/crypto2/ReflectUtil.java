package app.crypto2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.util2.TwsLog;

/**
 * Reflective access to platform classes that are not in the SDK; every failure gives null.
 */
public final class ReflectUtil {
    private ReflectUtil() {
    }

    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Throwable e) {
            TwsLog.warn("ReflectUtil", "invokeStaticMethod " + className + "." + methodName + ": " + e);
            return null;
        }
    }

    public static Object getFieldValue(String className, Object target, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable e) {
            TwsLog.warn("ReflectUtil", "getFieldValue " + className + "." + fieldName + ": " + e);
            return null;
        }
    }

    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            TwsLog.warn("ReflectUtil", "newInstance " + className + ": " + e);
            return null;
        }
    }

    public static Object invokeMethodByName(String className, String methodName, Object target, Class<?>[] types,
                                            Object[] args) {
        try {
            return invokeMethod(Class.forName(className), methodName, target, types, args);
        } catch (Throwable e) {
            TwsLog.warn("ReflectUtil", "invokeMethodByName " + className + "." + methodName + ": " + e);
            return null;
        }
    }

    public static Object invokeMethod(Class<?> clazz, String methodName, Object target, Class<?>[] types, Object[] args) {
        if (target == null) {
            return null;
        }
        try {
            Method method = clazz.getMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            TwsLog.warn("ReflectUtil", "invokeMethod " + clazz.getName() + "." + methodName + ": " + e);
            return null;
        }
    }
}
