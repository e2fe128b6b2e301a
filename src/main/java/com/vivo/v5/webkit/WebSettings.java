/*
 * Thin facade over the core's IWebSettings. Each setter hands its value straight on and nothing is
 * stored here, so any number of these wrappers act on the same core settings. The two enums are
 * translated on the way in: a LayoutAlgorithm is passed as its constant name, and a TextSize as
 * its percent value through setTextZoom.
 */
package com.vivo.v5.webkit;

import com.vivo.v5.interfaces.IWebSettings;

/**
 * Settings of a V5 WebView, each handed on to the core's settings.
 */
public class WebSettings {
    public enum LayoutAlgorithm {
        NORMAL,
        SINGLE_COLUMN,
        NARROW_COLUMNS,
        TEXT_AUTOSIZING
    }

    /**
     * Text scale in percent.
     */
    public enum TextSize {
        SMALLEST(50),
        SMALLER(75),
        NORMAL(100),
        LARGER(150),
        LARGEST(200);

        /**
         * Percent handed to the core's setTextZoom, from 50 to 200.
         */
        final int value;

        TextSize(int size) {
            value = size;
        }
    }

    private final IWebSettings settings;

    /**
     * Package-private: instances come from WebView.getSettings, which builds a new wrapper on each
     * call.
     */
    WebSettings(IWebSettings settings) {
        this.settings = settings;
    }

    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    public void setAllowFileAccess(boolean allow) {
        settings.setAllowFileAccess(allow);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    public void setCacheMode(int mode) {
        settings.setCacheMode(mode);
    }

    public void setDatabaseEnabled(boolean flag) {
        settings.setDatabaseEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    public void setGeolocationEnabled(boolean flag) {
        settings.setGeolocationEnabled(flag);
    }

    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        // Passes the constant's name, for example "TEXT_AUTOSIZING", and not its ordinal; a null
        // algorithm throws NullPointerException here.
        settings.setLayoutAlgorithm(algorithm.name());
    }

    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    public void setSavePassword(boolean save) {
        settings.setSavePassword(save);
    }

    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    public void setTextSize(TextSize size) {
        // Example: LARGER reaches the core as setTextZoom(150). A null size throws
        // NullPointerException.
        settings.setTextZoom(size.value);
    }

    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    public void setUserAgentString(String ua) {
        settings.setUserAgentString(ua);
    }
}
