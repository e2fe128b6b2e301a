/*
 * Decides whether the V5 web engine can be used and remembers the answer in a static flag that
 * WebViewFactory reads.
 */
package webview;

import android.content.Context;

import app.device.Reflector;

import com.vivo.v5.webkit.V5Loader;

public class V5LoaderHelper {
    private static Boolean v5Enabled = false;

    public static boolean isV5Enabled() {
        return v5Enabled;
    }

    public static void initV5(Context context, boolean check) {
        // Together with the next check, the probe runs only when check is true, context is
        // non-null and the engine isn't already enabled. Once the engine is enabled, later calls
        // do nothing.
        boolean needCheck = (check != v5Enabled);
        if (needCheck && null != context && !v5Enabled) {
            try {
                if (Reflector.SafeReflector.forName("com.vivo.v5.webkit.V5Loader")
                        .withMethod("checkServer").hasError()) {
                    v5Enabled = false;
                } else {
                    if (V5Loader.getErrorCode() == -1) {
                        V5Loader.loadV5(context.getApplicationContext());
                    }
                    v5Enabled = V5Loader.useV5();
                }
            } catch (Exception e) {
                // Any failure while probing or loading leaves the engine disabled.
                v5Enabled = false;
            }
        }
    }

}
