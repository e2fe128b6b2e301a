/*
 * Handles the custom-sound preference click for the Bluetooth device fixed at construction. The
 * click first asks the package manager whether any activity answers the system panel action. If
 * one does, the earphone effect is switched to its temporary-close state through a client keyed by
 * the device address, and then the panel starts.
 */
package app.earbuds.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import app.EarphoneVipcClient;
import app.util2.TwsLog;

import com.vivo.tws.settings.earcustom.view.RenviLiaActivity;

/**
 * 个性化音效帮助类
 *
 */

public class EarCustomSoundHelper {

    /**
     * Opens the system ear-audio panel when one exists, otherwise the app's own RenviLiaActivity.
     */
    private static final String TAG = "EarCustomSoundHelper";
    private final Context context;
    private final BluetoothDevice device;
    private EarphoneVipcClient session;

    public EarCustomSoundHelper(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    /**
     * resolveActivity returns null when nothing matches, so this is true only if some installed
     * activity can handle the intent.
     */
    private boolean isActivityResolvable(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public boolean onPreferenceClick(Preference preference) {
        TwsLog.debug(TAG, "click the ear_custom_sound preference");
        Intent systemIntent = new Intent("bbk.media.action.DISPLAY_HUMAN_EAR_AUDIO_PANEL");
        systemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isActivityResolvable(context, systemIntent)) {
            //暂停设置面板音效，打开自定义界面
            TwsLog.debug(TAG, "to system custom activity, close earphone effect: " + systemIntent);
            // Created on the first system-panel click and reused for later clicks on this helper.
            if (session == null) {
                session = new EarphoneVipcClient(device.getAddress());
            }
            session.setTmpClose();
            context.startActivity(systemIntent);
        } else {
            TwsLog.debug(TAG, "to tws custom ear effect activity: ");
            Intent intent = new Intent(context, RenviLiaActivity.class);
            intent.putExtra("key_device", device);
            context.startActivity(intent);
        }
        // Both branches end here, so the caller gets false whichever screen was opened.
        return false;
    }
}
