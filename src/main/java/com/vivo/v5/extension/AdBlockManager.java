/*
 * Lazily creates one shared IAdBlockManager proxy whose calls go through CoreLazyInvoker to the
 * manager from ServiceFactory.
 */
package com.vivo.v5.extension;

import androidx.annotation.Keep;

import com.vivo.v5.common.service.CoreLazyInvoker;
import com.vivo.v5.interfaces.IAdBlockManager;
import com.vivo.v5.webkit.ServiceFactory;

import proxy.ProxyFactory;

@Keep
public class AdBlockManager {
    private AdBlockManager(){};
    private static IAdBlockManager sAdBlockManager;

    public static IAdBlockManager getInstance(){
        // Checked again inside the lock so two threads passing the outer check don't both build a
        // proxy.
        if (sAdBlockManager == null) {
            synchronized (AdBlockManager.class) {
                if(sAdBlockManager == null)
                    sAdBlockManager = ProxyFactory.newProxy(IAdBlockManager.class, new CoreLazyInvoker(ServiceFactory.getAdBlockManager()) {
                        // Called on the first proxied call that finds no manager while
                        // V5Loader.useV5() is true; after that the handler stops trying, even on
                        // null.
                        @Override
                        public final Object loadReal() {
                            return ServiceFactory.getAdBlockManager();
                        }
                    });
            }
        }
        return sAdBlockManager;
    }
}
