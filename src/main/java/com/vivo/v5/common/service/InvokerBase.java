/*
 * Routes each proxied interface call to a target object, gated by the called method's ProxyMethod
 * annotation. With no target, or with an annotation code above the running core's version, the
 * call returns a default for the return type. Unannotated methods are invoked directly. Annotated
 * ones go through a cached ReflectorWithError, and a failed lookup, or a null result at any level
 * except 1, also yields the default.
 */
package com.vivo.v5.common.service;

import androidx.annotation.Keep;

import app.util.WebLogger;

import app.reflect.DefaultValues;
import app.reflect.Reflector;

import core.SingularityAppHelper;

import proxy.ProxyMethod;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 反射方式获取的SDK实例
 */
public class InvokerBase implements InvocationHandler {

    /**
     * Package-private so CoreLazyInvoker can swap in a loaded target and clear reflector.
     */
    Object target;
    Reflector.ReflectorWithError reflector;

    public InvokerBase(Object impl){
        target = impl;
    }

    /**
     * No annotation or level 0 passes true to DefaultValues.defaultFor; any other level passes
     * false.
     */
    private static Object defaultValue(Class<?> type, ProxyMethod method) {
        //提供真实的默认值
        if (method == null || method.level() == 0) {
            return DefaultValues.defaultFor(type, true);
        }

        return DefaultValues.defaultFor(type, false);
    }

    @Keep
    public final Object getReal() {
        return target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object real = getReal();
        ProxyMethod pm = method.getAnnotation(ProxyMethod.class);
        // Example: pm.code() 5 against core version 4 returns the default without touching the
        // target.
        if (real == null || (pm != null && pm.code() > SingularityAppHelper.getCoreVersion())) {
            WebLogger.debug("InvokerBase", "realObj is empty or method-version bigger than using-core");
            return defaultValue(method.getReturnType(), pm);
        }

        if (pm == null) {
            // just call the impl method
            WebLogger.debug("InvokerBase", "ignore hook method " + method.getName());
            return method.invoke(real,args);
        }

        // The first reflective call caches its reflector. Later calls work on a copy, so the
        // method chosen below is set on the copy rather than on the cached instance.
        Reflector.ReflectorWithError r = reflector;
        if (r == null) {
            r = Reflector.ReflectorWithError.forObject(real);
            if(reflector == null) {
                reflector = r;
            }
        } else {
            r = r.copy();
        }

        Class<?>[]  cls = method.getParameterTypes();
        r.method(method.getName(), cls);
        if (!r.hasError()) {
            Object ret = r.invoke(target, args);

            // level 1 returns the raw result, even when it is null
            if (pm.level() == 1) {
                return ret;
            }

            return ret != null ? ret : defaultValue(method.getReturnType(), pm);
        }

        WebLogger.debug("InvokerBase", "method " + method.getName() + " reflector failed");
        return defaultValue(method.getReturnType(), pm);
    }
}
