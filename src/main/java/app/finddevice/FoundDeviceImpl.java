/*
 * Keeps the current scan-result listener and passes every change to ScanResultStub, which swaps
 * the old listener for the new one.
 */
package app.finddevice;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;

import device.scan2.ScanResultStub;
import app.util2.TwsLog;

public class FoundDeviceImpl extends FoundDeviceApi {

    public FoundDeviceApi.ScanResultListener resultListener;

    public FoundDeviceImpl(Context context) {
    }


    @Override
    public void setResultListener(ScanResultListener scanResultListener) {
        TwsLog.debug("FoundDeviceImpl", "setResultListener = " + scanResultListener);
        ScanResultListener oldListener = this.resultListener;
        // Setting the same listener again does nothing; any other value, null included, goes to
        // replaceListener together with the previous one.
        if (oldListener != scanResultListener) {
            ScanResultStub.replaceListener(oldListener, scanResultListener);
            resultListener = scanResultListener;
        }
    }
}
