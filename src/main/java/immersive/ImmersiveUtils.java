/*
 * Static helpers that adjust an activity window's status bar: they choose light or dark status bar
 * icons, read that setting, and lay a custom view over the status bar. Each method returns without
 * effect on a null activity. API-level checks pick the window flags available on each Android
 * version.
 */
package immersive;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersiveUtils {
    /**
     * 设置状态栏深色浅色切换
     *
     * @param activity target activity
     * @param isLight  true clears the light status bar flag
     */
    public static void setLightStatusBar(Activity activity, boolean isLight) {
        if (activity == null) {
            return;
        }

        // The light status bar flag exists from API 23, so on older versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            // Clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives light status bar icons and setting it
            // gives dark ones, while the other visibility flags are kept.
            if (isLight) {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * @param activity
     * @param statusBarView view added on top of the decor view
     */
    public static void addStatusBarView(Activity activity, View statusBarView) {
        if (activity == null || statusBarView == null) {
            return;
        }

        // Below API 19 no view is added at all.
        if (!isImmersiveSupported()) {
            return;
        }

        Window win = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //取消透明状态栏
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //让内容布局延伸到状态栏下方
            int flags = win.getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            win.getDecorView().setSystemUiVisibility(flags);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            win.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // API 19 and 20 lack setStatusBarColor, so the translucent status flag is used
            // instead.
            WindowManager.LayoutParams params = win.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            win.setAttributes(params);
        }

        ViewGroup decorView = (ViewGroup) win.getDecorView();
        // Added as the last child of the decor view, the bar draws above the activity content at
        // full width and as tall as it measures.
        decorView.addView(statusBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 判断系统是否支持沉浸式
     */
    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * is status bar in light mode
     *
     * @param activity
     * @return true if the light status bar flag is not set
     */
    public static boolean isLightStatusBar(Activity activity) {
        if (activity == null) {
            return false;
        }

        // Below API 23 the flag cannot be set, so the result there is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 8192) {
                return true;
            }
        }
        return false;
    }

}
