/*
 * Hands out one shared ICommonExtension proxy, created lazily and backed by CoreLazyInvoker so the
 * real extension can be fetched from ServiceFactory later.
 */
package com.vivo.v5.extension;

import androidx.annotation.Keep;

import com.vivo.v5.common.service.CoreLazyInvoker;
import com.vivo.v5.interfaces.ICommonExtension;
import com.vivo.v5.webkit.ServiceFactory;

import proxy.ProxyFactory;

@Keep
public class CommonExtension {
    private static ICommonExtension instance;
    private CommonExtension(){};

    /**
     * The whole method is synchronized, so every call takes the class lock, unlike the
     * double-checked singletons.
     */
    public static synchronized ICommonExtension getInstance(){
        if (instance == null)
            instance = ProxyFactory.newProxy(ICommonExtension.class, new CoreLazyInvoker(ServiceFactory.getCommonExtension()) {
                @Override
                public final Object loadReal() {
                    return ServiceFactory.getCommonExtension();
                }
            });
        return instance;
    };

}
