/*
 * Switches an activity's window so the page draws under a transparent status bar when it asks to
 * fill the screen. It keeps no state, and each call builds on the window's current flags.
 */
package com.vivo.ic.multiwebview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import immersive.ImmersiveUtils;

/**
 * What the app does for a page's bridge calls that change the window around the web view.
 */
public class TwsCallback {
    /**
     * A page's webViewFull call: the page is laid out under a transparent status bar, whose icons
     * are light when lightStatusBar is true; a given bar view is laid over the page's top.
     */
    public static void applyWebViewFull(Activity activity, boolean lightStatusBar, View statusBarView) {
        // Needs API 21 for setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; on older
        // systems, or with no activity, nothing changes.
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // The flags are ORed onto the existing ones, so flags set earlier are kept; LAYOUT_STABLE
        // keeps the content insets steady while the bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        ImmersiveUtils.setLightStatusBar(activity, lightStatusBar);
        ImmersiveUtils.addStatusBarView(activity, statusBarView);
    }
}
