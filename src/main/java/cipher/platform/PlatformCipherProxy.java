/*
 * Hands out a PlatformKeyCipher proxy whose calls all arrive at invoke. On the first call that
 * needs it, invoke builds the real PlatformCipher under a double-checked lock, then forwards the
 * call to it by reflection. Any error is unwrapped from InvocationTargetException, logged, and
 * passed to failWith. failWith rethrows it when the called method declares a matching exception
 * type; otherwise it returns null or the primitive zero value. toString is answered by the handler
 * itself and never creates the target.
 */
package cipher.platform;

import android.content.Context;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.util2.TwsLog;

/**
 * Dynamic proxy that postpones creating the real PlatformCipher until the first call that needs
 * it. Every failure reaches the caller as a SecurityKeyException, or as a default return value
 * when the called method cannot throw one.
 */
public class PlatformCipherProxy implements InvocationHandler {

    private final Context context;

    /**
     * Set to true after the creation attempt even when getDefaultInstance returns null, so a
     * failed creation is not retried and later calls keep failing with code -1000.
     */
    private boolean initialized = false;

    private PlatformCipher target = null;

    private PlatformCipherProxy(Context context) {
        this.context = context;
    }

    public static PlatformKeyCipher createProxy(Context context) {
        if (context == null) {
            return null;
        }
        // getInterfaces lists only the interfaces PlatformCipher declares directly, not inherited
        // ones, so the cast holds only while PlatformKeyCipher is declared on PlatformCipher
        // itself.
        ClassLoader classLoader = PlatformCipher.class.getClassLoader();
        if (classLoader == null) {
            TwsLog.error("PlatformCipherProxy", "classLoader is null");
            return null;
        }
        return (PlatformKeyCipher) Proxy.newProxyInstance(classLoader, PlatformCipher.class.getInterfaces(), new PlatformCipherProxy(context));
    }

    private void initTarget() {
        if (initialized) {
            return;
        }
        synchronized (this) {
            if (!initialized) {
                TwsLog.info("PlatformCipherProxy", "init target");
                target = PlatformCipher.getDefaultInstance(context);
                initialized = true;
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws SecurityKeyException {
        // Answering toString locally means logging the proxy does not force the target to be
        // built.
        if (method.getName().equals("toString")) {
            return toString();
        }
        initTarget();
        if (target == null) {
            TwsLog.error("PlatformCipherProxy", "target is null");
            return failWith(method, new SecurityKeyException("target is null", -1000));
        }
        try {
            return method.invoke(target, args);
        } catch (Throwable err) {
            Throwable e = err;
            // method.invoke wraps whatever the target throws, so unwrapping lets a
            // SecurityKeyException from the target reach failWith unchanged; any other error is
            // wrapped with code -1000.
            if (e instanceof InvocationTargetException) {
                e = e.getCause();
            }
            TwsLog.error("PlatformCipherProxy", method.getName() + " invoke error, msg=" + e.toString());
            if (e instanceof SecurityKeyException)
                return failWith(method, (SecurityKeyException) e);
            else return failWith(method, new SecurityKeyException(e, -1000));
        }
    }

    private static Object failWith(Method method, SecurityKeyException e) throws SecurityKeyException {
        // For example, isKeyValid declares SecurityKeyException, so the exception is thrown, while
        // getKeyStatus declares none and falls through to return a default value.
        for (Class<?> type : method.getExceptionTypes()) {
            if (type.isInstance(e)) {
                throw e;
            }
        }
        Class<?> returnType = method.getReturnType();
        if (returnType == void.class || !returnType.isPrimitive()) {
            return null;
        }
        // A one-element array of a primitive type starts at its zero value, so an int method gets
        // 0 and a boolean method gets false; returning null here would make the proxy throw
        // NullPointerException on unboxing.
        return Array.get(Array.newInstance(returnType, 1), 0);
    }
}
