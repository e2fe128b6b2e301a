/*
 * Opens the touch operation screen in this app's own package when the touch_operation preference
 * is clicked. It passes the device, the current touch operation value, a fast-learning flag taken
 * from the config and, when present, the config's list of touch entries.
 */
package app.earbuds.helper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import app.util2.TwsLog;

import com.vivo.tws.bean.TwsConfig;

import java.util.ArrayList;

public class TouchOperationHelper {
    private Context context;
    public TouchOperationHelper(Context context) {
        this.context = context;
    }

    /**
     * True only when the config and its feature exist and ralleLix is positive; a null config
     * counts as no fast learning.
     */
    private boolean hasRalleLix(TwsConfig.TwsConfigBean twsConfigBean) {
        if (twsConfigBean != null && twsConfigBean.getFeature() != null) {
            if (twsConfigBean.getFeature().getRalleLix() > 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * A null device returns false before the key is checked; for the matching key the method
     * returns true even when the start fails, and the failure is only logged.
     */
    public boolean onPreferenceClick(Preference preference, BluetoothDevice mBluetoothDevice, int mTouchOperation, TwsConfig.TwsConfigBean twsConfigBean) {
        if (mBluetoothDevice == null) {
            TwsLog.debug("TouchOptionHelper", "onPreferenceClick ==> error: mBluetoothDevice is null");
            return false;
        }
        if ("touch_operation".equals(preference.getKey())) {
            Intent intent = new Intent("com.vivo.tws.TOUCH_OPERATION");
            intent.setPackage(context.getPackageName());
            // A config whose feature has ralleLix 2 sends true; a value of 0, a missing feature or
            // a null config sends false.
            intent.putExtra("is_should_show_fast_learning", hasRalleLix(twsConfigBean));
            intent.putExtra("device", mBluetoothDevice);
            intent.putExtra("touchOperation", mTouchOperation);
            try{
                // Each level of the config is null-checked, so a partial config only leaves out
                // the config extra; a touch list that is not an ArrayList throws on the cast and
                // is caught, and then the screen is not started.
                if(twsConfigBean != null && twsConfigBean.getBitmapOnlineData() != null && twsConfigBean.getBitmapOnlineData().getTouch() !=null){
                    intent.putStringArrayListExtra("config", (ArrayList) twsConfigBean.getBitmapOnlineData().getTouch());
                }
                TwsLog.info("TouchOptionHelper", "go to touch operation.");
                context.startActivity(intent);
            }catch(Exception e){
                TwsLog.errorWithThrowable("TouchOptionHelper", "start activity failed", e);
            }

            return true;
        }
        return false;
    }
}
