/*
 * Static view helpers: scroll-direction checks that route ListView through ListViewCompat,
 * dp-to-pixel conversion, and screen size lookups that fall back to fixed dp sizes when the
 * display reports nothing.
 */
package app.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.core.widget.ListViewCompat;

public class ViewScrollUtils {

    public static boolean canScrollUp(View view) {
        if (view instanceof ListView) {
            // A negative direction checks toward the top or left, and a positive one toward the
            // bottom or right.
            return ListViewCompat.canScrollList((ListView) view, -1);
        }
        return view.canScrollVertically(-1);
    }

    public static boolean canScrollRight(View view) {
        if (view instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) view, 1);
        }
        return view.canScrollHorizontally(1);
    }

    public static boolean canScrollLeft(View view) {
        if (view instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) view, -1);
        }
        return view.canScrollHorizontally(-1);
    }

    public static boolean canScrollDown(View view) {
        if (view instanceof ListView) {
            return ListViewCompat.canScrollList((ListView) view, 1);
        }
        return view.canScrollVertically(1);
    }

    public static int dpToPx(Context context, int dpValue) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest value for non-negative input: 10 dp at
        // density 2.625 is 26.25 + 0.5 = 26.75, which casts to 26.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        // Zero means there was no WindowManager or no metrics; the fallback is 2400 dp in pixels,
        // for example 7200 at density 3.
        if (metrics.heightPixels == 0) {
            metrics.heightPixels = dpToPx(context, 2400);
        }
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        // Same fallback rule, using 1080 dp.
        if (metrics.widthPixels == 0) {
            metrics.widthPixels = dpToPx(context, 1080);
        }
        return metrics.widthPixels;
    }

}
