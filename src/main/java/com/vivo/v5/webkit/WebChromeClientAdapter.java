/*
 * Bridges engine-side chrome callbacks, typed with the I-prefixed interfaces, to an app-supplied
 * WebChromeClient. Callbacks are forwarded only when a client is set; otherwise they do nothing
 * and return null, false or 0. View arguments from the engine are replaced by the stored WebView.
 * Engine objects such as JS results, quota updaters, permission requests and file chooser
 * parameters are wrapped in this package's types, whose calls lead back to the engine object.
 * onCreateWindow also routes the client's reply through the stored Handler.
 */
package com.vivo.v5.webkit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.vivo.v5.interfaces.IConsoleMessage;
import com.vivo.v5.interfaces.IGeolocationPermissions;
import com.vivo.v5.interfaces.IJsPromptResult;
import com.vivo.v5.interfaces.IJsResult;
import com.vivo.v5.interfaces.IPermissionRequest;
import com.vivo.v5.interfaces.IWebChromeClient;
import com.vivo.v5.interfaces.IWebStorage;
import com.vivo.v5.interfaces.IWebView;

final class WebChromeClientAdapter implements IWebChromeClient {
	
	/**
	 * Receives the forwarded callbacks. It may be null, and the methods check for that before use.
	 */
	WebChromeClient webChromeClient;
	
	/**
	 * Handed to the client in place of whatever IWebView the engine passes, so client code sees
	 * this package's WebView.
	 */
	WebView webView;
	
	/**
	 * Used only by onCreateWindow, to obtain the message given to the client.
	 */
	Handler handler;
	
	protected WebChromeClientAdapter(WebChromeClient webChromeClient, WebView webView, Handler handler) {
		this.webChromeClient = webChromeClient;
		this.webView = webView;
		this.handler = handler;
	}

	public final Bitmap getDefaultVideoPoster() {
		if(webChromeClient != null) {
			return webChromeClient.getDefaultVideoPoster();
		}
		return null;
	}

	public final View getVideoLoadingProgressView() {
		if(webChromeClient != null) {
			return webChromeClient.getVideoLoadingProgressView();
		}
		return null;
	}

	/**
	 * The engine callback is wrapped in a platform ValueCallback. If the engine callback is null,
	 * the client's result is dropped instead of being delivered.
	 */
	public final void getVisitedHistory(final ValueCallback<String[]> callback) {
		if(webChromeClient != null) {
			android.webkit.ValueCallback va = new android.webkit.ValueCallback<String[]>() {
				public final void onReceiveValue(String[] values) {
					if(callback != null) {
						callback.onReceiveValue(values);
					}
				}
			};
			
			webChromeClient.getVisitedHistory(va);
		}
	}

	/**
	 * The window argument is ignored; the stored webView is passed to the client instead.
	 */
	public final void onCloseWindow(IWebView window) {
		if(webChromeClient != null) {
			webChromeClient.onCloseWindow(webView);
		}
	}

	public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
		if(webChromeClient != null) {
			webChromeClient.onConsoleMessage(message, lineNumber, sourceID);
		}
	}

	public final boolean onConsoleMessage(IConsoleMessage consoleMessage) {
		if(webChromeClient != null) {
			// ConsoleMessage is built around the engine message for the client's use.
			return webChromeClient.onConsoleMessage(new ConsoleMessage(consoleMessage));
		}
		return false;
	}

	/**
	 * Wraps the engine transport taken from resultMsg.obj in a WebView.WebViewTransport and keeps
	 * the original message on it via setWebViewV5Message. The client receives a new message from
	 * the handler with what = 100 carrying that transport. resultMsg.obj must be an
	 * IWebView.WebViewTransport or the cast throws ClassCastException, and handler must be
	 * non-null.
	 */
	public final boolean onCreateWindow(IWebView view,
			boolean isDialog, boolean isUserGesture,
			Message resultMsg) {
		if(webChromeClient != null) {
			WebView.WebViewTransport transport = new WebView.WebViewTransport((IWebView.WebViewTransport)resultMsg.obj);
			transport.setWebViewV5Message(resultMsg);
			Message msg = handler.obtainMessage(100, transport);
			
			return webChromeClient.onCreateWindow(webView, isDialog, isUserGesture, msg);
		}
		return false;
	}

	public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long quota, long estimatedDatabaseSize,
			long totalQuota, final IWebStorage.QuotaUpdater updater) {
		if(webChromeClient != null) {
			// The quota the client picks is passed straight to the engine's updater, so a later
			// call from the client still reaches the engine.
			WebStorage.QuotaUpdater quotaUpdater = new WebStorage.QuotaUpdater() {
				public final void updateQuota(long quota) {
					updater.updateQuota(quota);
				}
			};
			
			webChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
		}
	}

	public final void onGeolocationPermissionsHidePrompt() {
		if(webChromeClient != null) {
			webChromeClient.onGeolocationPermissionsHidePrompt();
		}
	}

	public final void onGeolocationPermissionsShowPrompt(String origin,
			final IGeolocationPermissions.Callback callback) {
		if(webChromeClient != null) {
			// The client's origin, allow and retain decision is passed unchanged to the engine
			// callback.
			GeolocationPermissions.Callback geoCallback = new GeolocationPermissions.Callback() {
				public final void invoke(String origin, boolean allow, boolean retain) {
					callback.invoke(origin, allow, retain);
				}
			};
			
			webChromeClient.onGeolocationPermissionsShowPrompt(origin, geoCallback);
		}
	}

	public final void onHideCustomView() {
		if(webChromeClient != null) {
			webChromeClient.onHideCustomView();
		}
	}

	public final boolean onJsAlert(IWebView view, String msg, String msg2, IJsResult result) {
		if(webChromeClient != null) {
			// JsResult is built around the engine result. onJsBeforeUnload and onJsConfirm do the
			// same, and onJsPrompt uses JsPromptResult.
			return webChromeClient.onJsAlert(webView, msg, msg2, new JsResult(result));
		}
		return false;
	}

	public final boolean onJsBeforeUnload(IWebView view, String msg, String msg2, IJsResult jsResult) {
		if(webChromeClient != null) {
			return webChromeClient.onJsBeforeUnload(webView, msg, msg2, new JsResult(jsResult));
		}
		return false;
	}

	public final boolean onJsConfirm(IWebView view, String msg,
			String msg2, IJsResult jsResult) {
		if(webChromeClient != null) {
			return webChromeClient.onJsConfirm(webView, msg, msg2, new JsResult(jsResult));
		}
		return false;
	}

	public final boolean onJsPrompt(IWebView view, String msg, String msg2, String msg3, IJsPromptResult result) {
		if(webChromeClient != null) {
			return webChromeClient.onJsPrompt(webView, msg, msg2, msg3, new JsPromptResult(result));
		}
		return false;
	}

	public final boolean onJsTimeout() {
		if(webChromeClient != null) {
			return webChromeClient.onJsTimeout();
		}
		return false;
	}

	public final void onPermissionRequest(final IPermissionRequest request) {
		if(webChromeClient != null) {
			// The wrapper sends grant and deny to the engine request and reads origin and
			// resources from it, returning null for those two when the request is null.
			PermissionRequest permissionRequest = new PermissionRequest() {
				public final void deny() {
					if(webChromeClient != null) {
						request.deny();
					}
				}

				public final Uri getOrigin() {
					if(request != null) {
						return request.getOrigin();
					}
					return null;
				}

				public final String[] getResources() {
					if(request != null) {
						return request.getResources();
					}
					return null;
				}

				public final void grant(String[] strings) {
					if(webChromeClient != null) {
						request.grant(strings);
					}
				}
			};
			
			webChromeClient.onPermissionRequest(permissionRequest);
		}
	}

	public final void onPermissionRequestCanceled(final IPermissionRequest request) {
		if(webChromeClient != null) {
			// Builds the same forwarding wrapper as onPermissionRequest, so a cancelled request
			// reaches the client in the same shape.
			PermissionRequest permissionRequest = new PermissionRequest() {
				public final void deny() {
					if(webChromeClient != null) {
						request.deny();
					}
				}

				public final Uri getOrigin() {
					if(request != null) {
						return request.getOrigin();
					}
					return null;
				}

				public final String[] getResources() {
					if(request != null) {
						return request.getResources();
					}
					return null;
				}

				public final void grant(String[] strings) {
					if(webChromeClient != null) {
						request.grant(strings);
					}
				}
			};
			
			webChromeClient.onPermissionRequestCanceled(permissionRequest);
		}
	}

	public final void onProgressChanged(IWebView view, int newProgress) {
		if(webChromeClient != null) {
			webChromeClient.onProgressChanged(webView, newProgress);
		}
	}

	public final void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, final IWebStorage.QuotaUpdater updater) {
		if(webChromeClient != null) {
			// Same forwarding updater as in onExceededDatabaseQuota.
			WebStorage.QuotaUpdater quotaUpater = new WebStorage.QuotaUpdater() {
				public final void updateQuota(long quota) {
					updater.updateQuota(quota);
				}
			};
			
			webChromeClient.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpater);
		}
	}

	public final void onReceivedIcon(IWebView view, Bitmap icon) {
		if(webChromeClient != null) {
			webChromeClient.onReceivedIcon(webView, icon);
		}
	}

	public final void onReceivedTitle(IWebView view, String title) {
		if(webChromeClient != null) {
			webChromeClient.onReceivedTitle(webView, title);
		}
	}

	public final void onReceivedTouchIconUrl(IWebView view, String url, boolean precomposed) {
		if(webChromeClient != null) {
			webChromeClient.onReceivedTouchIconUrl(webView, url, precomposed);
		}
	}

	public final void onRequestFocus(IWebView view) {
		if(webChromeClient != null) {
			webChromeClient.onRequestFocus(webView);
		}
	}

	public final void onShowCustomView(View view,
			final IWebChromeClient.CustomViewCallback customViewCallback) {
		if(webChromeClient != null) {
			// Hiding is passed on to the engine callback only when one was supplied.
			WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {

				@Override
				public final void onCustomViewHidden() {
					if(customViewCallback != null) {
						customViewCallback.onCustomViewHidden();
					}
				}
				
			};
			
			webChromeClient.onShowCustomView(view, callback);
		}
	}

	/**
	 * The webView argument is ignored in favour of this.webView. The client's chosen URIs reach
	 * filePathCallback when it is non-null. Each parameter getter reads from params, defaulting to
	 * null, 0 or false when params is null.
	 */
	public final boolean onShowFileChooser(IWebView webView,
			final ValueCallback<Uri[]> filePathCallback,
			final IWebChromeClient.FileChooserParams params) {
		if(this.webChromeClient != null) {
			android.webkit.ValueCallback va = new android.webkit.ValueCallback<Uri[]>() {

				@Override
				public final void onReceiveValue(Uri[] uris) {
					if(filePathCallback != null) {
						filePathCallback.onReceiveValue(uris);
					}
				}
				
			};
			
			WebChromeClient.FileChooserParams p = new WebChromeClient.FileChooserParams() {

				@Override
				public final Intent createIntent() {
					if(params != null) {
						return params.createIntent();
					}
					return null;
				}

				@Override
				public final String[] getAcceptTypes() {
					if(params != null) {
						return params.getAcceptTypes();
					}
					return null;
				}

				@Override
				public final String getFilenameHint() {
					if(params != null) {
						return params.getFilenameHint();
					}
					return null;
				}

				@Override
				public final int getMode() {
					if(params != null) {
						return params.getMode();
					}
					return 0;
				}

				@Override
				public final CharSequence getTitle() {
					if(params != null) {
						return params.getTitle();
					}
					return null;
				}

				@Override
				public final boolean isCaptureEnabled() {
					if(params != null) {
						return params.isCaptureEnabled();
					}
					return false;
				}
				
			};
			
			return this.webChromeClient.onShowFileChooser(this.webView, va, p);
		}
		return false;
	}

	/**
	 * The message is passed to the client as received, without the handler rewrapping used by
	 * onCreateWindow.
	 */
	public final void setupAutoFill(Message msg) {
		if(webChromeClient != null) {
			webChromeClient.setupAutoFill(msg);
		}
	}

	@Override
	public final void openFileChooser(ValueCallback<Uri> uploadFile,
			String acceptType, String capture) {
	}
}
