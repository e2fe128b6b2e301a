/*
 * Holds one BleDataParser and forwards parse calls to it. setParser must come first, because parse
 * uses the field without a null check.
 */
package caltavo.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import app.earbuds.EarbudsDataInfo;
import caltavo.parser.BleDataParser;

public class ParserDelegate {
    private BleDataParser parser;

    public EarbudsDataInfo parse(int startOffset, BluetoothDevice device, ScanRecord scanRecord) {
        return parser.parse(startOffset, device, scanRecord);
    }

    public void setParser(BleDataParser parser) {
        this.parser = parser;
    }
}
