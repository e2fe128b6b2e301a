/*
 * Exposes a single lazily built IWebVideoService proxy, plus integer codes for the video lifecycle
 * stages.
 */
package com.vivo.v5.extension;

import androidx.annotation.Keep;

import com.vivo.v5.common.service.CoreLazyInvoker;
import com.vivo.v5.interfaces.IWebVideoService;
import com.vivo.v5.webkit.ServiceFactory;

import proxy.ProxyFactory;

/**
 * 视频播放
 */
@Keep
public class WebVideoService {
    /**
     * Codes run consecutively from 1000 for create to 1006 for destroy, so each stage is a
     * distinct int.
     */
    public static final int STATE_CREATE = 1000;
    public static final int STATE_START = 1001;
    public static final int STATE_RESTART = 1002;
    public static final int STATE_RESUME = 1003;
    public static final int STATE_PAUSE = 1004;
    public static final int STATE_STOP = 1005;
    public static final int STATE_DESTROY = 1006;

    private static IWebVideoService sWebVideoService;
    private WebVideoService(){};

    /**
     * Same double-checked scheme as the other extension singletons. The proxy starts with
     * ServiceFactory.getWebVideoService() and can fetch it again through loadReal on the first
     * call if it was null.
     */
    public static IWebVideoService getInstance() {
        if (sWebVideoService == null) {
            synchronized (WebVideoService.class) {
                if(sWebVideoService == null)
                    sWebVideoService = ProxyFactory.newProxy(IWebVideoService.class, new CoreLazyInvoker(ServiceFactory.getWebVideoService()) {
                        @Override
                        public final Object loadReal() {
                            return ServiceFactory.getWebVideoService();
                        }
                    });
            }
        }
        return sWebVideoService;
    }
}
