/*
 * Abstract settings surface that a WebViewInterface hands out through getSettings; an
 * engine-specific subclass implements the setters and the user agent getter. Nested enums supply
 * the option values, and TextSize and ZoomDensity carry a package-visible int for each constant.
 */
package com.vivo.ic.webkit;

public abstract class WebSettings2
{
    public abstract String getUserAgentString();
    
    public abstract void setJavaScriptEnabled(final boolean p0);
    
    public abstract void setDomStorageEnabled(final boolean p0);
    
    public abstract void setCacheMode(final int p0);
    
    public abstract void setDatabaseEnabled(final boolean p0);
    
    public abstract void setBuiltInZoomControls(final boolean p0);
    
    public abstract void setUseWideViewPort(final boolean p0);
    
    public abstract void setSupportZoom(final boolean p0);
    
    /**
     * Takes this class's own LayoutAlgorithm rather than an engine's enum, so callers need no
     * engine-specific type.
     */
    public abstract void setLayoutAlgorithm(final LayoutAlgorithm p0);
    
    public abstract void setAllowFileAccess(final boolean p0);
    
    public abstract void setSavePassword(final boolean p0);
    
    public abstract void setTextSize(final TextSize p0);
    
    public abstract void setLoadWithOverviewMode(final boolean p0);
    
    public abstract void setUserAgentString(final String p0);
    
    public abstract void setGeolocationEnabled(final boolean p0);
    
    public enum LayoutAlgorithm
    {
        NORMAL, 
        /**
         * Only SINGLE_COLUMN and NARROW_COLUMNS are marked deprecated; NORMAL and TEXT_AUTOSIZING
         * are not.
         */
        @Deprecated
        SINGLE_COLUMN, 
        @Deprecated
        NARROW_COLUMNS, 
        TEXT_AUTOSIZING;
    }
    
    public enum TextSize
    {
        SMALLEST(50), 
        SMALLER(75), 
        NORMAL(100), 
        LARGER(150), 
        LARGEST(200);
        
        /**
         * Package-private, so only code in this package reads it; the values rise from SMALLEST at
         * 50 through NORMAL at 100 to LARGEST at 200.
         */
        int value;
        
        private TextSize(final int value) {
            this.value = value;
        }
    }
    
    public enum ZoomDensity
    {
        FAR(150), 
        MEDIUM(100), 
        CLOSE(75);
        
        /**
         * The values run the opposite way to the declaration order: FAR holds the largest, 150,
         * and CLOSE the smallest, 75.
         */
        int value;
        
        private ZoomDensity(final int value) {
            this.value = value;
        }
    }
    
    public enum RenderPriority
    {
        NORMAL, 
        HIGH, 
        LOW;
    }
    
    public enum PluginState
    {
        ON, 
        ON_DEMAND, 
        OFF;
    }
}
