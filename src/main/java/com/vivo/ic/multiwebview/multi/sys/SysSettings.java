/*
 * Adapts WebSettings2 calls onto an Android WebSettings. Every setter does nothing when the
 * wrapped settings are null, and getUserAgentString then returns an empty string. The two enum
 * setters translate ic.webkit values to the Android values of the same name and treat a null
 * argument as NORMAL.
 */
package com.vivo.ic.multiwebview.multi.sys;

import android.os.Build;
import android.webkit.WebSettings;

import com.vivo.ic.webkit.WebSettings2;

public class SysSettings extends WebSettings2 {

    /**
     * May be null; each method checks it before use.
     */
    WebSettings webSettings;

    /**
     * Stores the argument as is; null is accepted and turns every later call into a no-op.
     */
    public SysSettings(WebSettings webSettings){
        this.webSettings = webSettings;
    }

    @Override
    public void setSupportZoom(boolean support) {
        if (webSettings != null) {
            webSettings.setSupportZoom(support);
        }
    }

    @Override
    public void setAllowFileAccess(boolean flag) {
        if(webSettings != null){
            webSettings.setAllowFileAccess(flag);
        }
    }

    @Override
    public void setBuiltInZoomControls(boolean flag) {
        if(webSettings != null){
            webSettings.setBuiltInZoomControls(flag);
        }
    }

    @Override
    public void setCacheMode(int cacheMode) {
        if(webSettings != null){
            webSettings.setCacheMode(cacheMode);
        }
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        if(webSettings != null){
            webSettings.setDatabaseEnabled(flag);
        }
    }

    @Override
    public void setDomStorageEnabled(boolean enabled) {
        if(webSettings != null){
            webSettings.setDomStorageEnabled(enabled);
        }
    }

    @Override
    public void setGeolocationEnabled(boolean enabled) {
        if(webSettings != null){
            webSettings.setGeolocationEnabled(enabled);
        }
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        if(webSettings != null){
            webSettings.setJavaScriptEnabled(flag);
        }
    }

    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        if(webSettings != null ){
            // A null argument is mapped to NORMAL, so setLayoutAlgorithm(null) actively sets
            // NORMAL rather than leaving the setting as it was.
            if(l == null){
                l = LayoutAlgorithm.NORMAL;
            }
            switch(l){
                case SINGLE_COLUMN:
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    break;
                case NORMAL:
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    break;
                case NARROW_COLUMNS:
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    break;
                case TEXT_AUTOSIZING:
                    // TEXT_AUTOSIZING is available from KITKAT on; below that the call leaves the
                    // layout algorithm unchanged.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                    }
                    break;
            }
        }
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        if(webSettings != null){
            webSettings.setLoadWithOverviewMode(overview);
        }
    }

    @Override
    public void setSavePassword(boolean save) {
        if(webSettings != null){
            webSettings.setSavePassword(save);
        }
    }

    @Override
    public void setTextSize(TextSize t) {
        if(webSettings != null){
            // Null becomes NORMAL, as in setLayoutAlgorithm; each of the five sizes then maps to
            // the Android constant of the same name.
            if (t == null){
                t = TextSize.NORMAL;
            }
            switch (t){
                case LARGER:
                    webSettings.setTextSize(WebSettings.TextSize.LARGER);
                    break;
                case NORMAL:
                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                    break;
                case LARGEST:
                    webSettings.setTextSize(WebSettings.TextSize.LARGEST);
                    break;
                case SMALLER:
                    webSettings.setTextSize(WebSettings.TextSize.SMALLER);
                    break;
                case SMALLEST:
                    webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
                    break;
            }
        }
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        if(webSettings != null){
            webSettings.setUseWideViewPort(use);
        }
    }

    @Override
    public String getUserAgentString() {
        if(webSettings != null){
            return webSettings.getUserAgentString();
        }
        // Returns an empty string, not null, when there are no wrapped settings.
        return "";
    }

    @Override
    public void setUserAgentString(String ua) {
        if(webSettings != null){
            webSettings.setUserAgentString(ua);
        }
    }
}
