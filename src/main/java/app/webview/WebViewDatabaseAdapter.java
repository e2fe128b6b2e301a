/*
 * Exposes the platform WebViewDatabase through IWebViewDatabase, so callers can check for and
 * clear stored form data, HTTP auth credentials and saved username and password entries. A lazily
 * created singleton holds a static database reference, and each method delegates to it directly.
 */
package app.webview;

import android.content.Context;
import android.webkit.WebViewDatabase;

import com.vivo.v5.interfaces.IWebViewDatabase;

/**
 * IWebViewDatabase对应接口的Adapter类，主要用来清除和判断相关的数据
 * 使用系统的WebViewDatabase
 */
public final class WebViewDatabaseAdapter implements IWebViewDatabase {

    /**
     * Set by the constructor from the first context passed to getInstance; every method reads it
     * without a null check.
     */
    private static WebViewDatabase database = null;
    private static WebViewDatabaseAdapter instance = null;

    /**
     * 构造方法，获取context对应的数据库
     */
    private WebViewDatabaseAdapter(Context context) {
        database = WebViewDatabase.getInstance(context);
    }

    /**
     * Creates the instance on the first call only; later calls return that instance and ignore
     * their context argument.
     */
    public static WebViewDatabaseAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewDatabaseAdapter(context);
        }
        return instance;
    }

    @Override
    public final void clearFormData() {
        database.clearFormData();
    }

    @Override
    public final void clearHttpAuthUsernamePassword() {
        database.clearHttpAuthUsernamePassword();
    }

    @Override
    public final void clearUsernamePassword() {
        database.clearUsernamePassword();
    }

    @Override
    public final boolean hasFormData() {
        return database.hasFormData();
    }

    @Override
    public final boolean hasHttpAuthUsernamePassword() {
        return database.hasHttpAuthUsernamePassword();
    }

    @Override
    public final boolean hasUsernamePassword() {
        return database.hasUsernamePassword();
    }
}
