/*
 * V0 advertisement data that takes the peer earbud as an address string and keeps pair state and
 * earbud count as plain values, unlike the V1 types, which unpack both from one byte.
 */
package app.earbuds;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.util2.TwsLog;

public class DataV0 extends BaseEarbudsData {
    private int pairState;
    /**
     * Starts at -1, so getEarbudsCount reports -1 until setEarbudsCount2 runs.
     */
    private int earbudsCount2 = -1;

    public int getEarbudsCount() {
        return earbudsCount2;
    }

    public DataV0(BluetoothDevice device) {
        super(device);
    }

    public void setAnotherAddress(String anotherAddress) {
        try {
            // An invalid address makes getRemoteDevice throw, and a missing adapter fails here
            // too; either way the error is logged and anotherDevice keeps its old value.
            anotherDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(anotherAddress);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("DataV0", "setAnotherAddress: ", e);
        }
    }

    public void setEarbudsCount2(int earbudsCount) {
        this.earbudsCount2 = earbudsCount;
    }

    public void setPairState(int pairState) {
        this.pairState = pairState;
    }

    public int getPairState() {
        return this.pairState;
    }

    /** Bytes of the V0 advertisement that only this format carries. */
    private int deviceNameFlag, extendedInfo;

    public void setDeviceNameFlag(int deviceNameFlag) {
        this.deviceNameFlag = deviceNameFlag;
    }

    public void setExtendedInfo(int extendedInfo) {
        this.extendedInfo = extendedInfo;
    }
}
