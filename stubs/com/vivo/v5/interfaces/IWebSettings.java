package com.vivo.v5.interfaces;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * a web view's settings; setLayoutAlgorithm takes a WebSettings.LayoutAlgorithm name.
 */
public interface IWebSettings {
    String getUserAgentString();

    void setAllowFileAccess(boolean allow);

    void setBuiltInZoomControls(boolean enabled);

    void setCacheMode(int mode);

    void setDatabaseEnabled(boolean flag);

    void setDomStorageEnabled(boolean flag);

    void setGeolocationEnabled(boolean flag);

    void setJavaScriptEnabled(boolean flag);

    void setLayoutAlgorithm(String algorithm);

    void setLoadWithOverviewMode(boolean overview);

    void setSavePassword(boolean save);

    void setSupportZoom(boolean support);

    void setTextZoom(int textZoom);

    void setUseWideViewPort(boolean use);

    void setUserAgentString(String ua);
}
