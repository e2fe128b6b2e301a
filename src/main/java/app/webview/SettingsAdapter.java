/*
 * Forwards each IWebSettings call one to one to the wrapped android.webkit.WebSettings, so a
 * change takes effect on the web view that owns those settings. Nothing is cached here, and the
 * user agent is read back from the platform on every call.
 */
package app.webview;

import android.webkit.WebSettings;

import com.vivo.v5.interfaces.IWebSettings;

/**
 * The system web view's settings, as the core's IWebSettings.
 */
final class SettingsAdapter implements IWebSettings {
    /**
     * Must not be null, because every method uses it without a check.
     */
    private final WebSettings settings;

    SettingsAdapter(WebSettings settings) {
        this.settings = settings;
    }

    @Override
    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    @Override
    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    @Override
    public void setCacheMode(int mode) {
        // The int is passed through unchanged, so callers use the platform's WebSettings
        // cache-mode values.
        settings.setCacheMode(mode);
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        settings.setDatabaseEnabled(flag);
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        settings.setGeolocationEnabled(flag);
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    @Override
    public void setLayoutAlgorithm(String algorithm) {
        // The string must be the exact name of a WebSettings.LayoutAlgorithm constant, such as
        // NORMAL. Enum.valueOf throws IllegalArgumentException for any other name and
        // NullPointerException for null.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(algorithm));
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setSavePassword(boolean save) {
        settings.setSavePassword(save);
    }

    @Override
    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    @Override
    public void setTextZoom(int textZoom) {
        settings.setTextZoom(textZoom);
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    @Override
    public void setUserAgentString(String ua) {
        settings.setUserAgentString(ua);
    }
}
