/*
 * Builds JDK dynamic proxies implementing one interface: createProxy wraps a target object in an
 * InvokerBase handler, newProxy takes any handler.
 */
package proxy;

import app.util.WebLogger;

import com.vivo.v5.common.service.InvokerBase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * @Description 创建动态代理。createProxy用于创建以target对象作为方法真实执行对象的动态代理
 */
public class ProxyFactory {

    private ProxyFactory() {

    }

    public static <T> T createProxy(Class<T> proxyInterfaceClass, Object target) {
        // A target that is itself an InvocationHandler is rejected rather than wrapped.
        if (target != null && InvocationHandler.class.isInstance(target)) {
            throw new IllegalArgumentException("invocation handler use createDetail");
        }
        // A null target only logs a warning; the proxy is still built.
        if (target == null) {
            WebLogger.warn("ProxyService", proxyInterfaceClass + " create proxy with null obj");
        }
        return newProxy(proxyInterfaceClass, new InvokerBase(target));
    }

    public static <T> T newProxy(Class<T> proxyInterfaceClass, InvocationHandler handler) {
        // Proxy.newProxyInstance implements only interfaces, so a class fails here first.
        if (!proxyInterfaceClass.isInterface()) {
            throw new IllegalArgumentException("class must be interface!");
        }
        return (T) Proxy.newProxyInstance(ProxyFactory.class.getClassLoader(), new Class[]{proxyInterfaceClass}, handler);
    }
}
