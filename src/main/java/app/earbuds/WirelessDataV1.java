/*
 * V1 data for wireless earphones with the same pair-state byte layout as TwsDataV1 but no peer
 * earbud, plus a key state byte.
 */
package app.earbuds;

import android.bluetooth.BluetoothDevice;

import app.util2.TwsLog;

public class WirelessDataV1 extends BaseEarbudsData {
    private int pairState;
    private byte[] extraData;

    public WirelessDataV1(BluetoothDevice device) {
        super(device);
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public void setPairState(int pairState) {
        this.pairState = pairState;
    }

    public int getPairState() {
        // Takes bits 3 and 4 of the stored byte, so 0x18 yields 3.
        int i = this.pairState >> 3 & 0x3;
        TwsLog.info("WirelessDataV1", "getPairState: " + i);
        return i;
    }

    public byte[] getExtraData() {
        return this.extraData;
    }

    public int getEarbudsCount() {
        // Takes the low three bits, so 0x18 gives 0.
        int i = this.pairState & 0x7;
        TwsLog.info("WirelessDataV1", "getBaseStateEarbudsCount: " + i);
        return i;
    }

    public BluetoothDevice getAnotherDevice() {
        // Always null, overriding the peer field kept by the base class.
        return null;
    }

    /** The sport earphone's key state byte. */
    private int keyState;

    public void setKeyState(int keyState) {
        this.keyState = keyState;
    }
}
