/*
 * Wraps Java reflection so a method of a class can be found once, cached and then called. A static
 * ReflectorCache keeps one ClassCache per class, keyed by name plus parameter-type hash codes.
 * lookupMethod fills that cache and records misses with a marker method, so repeated failed
 * lookups fail fast. Callers pick a class through SafeReflector.forClass, forName or forInstance,
 * then call withMethod, then invoke, which uses the Method chosen by the last lookup.
 * SafeReflector keeps failures in lastError and returns null instead of throwing.
 */
package app.device;

import android.text.TextUtils;

import com.vivo.v5.webkit.DebugFlags;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

public class Reflector
{
    /**
     * Class that every lookup searches and that every non-null call target must be an instance of;
     * null when SafeReflector could not resolve it.
     */
    protected Class<?> targetClass;
    protected Object target;
    /**
     * Result of the last lookupMethod call; invoke uses it, so a lookup must run before invoke.
     */
    protected Method method;
    /**
     * Per-class cache taken from the static ReflectorCache, so every reflector for the same class
     * shares it.
     */
    protected ReflectorCache.ClassCache methodCache;

    protected Reflector()
    {

    }

    public Reflector setTarget(Object target)
    {
        this.target = target;
        return this;
    }

    /**
     * Checks the member and target, then calls the method on the target passed here. The cast to T
     * is unchecked, so a mismatched result type shows up as ClassCastException at the caller. An
     * exception thrown by the called method arrives as the InvocationTargetException inside the
     * ReflectException.
     */
    public <T> T invoke(Object target, Object... param) throws ReflectException
    {
        checkCall(target, method);
        try
        {
            return (T)method.invoke(target, param);
        } catch (IllegalAccessException e)
        {
            throw new ReflectException("reflector",e);
        } catch (InvocationTargetException e)
        {
            throw new ReflectException("reflector", e);
        }
    }

    protected void checkTarget(Object target)throws ReflectException
    {
        if (target != null)
        {
            if (!targetClass.isInstance(target))
            {
                throw new ReflectException("reflector [" + target + "]"
                        + " not instance of [" + targetClass + "]");
            }
        }
    }

    /**
     * A null target is accepted only for static members. A non-null target must pass checkTarget,
     * so a wrong receiver is reported with both class names rather than failing inside
     * Method.invoke.
     */
    protected void checkCall(Object target, Member method)throws ReflectException
    {
        if (method == null)
        {
            throw new ReflectException("reflector Member is null");
        }
        if (target == null)
        {
            if (!Modifier.isStatic(method.getModifiers()))
            {
                throw new ReflectException("reflector [" +
                        method.getName() + "]" + " need a caller");
            }
        }

        checkTarget(target);
    }

    /**
     * Reads the per-class cache first and searches the hierarchy only on a miss. The found method
     * is made accessible before caching, so non-public methods can be invoked. A cache hit equal
     * to getNameMethod means an earlier lookup with the same key failed, so this one fails again
     * without searching.
     */
    public Reflector lookupMethod(String methodName, Class... parameterTypes) throws ReflectException
    {
        try
        {
            this.method = this.methodCache.getCachedMethod(methodName, parameterTypes);
            if (this.method == null)
            {
                this.method = findMethodInHierarchy(methodName, parameterTypes);
                this.method.setAccessible(true);
                this.methodCache.putMethod(methodName, this.method, parameterTypes);
            } else {
                if (this.method.equals(getNameMethod)) {
                    throw new NoSuchMethodException(methodName);
                }
            }
        } catch (NoSuchMethodException e)
        {
            throw new ReflectException("reflector", e);
        } finally {
            // getNameMethod is cached as a marker for a method that could not be found
            if (this.method == null) {
                this.method = getNameMethod;
                // The marker is stored with the parameter types, so it only matches later lookups
                // for the same name and parameter types.
                this.methodCache.putMethod(methodName, this.method, parameterTypes);
            }
        }
        return this;
    }

    /**
     * Tries public methods, inherited ones included, first. It then walks declared methods from
     * targetClass up to Object, so non-public superclass methods are found. If neither search
     * succeeds, the exception from the public lookup is thrown. For an interface the walk ends
     * when getSuperclass returns null.
     */
    private Method findMethodInHierarchy(String methodName, Class... parameterTypes) throws NoSuchMethodException {
        NoSuchMethodException ex = null;

        try {
            return this.targetClass.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException nsme) {
            ex = nsme;
        }

        Class<?> clazz = this.targetClass;
        while (clazz != null) {
            try {
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException nsme) {
                if (clazz == Object.class) {
                    break;
                }
                clazz = clazz.getSuperclass();
            }
        }

        throw ex;
    }

    public static class ReflectException extends Exception
    {
        public ReflectException(String message)
        {
            super(message);
        }

        public ReflectException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    private static final ReflectorCache cache = new ReflectorCache();

    private static class ReflectorCache
    {
        private ConcurrentHashMap<Class, ClassCache> classCache;

        public ReflectorCache()
        {
            classCache = new ConcurrentHashMap<Class, ClassCache>();
        }

        /**
         * A null class gets a fresh ClassCache that is never stored, since ConcurrentHashMap
         * rejects null keys. Otherwise the stored cache is reused across reflector instances.
         */
        public ClassCache forClass(Class clazz) {
            if (clazz == null) {
                return new ClassCache(clazz);
            }

            ClassCache ret = classCache.get(clazz);
            if (ret == null) {
                ret = new ClassCache(clazz);
                classCache.put(clazz, ret);
            }

            return ret;
        }


        private static class ClassCache {
            private Class clazz;
            private ConcurrentHashMap<String, Field> fieldCache;
            private ConcurrentHashMap<String, Method> methodCache;
            private ConcurrentHashMap<String, Constructor> constructorCache;

            public ClassCache(Class clazz) {
                this.clazz = clazz;

                fieldCache = new ConcurrentHashMap<String, Field>();
                methodCache = new ConcurrentHashMap<String, Method>();
                constructorCache = new ConcurrentHashMap<String, Constructor>();

            }

            /**
             * The key is the name followed by each parameter class's hashCode. For example, "open"
             * with one String parameter gives "open" plus the digits of String.class.hashCode(),
             * so overloads get different keys. An empty name yields null, which the get and put
             * methods treat as not cacheable.
             */
            private String buildKey(String name, Class... parameters) {

                if (TextUtils.isEmpty(name)) {
                    return null;
                }

                StringBuilder sb = new StringBuilder(name);
                if (parameters != null) {
                    for (Class clazz : parameters) {
                        sb.append(clazz.hashCode());
                    }
                }

                return sb.toString();
            }


            public Method getCachedMethod(String methodName, Class... parameters) {
                String key = buildKey(methodName, parameters);
                if (TextUtils.isEmpty(key)) {
                    return null;
                }

                return methodCache.get(key);
            }



            /**
             * Null methods are skipped, so if the static block left getNameMethod null, no miss
             * marker is ever stored.
             */
            public void putMethod(String methodName, Method method, Class... parameters) {
                String key = buildKey(methodName, parameters);
                if (TextUtils.isEmpty(key) || method == null) {
                    return;
                }

                methodCache.put(key, method);
            }

        }
    }

    private static Field accessFlagsField = null;
    private static Constructor fieldConstructor = null;
    private static Method getNameMethod = null;
    static {
        try {
            fieldConstructor = Field.class.getDeclaredConstructor();
            accessFlagsField = Field.class.getDeclaredField("accessFlags");
            getNameMethod = Field.class.getDeclaredMethod("getName");
        } catch (Exception e) {
            fieldConstructor = null;
            getNameMethod = null;
            accessFlagsField = null;
        }
    }


    /**
     * Variant whose factories, withMethod and invoke do not throw: failures go into lastError, and
     * hasError reports them after each step.
     */
    public static class SafeReflector extends Reflector
    {
        Exception lastError;

        protected SafeReflector(){}

        public static SafeReflector forClass(Class clazz) {
            return create(clazz, null);
        }

        /**
         * Binds the reflector to the shared per-class cache and records any error passed in.
         */
        protected static SafeReflector create(Class clazz, Exception e) {
            SafeReflector t = new SafeReflector();
            t.targetClass = clazz;
            t.lastError = e;
            t.methodCache = cache.forClass(clazz);

            return t;
        }

        public static SafeReflector forName(String name) {
            return forName(name, true);
        }

        public static SafeReflector forName(String name, boolean initialize) {
            // Defaults to the class loader that loaded Reflector.
            return forName(name, initialize, Reflector.class.getClassLoader());
        }

        /**
         * When loading fails, clazz is still null, so the returned reflector has a null class and
         * later steps do nothing. For example, forName with a missing class, then
         * withMethod("x").invoke(null), returns null with hasError() true.
         */
        public static SafeReflector forName(String name, boolean initialize, ClassLoader loader) {
            Class<?> clazz = null;
            try {

                if (loader == null || name == null) {
                    throw new ClassNotFoundException(name + " classloader is null");
                }

                clazz = Class.forName(name, initialize, loader);
                return forClass(clazz);
            } catch (ClassNotFoundException e) {
                return create(clazz, e);
            }
        }

        public static SafeReflector forInstance(Object o) {
            if (o == null) {
                return create(null, new NullPointerException("obj class is null"));
            }

            return forClass(o.getClass()).withTarget(o);
        }

        /**
         * Clears the previous error first, so hasError here only reflects a null class. Any
         * exception, including unchecked ones such as IllegalArgumentException for wrong
         * arguments, is stored and null is returned. A null result therefore cannot be told apart
         * from a failure without calling hasError.
         */
        @Override
        public <T> T invoke(Object target, Object... param) {
            clearError();
            if (!hasError()) {
                try {
                    return super.invoke(target, param);
                } catch (Exception e) {
                    lastError = e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        public SafeReflector withTarget(Object target) {

            super.setTarget(target);
            return this;

        }

        SafeReflector clearError() {
            lastError = null;
            return this;
        }

        /**
         * True when the class is unresolved or the last withMethod or invoke failed.
         */
        public boolean hasError() {
            return isNullClass() || lastError != null;
        }

        public boolean isNullClass() {
            return targetClass == null;
        }

        /**
         * Like invoke, it clears lastError first, so an earlier failed lookup does not block a new
         * one. On failure the error is stored and this is still returned for chaining.
         */
        public SafeReflector withMethod(String methodName, Class... parameterTypes) {
            clearError();
            if (!hasError()) {

                try {
                    super.lookupMethod(methodName, parameterTypes);
                } catch (Exception e) {
                    lastError = e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            return this;
        }

    }

}
