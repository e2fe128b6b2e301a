/*
 * Provides the single IGlobalSettings proxy. It is created on first use with double-checked
 * locking and forwards to ServiceFactory's settings object once that object is available.
 */
package com.vivo.v5.extension;

import androidx.annotation.Keep;

import com.vivo.v5.common.service.CoreLazyInvoker;
import com.vivo.v5.interfaces.IGlobalSettings;
import com.vivo.v5.webkit.ServiceFactory;

import proxy.ProxyFactory;

/**
 * 设置系统默认配置项
 */
@Keep
public class GlobalSettings {
    private static IGlobalSettings sGlobalSettings;
    private GlobalSettings(){};

    public static IGlobalSettings getInstance() {
        if (sGlobalSettings == null) {
            synchronized (GlobalSettings.class) {
                if(sGlobalSettings == null)
                    sGlobalSettings = ProxyFactory.newProxy(IGlobalSettings.class, new CoreLazyInvoker(ServiceFactory.getGlobalSettings()) {
                        @Override
                        public final Object loadReal() {
                            return ServiceFactory.getGlobalSettings();
                        }
                    });
            }
        }
        return sGlobalSettings;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone throws CloneNotSupportedException for a class that doesn't implement
        // Cloneable, so the exception normally comes from this call and the next line is a
        // backstop.
        super.clone();
        throw new CloneNotSupportedException("doesn't implement Cloneable");
    }

}
