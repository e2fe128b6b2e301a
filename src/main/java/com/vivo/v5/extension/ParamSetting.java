/*
 * Supplies one shared IParamSetting proxy that reaches the core's parameter settings through
 * CoreLazyInvoker.
 */
package com.vivo.v5.extension;

import androidx.annotation.Keep;

import com.vivo.v5.common.service.CoreLazyInvoker;
import com.vivo.v5.interfaces.IParamSetting;
import com.vivo.v5.webkit.ServiceFactory;

import proxy.ProxyFactory;

/**
 *内核设置参数管理类
 */
@Keep
public class ParamSetting {
    private static IParamSetting instance;
    private ParamSetting() { }

    /**
     * Synchronized on the class, so the null check and the creation happen under one lock and at
     * most one proxy is built.
     */
    public static synchronized IParamSetting getInstance() {
        if (instance == null) {
            instance = ProxyFactory.newProxy(IParamSetting.class, new CoreLazyInvoker(ServiceFactory.getParamSetting()) {
                @Override
                public final Object loadReal() {
                    return ServiceFactory.getParamSetting();
                }
            });
        }

        return instance;
    }
}
