/*
 * Base class for the earbud settings controllers. It keeps the context, settings, status and
 * Bluetooth device passed at construction, and takes a title from the device name. Subclasses read
 * these protected fields directly. It reports itself unavailable unless a subclass overrides
 * isAvailable. fetchEarInfo fills mEarInfo asynchronously from an earbud information query.
 */
package ear.preference;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.util2.TwsLog;
import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.SimpleEarInfo;
import vipc.RequestSender;
import request.ResponseCallback;

public abstract class TwsPreferenceController extends BasePreferenceController {
    protected EarbudStatus earStatus;
    protected EarbudSettings settings;
    protected BluetoothDevice mBluetoothDevice;
    protected String mTwsTitle;
    protected Context context;
    protected SimpleEarInfo mEarInfo;

    public TwsPreferenceController(Context context,EarbudSettings settings,EarbudStatus status,BluetoothDevice mBluetoothDevice) {
        super(context);
        this.context = context;
        this.settings = settings;
        this.earStatus = status;

        this.mBluetoothDevice = mBluetoothDevice;
        // With a null device, mTwsTitle stays null.
        if (mBluetoothDevice != null) {
            this.mTwsTitle = mBluetoothDevice.getName();
        }
    }

    @Override
    public boolean isAvailable() {
        // Default: every controller that doesn't override this is hidden; the log line records
        // which key asked.
        TwsLog.debug("TwsPreferenceController", getKey() + "," + "modelByDevice: -1");
        return false;
    }

    public void fetchEarInfo() {
        if (this.mBluetoothDevice == null) {
            TwsLog.debug("TwsPreferenceController", "getSimpleEarInfo, mBluetoothDevice is null");
            return;
        }
        // The query returns at once, and mEarInfo keeps its old value, null at first, until the
        // response arrives and parses.
        RequestSender.send(RequestSender.createQuery("get_earbud_information", this.mBluetoothDevice.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    // If the response is not valid JSON, the error is logged and mEarInfo keeps
                    // its earlier value.
                    TwsPreferenceController.this.mEarInfo = new Gson().fromJson(result, SimpleEarInfo.class);
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("TwsPreferenceController", "getSimpleEarInfo, parse SimpleEarInfo failed", e);
                }
            }
        });
    }
}
