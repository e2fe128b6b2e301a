/*
 * Provides one shared WebViewDatabase whose form-data and credential methods delegate to a backing
 * IWebViewDatabase chosen at construction. When V5Loader.useV5() is true, that object comes from
 * the adapter's static getInstance(Context), used directly if it implements the interface and
 * otherwise wrapped by ProxyFactory. Otherwise the local WebViewDatabaseAdapter supplies it. While
 * it is null, queries return false and clears do nothing.
 */
package com.vivo.v5.webkit;

import android.content.Context;

import androidx.annotation.Keep;

import com.vivo.v5.interfaces.IWebViewDatabase;

import proxy.ProxyFactory;
import app.webview.WebViewDatabaseAdapter;

@Keep
public class WebViewDatabase {
	private static WebViewDatabase sWebViewDatabase;
	private static IWebViewDatabase sVivoWebViewDatabase;

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static WebViewDatabase getInstance(Context context) {
		if (sWebViewDatabase == null) {
			sWebViewDatabase = new WebViewDatabase(context);
		}
		return sWebViewDatabase;
	}

	private WebViewDatabase(Context context) {
		if (V5Loader.useV5()) {
			// Loads the adapter and stores it in the shared ChromiumAdapters field if initialize
			// has not already done so.
			if (ChromiumAdapters.webViewDatabaseAdapter == null) {
				ChromiumAdapters.webViewDatabaseAdapter = ChromiumAdapters
						.loadAdapter("WebViewDatabaseAdapter");
			}
			Object obj = ChromiumAdapters.webViewDatabaseAdapter
					.method("getInstance", Context.class).invokeTarget(context);
			if (obj != null && (obj instanceof IWebViewDatabase)) {
				sVivoWebViewDatabase = (IWebViewDatabase) obj;
			} else {
				sVivoWebViewDatabase = ProxyFactory
						.createProxy(IWebViewDatabase.class, obj);
			}
		} else {
			sVivoWebViewDatabase = WebViewDatabaseAdapter
					.getInstance(context);
		}
	}

	public void clearFormData() {
		if (sVivoWebViewDatabase != null)
			sVivoWebViewDatabase.clearFormData();
	}

	public void clearHttpAuthUsernamePassword() {
		if (sVivoWebViewDatabase != null)
			sVivoWebViewDatabase.clearHttpAuthUsernamePassword();
	}

	public void clearUsernamePassword() {
		if (sVivoWebViewDatabase != null)
			sVivoWebViewDatabase.clearUsernamePassword();
	}

	public boolean hasFormData() {
		if (sVivoWebViewDatabase != null)
			return sVivoWebViewDatabase.hasFormData();
		else
			return false;
	}

	public boolean hasHttpAuthUsernamePassword() {
		if (sVivoWebViewDatabase != null)
			return sVivoWebViewDatabase.hasHttpAuthUsernamePassword();
		return false;
	}

	public boolean hasUsernamePassword() {
		if (sVivoWebViewDatabase != null)
			return sVivoWebViewDatabase.hasUsernamePassword();
		return false;
	}
}
