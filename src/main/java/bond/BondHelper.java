/*
 * Takes the device whose bonding just completed and the pair's description. It bonds the other
 * earbud only when the bonded device belongs to the pair and the pair holds a valid second
 * address.
 */
package bond;

import android.bluetooth.BluetoothDevice;

import com.android.vivo.tws.caltavo.bean.TwsCaltaVoDeviceBean;

import app.util2.TwsLog;

/**
 * A true-wireless pair is two Bluetooth devices: once the phone has bonded one earbud of the pair
 * the fast-pair pop-up shows, the other earbud is bonded as well.
 */
public final class BondHelper {
    private static final String TAG = "BondHelper";

    private BondHelper() {
    }

    public static void handleBonded(BluetoothDevice bonded, TwsCaltaVoDeviceBean bean) {
        if (bonded == null || bean == null || !bean.isOneOfDevice(bonded) || !bean.isValidAnotherAddress()) {
            return;
        }
        BluetoothDevice peer = bean.getAnotherDevice(bonded);
        // Only a peer with no bond at all is bonded, so a repeat call while the peer is already
        // bonding or bonded does nothing.
        if (peer != null && peer.getBondState() == BluetoothDevice.BOND_NONE) {
            TwsLog.info(TAG, "handleBonded: bonding the other earbud");
            peer.createBond();
        }
    }
}
