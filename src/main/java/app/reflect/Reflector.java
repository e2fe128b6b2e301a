/*
 * Looks up methods and constructors of one target class by reflection and calls them, keeping a
 * process-wide cache of found members per class, keyed by name plus parameter type hash codes. A
 * caller obtains a ReflectorWithError from forClass, forName or forObject, chooses a member with
 * method or constructor, then calls invoke, invokeTarget or newInstance, which use whatever member
 * was last chosen. A failed lookup caches a sentinel member taken from Field in the static block,
 * so repeating it fails without searching again. The base class throws ReflectException;
 * ReflectorWithError catches it, records it in error and returns null or itself.
 */
package app.reflect;

import android.text.TextUtils;

import com.vivo.v5.webkit.DebugFlags;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fluent API for using reflection.
 */
public class Reflector {
    /**
     * Shared by every reflector in the process: one ClassCache per target class, created on first
     * use in create and reused after that.
     */
    static final ReflectCache cache = new ReflectCache();
    protected Reflector.ReflectCache.ClassCache classCache;
    protected Object target;
    protected Class<?> targetClass;

    /**
     * constructor and method hold the member chosen by the latest constructor(...) and method(...)
     * call. newInstance and invoke use them, so each reflector holds one selection of each kind at
     * a time.
     */
    protected Constructor constructor;
    protected Field field;
    protected Method method;
    private static Field accessFlagsField = null;

    // getNameMethod and fieldConstructor serve as cached "not found" markers
    private static Method getNameMethod = null;
    private static Constructor fieldConstructor = null;
    static {
        // The three lookups share one try, so if any fails all three are reset to null. With null
        // sentinels, putMethod and putConstructor skip caching a failure, and each failed lookup
        // is searched again.
        try {
             fieldConstructor = Field.class.getDeclaredConstructor();
            accessFlagsField = Field.class.getDeclaredField("accessFlags");
            getNameMethod = Field.class.getDeclaredMethod("getName");
        } catch (Exception e){
            fieldConstructor = null;
            getNameMethod  = null;
            accessFlagsField = null;
        }
    }

    protected Reflector() {

    }

    /**
     * Public methods, including inherited ones, are tried first. Otherwise, declared methods of
     * any access are searched from targetClass up through each superclass, so a private method
     * declared in a parent is found. If every level misses, the first exception from getMethod is
     * rethrown.
     */
    private Method findMethod(String name, Class... types) throws NoSuchMethodException {
        try {
            return targetClass.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            Class clazz = targetClass;

            while (clazz != null) {
                Method m;
                try {
                    m = clazz.getDeclaredMethod(name, types);
                    return m;
                } catch (NoSuchMethodException ignored) {

                }

                // Stops at Object. For an interface, getSuperclass gives null and the loop ends at
                // the same throw below.
                if (clazz == Object.class) {
                    throw e;
                }

                clazz = clazz.getSuperclass();
            }

            throw e;
        }
    }

    public Reflector setTarget(Object target) {
        this.target = target;
        return this;
    }

    public Reflector method(String name, Class... types) throws ReflectException {
        try {
            String key = ReflectCache.ClassCache.buildKey(name, types);
            // An empty name yields a null key, so the cache is skipped and a fresh search runs;
            // its result is not cached either.
            this.method = TextUtils.isEmpty(key) ? null : classCache.methodCache.get(key);

            if (this.method == null) {
                this.method = findMethod(name, types);
                // Made accessible so non-public methods found by the superclass walk can be
                // invoked.
                this.method.setAccessible(true);

                classCache.putMethod(name, this.method, types);
            }else if (method.equals(getNameMethod)){
                // A cached sentinel means an earlier search for this name and these types failed,
                // so this fails at once without searching again.
                throw new NoSuchMethodException(name);
            }
        } catch (NoSuchMethodException e) {
            throw new ReflectException("reflector", e);
        } finally {
            // When findMethod threw, the field was never assigned and is still null, so the
            // sentinel is stored under this key. The exception thrown in catch still propagates
            // after this block.
            if (this.method == null) {
                this.method = getNameMethod;
                classCache.putMethod(name, this.method, types);
            }
        }

        return this;
    }

    public Reflector constructor(Class... parameterTypes) throws ReflectException {
        try {
            String key = ReflectCache.ClassCache.buildKey("constructor", parameterTypes);
            this.constructor = TextUtils.isEmpty(key) ? null : classCache.constructorCache.get(key);

            if (this.constructor == null) {
                // getConstructor only sees public constructors of targetClass itself, unlike the
                // superclass walk used for methods.
                this.constructor = targetClass.getConstructor(parameterTypes);

                classCache.putConstructor(this.constructor, parameterTypes);
            }else if (constructor.equals(fieldConstructor)){
                throw new NoSuchMethodException("constructor");
            }
        } catch (NoSuchMethodException e) {
            throw new ReflectException("reflector", e);
        } finally {
            if (this.constructor == null) {
                this.constructor = fieldConstructor;
                classCache.putConstructor(this.constructor, parameterTypes);
            }
        }

        return this;
    }

    public <T> T invoke(Object caller, Object... parameters) throws ReflectException {
        // Fails both when no method was chosen and when the chosen one is the not-found sentinel.
        if (method == null || method.equals(getNameMethod)) {
            throw new ReflectException("reflector Member is null");
        }

        // Static methods accept a null caller. Instance methods need a caller that is an instance
        // of targetClass or a subclass, which is checked next.
        if (caller == null && !Modifier.isStatic(method.getModifiers())) {
            throw new ReflectException("reflector [" + method.getName() + "] need a caller");
        }

        if (caller != null && !targetClass.isInstance(caller)) {
            throw new ReflectException("reflector [" + caller + "] not instance of [" + targetClass + "]");
        }

        try {
            // Reflection's checked exceptions are wrapped in ReflectException; for
            // InvocationTargetException, the exception thrown by the called method is its cause.
            Object obj = method.invoke(caller, parameters);
            return (T) obj;
        } catch (IllegalAccessException e) {
            throw new ReflectException("reflector", e);
        } catch (IllegalArgumentException e) {
            throw new ReflectException("reflector", e);
        } catch (InvocationTargetException e) {
            throw new ReflectException("reflector", e);
        }
    }

    public <T> T newInstance(Object... parameters) throws ReflectException {
        if (constructor == null || constructor.equals(fieldConstructor)) {
            throw new ReflectException("reflector Member is null");
        }

        try {
            return (T) constructor.newInstance(parameters);
        } catch (IllegalAccessException e) {
            throw new ReflectException("reflector", e);
        } catch (IllegalArgumentException e) {
            throw new ReflectException("reflector", e);
        } catch (InstantiationException e) {
            throw new ReflectException("reflector", e);
        } catch (InvocationTargetException e) {
            throw new ReflectException("reflector", e);
        }
    }

    public <T> T invokeTarget(Object... parameters) throws ReflectException {
        return invoke(target, parameters);
    }


    private static final class ReflectCache {
        ConcurrentHashMap<Class, ClassCache> entries;

        private ReflectCache() {
            entries = new ConcurrentHashMap<>();
        }

        private static final class ClassCache {
            ConcurrentHashMap<String, Method> methodCache;
            ConcurrentHashMap<String, Constructor> constructorCache;
            private Class type;
            private ConcurrentHashMap<String, Field> fieldCache;

            public ClassCache(Class clazz) {
                this.type = clazz;
                this.fieldCache = new ConcurrentHashMap<>();
                this.methodCache = new ConcurrentHashMap<>();
                this.constructorCache = new ConcurrentHashMap<>();
            }

            /**
             * The key is the name followed by each parameter type's hashCode, with no separator.
             * With no types, whether null or empty, the key is the bare name, so run() maps to
             * "run". Constructors use the literal name "constructor" but live in their own map, so
             * they never meet a method key.
             */
            static String buildKey(String name, Class... parameterTypes) {
                if (TextUtils.isEmpty(name)) {
                    return null;
                }

                StringBuilder key = new StringBuilder(name);
                if (parameterTypes != null) {
                    for (Class param : parameterTypes) {
                        key.append(param.hashCode());
                    }
                }

                return key.toString();
            }


            public final void putMethod(String name, Method method, Class... parameterTypes) {
                String key = buildKey(name, parameterTypes);

                if (!TextUtils.isEmpty(key) && method != null) {
                    this.methodCache.put(key, method);
                }

            }

            public final void putConstructor(Constructor constructor, Class... parameterTypes) {
                String key = buildKey("constructor", parameterTypes);

                if (!TextUtils.isEmpty(key) && constructor != null) {
                    this.constructorCache.put(key, constructor);
                }
            }

        }
    }

    /**
     * Checked exception for every failure in the base Reflector; ReflectorWithError catches it and
     * stores it in error.
     */
    public static final class ReflectException extends Exception {
        public ReflectException(String msg) {
            super(msg);
        }

        public ReflectException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * This variant never throws from invoke, newInstance, method or constructor. Failures are
     * stored in error and the value returned is null.
     */
    public static final class ReflectorWithError extends Reflector {
        public Exception error;

        protected ReflectorWithError() {
            super();
        }

        /**
         * create a ReflectorWithError for a class type.
         */
        public static ReflectorWithError forClass(Class clazz) {
            return create(clazz, null);
        }

        private static ReflectorWithError create(Class clazz, Exception e) {
            ReflectorWithError reflectorWithError = new ReflectorWithError();
            reflectorWithError.targetClass = clazz;
            reflectorWithError.error = e;

            ReflectCache.ClassCache classCache;
            // A null class gets a fresh ClassCache that is never put in the shared map, since
            // ConcurrentHashMap rejects null keys. Any other class reuses the shared entry or adds
            // one.
            if (clazz == null) {
                classCache = new ReflectCache.ClassCache(clazz);
            } else {
                final ConcurrentHashMap<Class, ReflectCache.ClassCache> map = cache.entries;
                classCache = map.get(clazz);

                if (classCache == null) {
                    classCache = new ReflectCache.ClassCache(clazz);
                    map.put(clazz, classCache);
                }
            }

            reflectorWithError.classCache = classCache;
            return reflectorWithError;
        }

        public static ReflectorWithError forName(String name, ClassLoader loader) {
            Class clazz = null;
            Exception error = null;
            try {
                // A null name or loader is turned into a ClassNotFoundException, so it is stored
                // in error like a class that was not found.
                if (loader == null || name == null) {
                    throw new ClassNotFoundException(name + " classloader is null");
                }

                // initialize is true, so the class's static initializers run here.
                clazz = Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                error = e;
            }

            return create(clazz, error);
        }

        public static ReflectorWithError forObject(Object object) {
            if (object == null) {
                return create(null, new NullPointerException("obj class is null"));
            }

            // The object becomes the target, so invokeTarget calls the method on it without a
            // caller being passed.
            ReflectorWithError reflectorWithError = create(object.getClass(), null);
            reflectorWithError.setTarget(object);
            return reflectorWithError;
        }

        @Override
        public final <T> T invoke(Object caller, Object... parameters) {
            // error is cleared first, so after the call it holds only a failure from this call.
            // When targetClass is null, the call is skipped and null is returned.
            error = null;
            Object obj = null;
            if (!hasError()) {
                try {
                    obj = super.invoke(caller, parameters);
                } catch (ReflectException e) {
                    error = e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            return (T) obj;
        }

        @Override
        public final <T> T newInstance(Object... parameters) {
            error = null;
            Object obj = null;
            if (!hasError()) {
                try {
                    obj = super.newInstance(parameters);
                } catch (ReflectException e) {
                    error = e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            return (T) obj;
        }

        @Override
        public final <T> T invokeTarget(Object... parameters) {
            error = null;
            Object obj = null;
            if (!hasError()) {
                try {
                    obj = super.invokeTarget(parameters);
                } catch (ReflectException e) {
                    error = e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            return (T) obj;
        }

        public final boolean hasError() {
            // True when there is no target class or the latest call failed. Each wrapper clears
            // error before checking, so inside them only a missing class blocks the call.
            return targetClass == null || error != null;
        }

        /**
         * The copy shares the class cache and the current selections but starts with error null.
         * Choosing members on it does not change the original's fields.
         */
        public final ReflectorWithError copy(){
            ReflectorWithError obj = new ReflectorWithError();
            obj.classCache = classCache;
            obj.target = target;
            obj.constructor = constructor;
            obj.field = field;
            obj.method = method;
            obj.targetClass = targetClass;
            return obj;
        }

        /**
         * Returns this for chaining and never throws; a failed lookup is left in error. The next
         * invoke also fails, because the method field then holds null or the sentinel.
         */
        public final ReflectorWithError method(String name, Class... types){
            error = null;
            if (!hasError()) {
                try {
                    super.method(name, types);

                } catch (ReflectException e) {
                    error = e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            return this;
        }

        public final ReflectorWithError constructor(Class... parameterTypes){
            error = null;
            if (!hasError()) {
                try {
                    super.constructor(parameterTypes);

                } catch (ReflectException e) {
                    error = e;
                    if (DebugFlags.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            return this;
        }
    }

}
