/*
 * V1 data for true-wireless earbuds that looks up the peer earbud on construction and keeps it in
 * anotherDevice. One stored pair-state byte feeds two getters: the low three bits give the earbud
 * count, and bits 3 and 4 give the pair state.
 */
package app.earbuds;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import app.util2.TwsLog;
import app.util3.TwsDeviceUtil;
import caltavo.animation.TwsCaltaVoUtils;

public class TwsDataV1 extends BaseEarbudsData {
    private int pairState;
    private byte[] extraData;

    public TwsDataV1(BluetoothDevice device) {
        super(device);
        this.initAnotherDevice();
    }

    private void initAnotherDevice() {
        try {
            BluetoothDevice device = getDevice();
            if (device == null) {
                TwsLog.error("TwsDataV1", "initAnotherDevice device == null !");
                return;
            }

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                TwsLog.error("TwsDataV1", "initAnotherDevice adapter == null !");
                return;
            }

            // Stays empty when the device is neither TWS-plus nor TWS, which ends the lookup below
            // with anotherDevice left null.
            String peerAddress = "";
            TwsLog.infoFormat("TwsDataV1", "initAnotherDevice isTwsPlusDevice: %b, isTwsDevice: %b",
                    !TextUtils.isEmpty(TwsCaltaVoUtils.getTwsPlusPeerAddress(device)), TwsDeviceUtil.isTwsDevice(device));
            // A TWS-plus peer address wins; the plain TWS peer is only consulted when there is
            // none.
            if (!TextUtils.isEmpty(TwsCaltaVoUtils.getTwsPlusPeerAddress(device))) {
                peerAddress = TwsCaltaVoUtils.getTwsPlusPeerAddress(device);
            } else if (TwsDeviceUtil.isTwsDevice(device)) {
                peerAddress = TwsCaltaVoUtils.getTwsPeerAddress(device);
            }

            if (TextUtils.isEmpty(peerAddress)) {
                TwsLog.error("TwsDataV1", "initAnotherDevice peerAddress is invalid !");
                return;
            }

            anotherDevice = adapter.getRemoteDevice(peerAddress);
            TwsLog.infoFormat("TwsDataV1", "initAnotherDevice mAnotherDevice: %s", anotherDevice);
        } catch (Exception e) {
            // Any failure, such as getRemoteDevice rejecting a malformed address, is logged and
            // leaves anotherDevice null instead of failing the constructor.
            TwsLog.errorWithThrowable("TwsDataV1", "initAnotherDevice: ", e);
        }
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public void setPairState(int pairState) {
        this.pairState = pairState;
    }

    public int getPairState() {
        // The shift runs before the mask: 0x1D (binary 11101) shifted right by 3 is 11, and
        // masking with 0x3 gives 3.
        int result = this.pairState >> 3 & 0x3;
        TwsLog.debugFormat("TwsDataV1", "getPairState: %d", result);
        return result;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public int getEarbudsCount() {
        // For the same 0x1D, the low three bits 101 give an earbud count of 5.
        int result = this.pairState & 0x7;
        TwsLog.debugFormat("TwsDataV1", "getBaseStateEarbudsCount: %d", result);
        return result;
    }
}
