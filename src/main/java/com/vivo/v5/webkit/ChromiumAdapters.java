/*
 * Finds engine-side adapter classes by name through a stored class loader and keeps one
 * ReflectorWithError handle per adapter in static fields. initialize must run first: it records
 * the class loader, loads the core adapters in order, throws on the first one not found, then
 * sends SDK and host information to a report method. The getters load their adapter on demand when
 * its field is still null. They then return either a copy of the cached handle or the result of a
 * static method such as getInstance. That result is wrapped with ProxyFactory when it does not
 * already implement the requested interface.
 */
package com.vivo.v5.webkit;

import com.vivo.v5.BuildInfo;
import com.vivo.v5.extension.ReflectorHolder;
import com.vivo.v5.interfaces.IAdBlockManager;
import com.vivo.v5.interfaces.ICommonExtension;
import com.vivo.v5.interfaces.IGlobalSettings;
import com.vivo.v5.interfaces.IParamSetting;
import com.vivo.v5.interfaces.IReportSetting;
import com.vivo.v5.interfaces.IWebResourceResponse;
import com.vivo.v5.interfaces.IWebVideoService;
import com.vivo.v5.interfaces.extension.ICoreResources;

import core.CoreSdk;

import app.util.WebLogger;
import app.reflect.Reflector.ReflectorWithError;
import proxy.ProxyFactory;
import app.webview.ResourceResponseAdapter;

import java.io.InputStream;

public final class ChromiumAdapters {
	/**
	 * loadAdapter uses this loader for every lookup. Once it is non-null, initialize treats the
	 * class as already initialized and returns early.
	 */
	static ClassLoader classLoader;
	/**
	 * Package-private handles like this one are read and filled directly by other classes in the
	 * package, as WebStorage and WebViewDatabase do for theirs. Private handles are reached only
	 * through the getters here.
	 */
	static ReflectorWithError cookieManagerAdapter;
	private static ReflectorWithError cookieSyncManagerAdapter;
	static ReflectorWithError geolocationPermissionsAdapter;
	
	static ReflectorWithError mimeTypeMapAdapter;
	private static ReflectorWithError urlUtilAdapter;
	
	static ReflectorWithError webIconDatabaseAdapter;
	static ReflectorWithError webStorageAdapter;
	static ReflectorWithError webViewFactoryAdapter;
	private static ReflectorWithError webViewAdapter;
	static ReflectorWithError webViewDatabaseAdapter;
	private static ReflectorWithError webResourceResponseAdapter;
	private static ReflectorWithError globalSettingsAdapter;
	private static ReflectorWithError reportSettingAdapter;
	static ReflectorWithError extensionAdapter;
	private static ReflectorWithError commonExtensionAdapter;
	private static ReflectorWithError webVideoServiceAdapter;
	private static ReflectorWithError adBlockManagerAdapter;
	private static ReflectorWithError paramSettingAdapter;
	private static ReflectorWithError webCoreResourceAdapter;
	
	/**
	 * When V5Loader.useV5() is true, the response comes from the adapter's (String, String,
	 * InputStream) constructor and is exposed as IWebResourceResponse. Otherwise a local
	 * ResourceResponseAdapter is built from the same three arguments.
	 */
	public static IWebResourceResponse createWebResourceResponse(
			String mimeType, String encoding, InputStream data) {
		if (V5Loader.useV5()) {
			if (webResourceResponseAdapter == null)
				webResourceResponseAdapter = loadAdapter("WebResourceResponseAdapter");

			// The constructor is chosen on a copy, not on the cached handle that later calls
			// reuse.
			return ProxyFactory
					.createProxy(IWebResourceResponse.class, webResourceResponseAdapter
							.copy()
							.constructor(String.class, String.class, InputStream.class)
							.newInstance(mimeType, encoding, data));
		}
		return new ResourceResponseAdapter(mimeType, encoding, data);
	}

	/**
	 * Each call returns copy() of the shared handle rather than the handle itself.
	 */
	public static ReflectorWithError getWebViewAdapter() {
		if (webViewAdapter == null)
			webViewAdapter = loadAdapter("WebViewAdapter");
		return webViewAdapter.copy();
	}

	/**
	 * Class names may be dotted to reach a subpackage, e.g. "extension.WebViewFactoryV5Provider".
	 * A missing class is reported through hasError() on the returned handle, which initialize
	 * checks after each load.
	 */
	public static ReflectorWithError loadAdapter(String className) {
		return ReflectorWithError.forName("com.vivo.chromium." + className,
				classLoader);
	}

	/**
	 * synchronized so that concurrent first calls cannot both pass the null check. The loader is
	 * stored before any adapter is loaded because loadAdapter reads it. If a later step throws,
	 * the loader stays set, so a further call returns at the repeat check.
	 */
	public synchronized static void initialize(ClassLoader classLoader)
			throws Exception {
		if (ChromiumAdapters.classLoader != null) {
			WebLogger.warn("VivoChromiumDelegate", "repeate initalize!");
			return;
		}
		ChromiumAdapters.classLoader = classLoader;
		try {
			// Core adapters load in a fixed order. The first missing one aborts with an Exception
			// naming it, and handles assigned before that point stay set.
			cookieManagerAdapter = loadAdapter("CookieManagerAdapter");
			if (cookieManagerAdapter.hasError())
				throw new Exception("V5 CookieManagerAdapter Not Found");
			cookieSyncManagerAdapter = loadAdapter("CookieSyncManagerAdapter");
			if (cookieSyncManagerAdapter.hasError())
				throw new Exception("V5 CookieSyncManagerAdapter Not Found");
			geolocationPermissionsAdapter = loadAdapter("GeolocationPermissionsAdapter");
			if (geolocationPermissionsAdapter.hasError())
				throw new Exception("V5 GeolocationPermissionsAdapter Not Found");
			mimeTypeMapAdapter = loadAdapter("MimeTypeMapAdapter");
			if (mimeTypeMapAdapter.hasError())
				throw new Exception("V5 MimeTypeMapAdapter Not Found");
			urlUtilAdapter = loadAdapter("URLUtil");
			if (urlUtilAdapter.hasError())
				throw new Exception("V5 URLUtil Not Found");
			webStorageAdapter = loadAdapter("WebStorageAdapter");
			if (webStorageAdapter.hasError())
				throw new Exception("V5 WebStorageAdapter Not Found");
			webViewFactoryAdapter = loadAdapter("extension.WebViewFactoryV5Provider");
			if (webViewFactoryAdapter.hasError())
				throw new Exception("V5 WebViewV5Factory Not Found");
			webViewAdapter = loadAdapter("WebViewAdapter");
			if (webViewAdapter.hasError())
				throw new Exception("V5 WebViewAdapter Not Found");
			webViewDatabaseAdapter = loadAdapter("WebViewDatabaseAdapter");
			if (webViewDatabaseAdapter.hasError())
				throw new Exception("V5 WebViewDatabaseAdapter Not Found");
			webIconDatabaseAdapter = loadAdapter("WebIconDatabaseAdapter");
			if (webIconDatabaseAdapter.hasError())
				throw new Exception("V5 WebIconDatabaseAdapter Not Found");
			
			// These values are gathered only after every core adapter has been found, and are
			// passed to the report adapter below.
			long sdkVerCode = BuildInfo.getSdkVerCode();
			String sdkVerNumber = BuildInfo.getSdkVerNumber();
			int hostId = CoreSdk.getHostAppId();
			
			// The report method handle is cached in ReflectorHolder.fallbackReflector and reused
			// if already set. Its (long, String, int) signature matches the boxed Long, String and
			// Integer passed to invokeTarget.
			if (ReflectorHolder.fallbackReflector == null)
				ReflectorHolder.fallbackReflector = loadAdapter(
							"extension.ReportManagerAdapter").method(
							"setSDKReportInfo", long.class, String.class, int.class);
			ReflectorHolder.fallbackReflector
					.invokeTarget(new Object[] { Long.valueOf(sdkVerCode),
							sdkVerNumber, Integer.valueOf(hostId) });
		} catch (Exception ex) {
			// Exceptions, including the not-found ones thrown above, reach the caller unchanged.
			throw ex;
		}
	}

	/**
	 * Loads the adapter itself if initialize has not set it yet, then returns a copy.
	 */
	static ReflectorWithError getCookieSyncManagerAdapter() {
		if (cookieSyncManagerAdapter == null)
			cookieSyncManagerAdapter = loadAdapter("CookieSyncManagerAdapter");
		return cookieSyncManagerAdapter.copy();
	}

	public static ReflectorWithError getUrlUtilAdapter() {
		if (urlUtilAdapter == null)
			urlUtilAdapter = loadAdapter("URLUtil");
		return urlUtilAdapter.copy();
	}
	
	/**
	 * Calls the adapter's static getInstance on every call. A result that already implements
	 * IGlobalSettings is returned as is; otherwise the object, which may be null, goes to
	 * ProxyFactory.createProxy. getCommonExtension, getAdBlockManager, getParamSetting and
	 * getWebVideoService follow the same pattern with their own interfaces.
	 */
	public static IGlobalSettings getGlobalSettings() {
        if(globalSettingsAdapter == null)
            globalSettingsAdapter = loadAdapter("GlobalSettingsAdapter");
        
        Object obj = globalSettingsAdapter.method("getInstance").invokeTarget();
        if(obj != null && (obj instanceof IGlobalSettings)) {
            return (IGlobalSettings)obj;
        }
        
        return ProxyFactory.createProxy(IGlobalSettings.class, obj);
    }
	
	/**
	 * Unlike the other singleton getters, this one always wraps the result in a proxy, with no
	 * instanceof check first.
	 */
	public static IReportSetting getReportSetting() {
        if(reportSettingAdapter == null)
            reportSettingAdapter = loadAdapter("report.ReportSettingAdapter");
        
        Object obj = reportSettingAdapter.method("getInstance").invokeTarget();
        return ProxyFactory.createProxy(IReportSetting.class, obj);
    }
	
	public static ICommonExtension getCommonExtension() {
        if(commonExtensionAdapter == null)
            commonExtensionAdapter = loadAdapter("extension.CommonExtensionAdapter");
        
        Object obj = commonExtensionAdapter.method("getInstance").invokeTarget();
        if(obj != null && (obj instanceof ICommonExtension)) {
            return (ICommonExtension)obj;
        }

        return ProxyFactory.createProxy(ICommonExtension.class, obj);
    }
	
	public static IAdBlockManager getAdBlockManager() {
        if(adBlockManagerAdapter == null)
            adBlockManagerAdapter = loadAdapter("adblock.AdBlockManagerAdapter");
        
        Object obj = adBlockManagerAdapter.method("getInstance").invokeTarget();
        if(obj != null && (obj instanceof IAdBlockManager)) {
            return (IAdBlockManager)obj;
        }

        return ProxyFactory.createProxy(IAdBlockManager.class, obj);
    }
	
	/**
	 * Does nothing unless V5Loader.useV5() is true. Otherwise it invokes the static
	 * enablePlatformNotifications on a copy of the WebViewAdapter handle.
	 */
	public static void enablePlatformNotifications() {
		if (V5Loader.useV5()) {
			getWebViewAdapter().method("enablePlatformNotifications")
					.invokeTarget();
		}
	}

	public static IParamSetting getParamSetting() {
		if(paramSettingAdapter == null)
			paramSettingAdapter = loadAdapter("extension.ParamSettingAdapter");
		
		Object obj = paramSettingAdapter.method("getInstance").invokeTarget();
		if(obj != null && (obj instanceof IParamSetting)) {
			return (IParamSetting)obj;
		}
		
		return ProxyFactory.createProxy(IParamSetting.class, obj);
	}
	
	public static IWebVideoService getWebVideoService() {
		if(webVideoServiceAdapter == null)
            webVideoServiceAdapter = loadAdapter("WebVideoServiceAdapter");
		
		Object obj = webVideoServiceAdapter.method("getInstance").invokeTarget();
		if(obj != null && (obj instanceof IWebVideoService)) {
			return (IWebVideoService)obj;
		}
		
		return ProxyFactory.createProxy(IWebVideoService.class, obj);
	}
	
	/**
	 * Same lookup and wrapping as the getters above, except that the static method invoked is
	 * getCoreResources rather than getInstance.
	 */
	public static ICoreResources getCoreResources() {
        if(webCoreResourceAdapter == null)
            webCoreResourceAdapter = loadAdapter("extension.WebCoreResourceAdapter");
        
        Object obj = webCoreResourceAdapter.method("getCoreResources").invokeTarget();
        if(obj != null && (obj instanceof ICoreResources)) {
            return (ICoreResources)obj;
        }

        return ProxyFactory.createProxy(ICoreResources.class, obj);
    }

}
