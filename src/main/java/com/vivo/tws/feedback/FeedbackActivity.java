/*
 * Shows a help and feedback web page inside an embedded web view, and falls back to an error panel
 * when loading fails. onCreate prepares the web engine first: it re-initialises the V5 loader if
 * that reported an error, creates the system WebView provider by reflection and deletes a WebView
 * lock file in the background. Only then does it inflate the layout, look up the views and
 * configure the web view. The web view client hands identifier values and a JavaScript bridge to
 * the page, while a callback object switches between the loading, content and error panels.
 * hasError is shared by those callbacks and the refresh button, and which page address is loaded
 * depends on a night-mode system setting and a boolean intent extra.
 */
package com.vivo.tws.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ic.multiwebview.CommonWebView;
import com.vivo.ic.multiwebview.HtmlWebViewClient;
import com.vivo.ic.multiwebview.JsApiBridge;
import com.vivo.ic.multiwebview.TwsCallback;
import com.vivo.ic.webkit.WebViewInterface;
import com.vivo.v5.webkit.V5Loader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util2.TwsLog;

import app.util3.NetworkUtils2;
import app.util3.SystemPropUtils;
import app.util3.ThreadPool;

import device.identifier.DeviceIdentifiers;

import webview.V5LoaderHelper;

import webview.common.WebViewCallback;

public class FeedbackActivity extends Activity {
    private CommonWebView webView;
    private ImageView errorImage;
    private TextView errorText;
    private TextView setNetworkButton;
    private TextView refreshButton;
    private TextView connectNetworkButton;
    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;
    /**
     * Set when the web view reports an error; it is cleared in onCreate and by the refresh button,
     * but not when a new page starts.
     */
    private boolean hasError = false;
    /**
     * Read from the intent in initWebView; it selects which of the two page variants
     * loadFeedbackUrl opens.
     */
    private boolean isSportHeadphones;

    private void forceRemoveWebViewLock() {
        TwsLog.info("Activity:FeedbackActivity", "forceRemoveWebViewLock");
        // The deletion runs on a pool thread, so it may still be pending while onCreate goes on to
        // inflate the layout.
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The path is the lock file under app_webview in the parent of the app's files
                // directory.
                File file = new File(FeedbackActivity.this.getApplicationContext().getFilesDir().getParent(), "app_webview/webview_data.lock");
                // A missing file is skipped, and the result of delete is ignored.
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    // Creates the system WebView provider via reflection if it has not been created yet.
    public static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        TwsLog.debug("Activity:FeedbackActivity", "sdkInt = " + sdkInt);
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            // If WebViewFactory already holds a provider nothing is created, so every call after a
            // successful one does nothing.
            if (field.get(null) != null) {
                return;
            }
            Method method;
            // API 23 and above resolve the provider class through getProviderClass, and API 22
            // through getFactoryClass; below 22 the method returns without creating anything.
            if (sdkInt > 22) {
                method = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                method = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                return;
            }
            // From API 27 the provider is built by its static create method, which takes a
            // WebViewDelegate; on 22 to 26 its constructor taking a WebViewDelegate is used. In
            // both cases the delegate comes from its declared no-argument constructor, made
            // accessible.
            if (sdkInt >= 27) {
                method.setAccessible(true);
                Class providerClass = (Class) method.invoke(factoryClass);
                Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
                Method m = providerClass.getMethod("create", delegateClass);
                m.setAccessible(true);
                Constructor<?> c = delegateClass.getDeclaredConstructor();
                c.setAccessible(true);
                // sProviderInstance is static, so Field.set ignores its first argument and the new
                // provider becomes the factory's shared instance.
                field.set("sProviderInstance", m.invoke(null, c.newInstance()));
            } else {
                method.setAccessible(true);
                Class providerClass = (Class) method.invoke(factoryClass);
                Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
                Constructor c = providerClass.getConstructor(delegateClass);
                if (c != null) {
                    c.setAccessible(true);
                    Constructor<?> c2 = delegateClass.getDeclaredConstructor();
                    c2.setAccessible(true);
                    field.set("sProviderInstance", c.newInstance(c2.newInstance()));
                }
            }
            TwsLog.info("Activity:FeedbackActivity", "hookWebView finish");
        } catch (Exception e) {
            TwsLog.errorWithThrowable("Activity:FeedbackActivity", "hookWebView", e);
        }
    }

    private void initViews() {
        // Must run after setContentView, because the IDs are looked up in the inflated layout;
        // initWebView relies on webView being set here.
        webView = findViewById(ViewIds.webview);
        errorText = findViewById(ViewIds.error_text);
        errorImage = findViewById(ViewIds.error_image);
        setNetworkButton = findViewById(ViewIds.set_network);
        refreshButton = findViewById(ViewIds.refresh);
        connectNetworkButton = findViewById(ViewIds.connect_network);
        errorLayout = findViewById(ViewIds.error_layout);
        loadingLayout = findViewById(ViewIds.loading);
        TwsLog.debug("Activity:FeedbackActivity", "initView");
    }

    private void initWebView() {
        TwsLog.debug("Activity:FeedbackActivity", "initWebView");
        // The anonymous client supplies the page's native bridge and the identifier values that
        // the page asks for.
        webView.setWebViewClient(new HtmlWebViewClient(this, webView, webView) {
            @Override
            protected JsApiBridge createBridge() {
                return new JsApiBridge() {
                    public Object activityClass = FeedbackActivity.class;

                    // share and login are accepted from the page but do nothing.
                    @Override
                    public void share(String data, String callbackName) {
                    }

                    @Override
                    public void login(String data, String callbackName) {
                    }

                    @Override
                    public void webViewFull(String data, String callbackName) {
                        TwsLog.info("Activity:FeedbackActivity", "webViewFull data == " + data);
                        // Only a non-empty argument triggers the call, and its content is logged,
                        // not passed on.
                        if (!TextUtils.isEmpty(data)) {
                            TwsCallback.applyWebViewFull(FeedbackActivity.this, false, null);
                        }
                    }
                };
            }

            @Override
            public String getElapsedTime() {
                // Milliseconds since boot, deep sleep included, as a decimal string.
                return "" + SystemClock.elapsedRealtime();
            }

            @Override
            public String getImei() {
                return SystemPropUtils.getImei(FeedbackActivity.this);
            }

            @Override
            public String getVaid() {
                return DeviceIdentifiers.getVaid(FeedbackActivity.this);
            }

            // Aaid and Oaid are reported as null, the string getters below return empty strings,
            // and isOnline reports false.
            @Override
            public String getAaid() {
                return null;
            }

            @Override
            public String getOaid() {
                return null;
            }

            @Override
            public String getOpenId() {
                return "";
            }

            @Override
            public String getProduct() {
                return "";
            }

            @Override
            public String getRegion() {
                return "";
            }

            @Override
            public String getSignature(HashMap<String, String> param) {
                return "";
            }

            @Override
            public String getUserId() {
                return "";
            }

            @Override
            public boolean isOnline() {
                return false;
            }
        });

        // These callbacks drive panel visibility: a page start shows loading, a finished load
        // shows the page unless an error was seen, and an error shows the error panel.
        webView.setWebCallBack(new WebViewCallback() {
            @Override
            public boolean shouldOverrideUrl(WebViewInterface webViewInterface, String s) {
                TwsLog.info("Activity:FeedbackActivity", "shouldOverrideUrlLoading s == " + s);
                // Only logs and returns false; handleScheme below does the same.
                return false;
            }

            @Override
            public void onProgress(int i) {
            }

            @Override
            public void onTitleChanged(String s) {
            }

            @Override
            public void onPageStarted(String s) {
                TwsLog.info("Activity:FeedbackActivity", "onPageStarted s == " + s);
                // Hides an earlier error panel but leaves hasError as it is, so after an error
                // only the refresh button brings back normal display.
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPageLoaded(String s) {
                TwsLog.info("Activity:FeedbackActivity", "onPageFinished isError = " + hasError + " , s == " + s);
                // Skipped once an error has been reported, so a finish event that arrives after
                // the error leaves the error panel in place.
                if (!hasError) {
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String s) {
                TwsLog.info("Activity:FeedbackActivity", "onReceiverdError isError = " + hasError + " , s == " + s);
                // Set before showErrorText so that a later onPageLoaded for the same load keeps
                // the error panel showing.
                hasError = true;
                showErrorText();
            }

            @Override
            public void onClose() {
            }

            @Override
            public boolean handleScheme(String s) {
                TwsLog.info("Activity:FeedbackActivity", "shouldHandleUrl s == " + s);
                return false;
            }

            @Override
            public void onStart() {
            }
        });
        // The refresh button applies the same cache mode again before reloading.
        webView.getSettings().setCacheMode(2);
        webView.getSettings().setSupportZoom(false);
        if (getIntent() != null) {
            // The extra defaults to false when absent.
            isSportHeadphones = getIntent().getBooleanExtra("is_dpd2038_or_dpd2038b", false);
        }
        // Loads only after both the client and the callback are installed, so the first page's
        // start, finish and error events are all handled.
        loadFeedbackUrl();
        TwsLog.info("Activity:FeedbackActivity", "initView finish");
    }

    private boolean isNightMode() {
        TwsLog.info("Activity:FeedbackActivity", "isNightMode");
        // A missing setting counts as 0; only a stored value of exactly 1 means night mode.
        return Settings.System.getInt(getContentResolver(), "vivo_nightmode_used", 0) == 1;
    }

    private void loadFeedbackUrl() {
        TwsLog.info("Activity:FeedbackActivity", "loadFeedbackUrl");
        // Two independent choices give four addresses: the night flag adds a skin parameter, and
        // the intent flag switches the app code.
        if (isNightMode()) {
            if (isSportHeadphones) {
                webView.loadUrl("https://faq.example/faqstatic/index.html?appCode=sportheadphones&skin=night");
            } else {
                webView.loadUrl("https://faq.example/faqstatic/index.html?appCode=tws&skin=night");
            }
        } else if (isSportHeadphones) {
            webView.loadUrl("https://faq.example/faqstatic/index.html?appCode=sportheadphones");
        } else {
            webView.loadUrl("https://faq.example/faqstatic/index.html?appCode=tws");
        }
    }

    public static void checkV5Loader(Context context) {
        // A non-zero error code triggers re-initialisation, and the code is read again afterwards
        // for the log.
        if (V5Loader.getErrorCode() != 0) {
            V5LoaderHelper.initV5(context, true);
        }
        TwsLog.info("Activity:FeedbackActivity", "V5Loader.getErrorCode() == " + V5Loader.getErrorCode());
    }

    private void showErrorText() {
        TwsLog.info("Activity:FeedbackActivity", "showErrorText");
        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.GONE);
        // Connected but failed: offer refresh and network settings. Not connected: offer only the
        // connect button. Each branch hides the other branch's buttons.
        if (NetworkUtils2.isConnected(this)) {
            errorText.setText(StringRes.vivo_feedback_tv_failed_text);
            errorImage.setBackgroundResource(DrawableRes.network_failed);
            connectNetworkButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
            // Listeners are set again on each error; setOnClickListener replaces the previous one,
            // so they do not pile up.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing hasError first lets the next onPageLoaded show the page again.
                    hasError = false;
                    webView.getSettings().setCacheMode(2);
                    loadFeedbackUrl();
                }
            });
            setNetworkButton.setVisibility(View.VISIBLE);
            setNetworkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Failures to start the activity, such as no activity handling this
                        // action, are logged instead of crashing.
                        startActivity(new Intent("android.settings.NETWORK_SETTINGS"));
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable("Activity:FeedbackActivity", "startActivity error", e);
                    }
                }
            });
        } else {
            errorText.setText(StringRes.vivo_feedback_tv_error_text);
            errorImage.setBackgroundResource(DrawableRes.network_error);
            connectNetworkButton.setVisibility(View.VISIBLE);
            connectNetworkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent("android.settings.NETWORK_SETTINGS"));
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable("Activity:FeedbackActivity", "startActivity error", e);
                    }
                }
            });
            refreshButton.setVisibility(View.GONE);
            setNetworkButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to the web view.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TwsLog.debug("Activity:FeedbackActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Engine preparation runs before setContentView, so it is done before the layout creates
        // the web view.
        checkV5Loader(this.getApplicationContext());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        hookWebView();
        forceRemoveWebViewLock();
        setContentView(LayoutRes.activity_feedback);
        hasError = false;
        initViews();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view as the activity is destroyed.
        webView.destroy();
        TwsLog.info("Activity:FeedbackActivity", "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TwsLog.info("Activity:FeedbackActivity", "onKeyDown");
        // Back first walks the page history; with no history left it finishes the activity and
        // returns false without passing the key to super. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TwsLog.info("Activity:FeedbackActivity", "onResume");
    }
}
