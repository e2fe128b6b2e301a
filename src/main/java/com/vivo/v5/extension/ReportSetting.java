/*
 * Gives out one IReportSetting proxy, built with double-checked locking on a volatile field. Its
 * handler adds one special case to CoreLazyInvoker: getMaxReportPerPage returns 20 while no real
 * report setting is held.
 */
package com.vivo.v5.extension;

import androidx.annotation.Keep;

import com.vivo.v5.common.service.CoreLazyInvoker;
import com.vivo.v5.interfaces.IReportSetting;
import com.vivo.v5.webkit.ServiceFactory;

import proxy.ProxyFactory;

import java.lang.reflect.Method;

@Keep
public class ReportSetting {
    private static final String TAG = "ReportSetting";
    /**
     * volatile makes the unsynchronized outer read see a fully built proxy.
     */
    private static volatile IReportSetting sReportSetting;
    private static final int DEFAULT_MAX_REPORT_COUNT_PER_PAGE = 20;
    private ReportSetting() { }

    public static IReportSetting getInstance() {
        if (sReportSetting == null) {
            synchronized (ReportSetting.class) {
            	if (sReportSetting == null) {
                    sReportSetting = ProxyFactory.newProxy(IReportSetting.class, new CoreLazyInvoker(ServiceFactory.getReportSetting()) {
                        @Override
                        public final Object loadReal() {
                            return ServiceFactory.getReportSetting();
                        }

                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            // This check runs before CoreLazyInvoker.invoke, so while getReal() is
                            // null this method answers 20 without calling loadReal. Any other
                            // method still attempts the load first.
                            if(method.getName().equals("getMaxReportPerPage")) {
                                if(getReal() == null) {
                                    return DEFAULT_MAX_REPORT_COUNT_PER_PAGE;
                                }
                            }
                            return super.invoke(proxy, method, args);
                        }
                    });
            	}
            }
        }

        return sReportSetting;
    }

    protected Object clone() throws CloneNotSupportedException {
        // Always throws, so no copy of the singleton can be made through clone.
        throw new CloneNotSupportedException("doesn't implement Cloneable");
    }
}
