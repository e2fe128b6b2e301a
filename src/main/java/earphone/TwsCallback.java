/*
 * Static checks that allow ending the link for any non-null device, whichever audio profile (HFP
 * or A2DP) was lost. A null device is refused.
 */
package earphone;

import android.bluetooth.BluetoothDevice;

/**
 * Whether losing an audio profile may end the GAIA link of an earbud. The caller has already
 * checked that the other audio profile is down and no upgrade runs; nothing else holds the link.
 */
public final class TwsCallback {
    private TwsCallback() {
    }

    public static boolean allowDisconnectByHfp(BluetoothDevice device) {
        return device != null;
    }

    public static boolean allowDisconnectByA2dp(BluetoothDevice device) {
        return device != null;
    }
}
