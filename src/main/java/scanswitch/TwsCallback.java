/*
 * The constructor only logs the scan service version that SdkInfo reports for the context. The
 * listener is neither stored nor registered, so nothing in this class calls it.
 */
package scanswitch;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.ISwitchListener;
import com.vivo.aiengine.find.device.sdk.SdkInfo;

import app.util2.TwsLog;

/**
 * Watches the AI engine's scan-service switch for TwsBleScanManager. The switch lives in the
 * engine: with no engine scan service on the phone (version 0) it never changes, and nothing is
 * reported.
 */
public class TwsCallback {
    private static final String TAG = "TwsCallback";

    public TwsCallback(ISwitchListener listener, Context context) {
        TwsLog.info(TAG, "scan service version = " + SdkInfo.getScanServiceVersion(context));
    }
}
