/*
 * Proxy handler that fetches its real target on demand, then lets InvokerBase dispatch each call.
 */
package com.vivo.v5.common.service;

import com.vivo.v5.webkit.V5Loader;

import java.lang.reflect.Method;

/**
 * 延迟加载SDK实例的代理类
 */
public abstract class CoreLazyInvoker extends InvokerBase {
    public abstract Object loadReal();

    private boolean loaded = false;

    public CoreLazyInvoker(Object impl) { super(impl);}

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (loaded || getReal() != null) {
            loaded = true;
        } else if (V5Loader.useV5()) {
            // Runs only while V5Loader.useV5() is true and no target exists. loaded is set even if
            // loadReal() returns null, so no later call retries. reflector is cleared because it
            // was built for the old target.
            target = loadReal();
            reflector = null;
            loaded = true;
        }

        return super.invoke(proxy, method, args);
    }
}
