/*
 * Read-only view of one parsed earbuds advertisement; BaseEarbudsData implements most getters, and
 * its subclasses supply earbud count, pair state and, where present, extra data and the peer
 * device.
 */
package app.earbuds;

import android.bluetooth.BluetoothDevice;

public interface EarbudsDataInfo {
    BluetoothDevice getDevice();

    int getProtocolVersion();

    byte[] getRawData();

    int getCaseState();

    int getSensorState();

    int getRightState();

    int getFlags();

    int getEarbudsCount();

    int getPairState();

    byte[] getExtraData();

    int getConnectState();

    int getFirmwareVersion();

    int getBudState();

    BluetoothDevice getAnotherDevice();
}
