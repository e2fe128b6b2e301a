/*
 * Implementations get the scanning device and the whole scan record, and return the decoded state
 * as an EarbudsDataInfo.
 */
package caltavo.parser;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

import app.earbuds.EarbudsDataInfo;

/**
 * Reads the earbuds' state out of one BLE advertisement; startOffset is the index of the length
 * byte of the matched advertising structure in the record's bytes.
 */
public interface BleDataParser {
    EarbudsDataInfo parse(int startOffset, BluetoothDevice device, ScanRecord scanRecord);
}
