package app.reflect;

import java.util.concurrent.ConcurrentHashMap;

import proxy.ProxyFactory;

/**
 * Provide default values in Reflect api for java type or interface.
 */
public final class DefaultValues {
    private static ConcurrentHashMap<Class, Object> defaults = new ConcurrentHashMap<>();

    static {
        // Numeric types, boxed and primitive alike, default to -1, booleans to false and String to
        // "".
        int p = -1;
        defaults.put(int.class, p);
        defaults.put(Integer.class, p);

        float f = -1;
        defaults.put(float.class, f);
        defaults.put(Float.class, f);

        long l = -1;
        defaults.put(long.class, l);
        defaults.put(Long.class, l);

        double d = -1;
        defaults.put(double.class, d);
        defaults.put(Double.class, d);

        boolean b = false;
        defaults.put(boolean.class, b);
        defaults.put(Boolean.class, b);

        defaults.put(String.class, "");

    }

    /**
     * return a default value for class clazz.
     *
     * <li>if clazz is java type, we give a default </li>
     * <li>if clazz is a interface and useProxy is true, a proxy object is created and cached. </li>
     * <li>else return null.</li>
     *
     * @param clazz  the class type
     * @param useProxy if useProxy is true we will create a proxy object if clazz is an interface.
     * @return a default object for clazz, or null
     */
    public static <T> T defaultFor(Class<T> clazz, boolean useProxy) {
        if (clazz == null) {
            return null;
        }
        // Proxies for interfaces that were created earlier are returned from this map without
        // being created again.
        Object obj = defaults.get(clazz);
        if (obj != null) {
            return (T) obj;
        }

        if (useProxy && clazz.isInterface()) {
            // Proxies are created only for interfaces. A null result is not cached, so the next
            // call tries again.
            obj = ProxyFactory.createProxy(clazz, null);
            if (obj != null) {
                defaults.put(clazz, obj);
            }
        }
        return (T) obj;
    }
}
