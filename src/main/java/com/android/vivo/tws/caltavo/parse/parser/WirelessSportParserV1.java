/*
 * Follows the same steps as the TWS parser with a shorter layout. It fills a WirelessDataV1 from
 * the raw bytes at a start index, then adds an account block from the manufacturer data under id
 * 2103 when that data's first byte is 0x09. Reads are not bounds-checked. Any exception is logged
 * and reported with this parser's own result code, and the object built so far, or null, is
 * returned.
 */
package com.android.vivo.tws.caltavo.parse.parser;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

import androidx.annotation.Keep;

import app.earbuds.EarbudsDataInfo;
import app.earbuds.WirelessDataV1;

import caltavo.animation.TwsCaltaVoUtils;

import caltavo.scan.CaltaVoReporter;

import caltavo.parser.BleDataParser;

import app.util2.TwsLog;

@Keep
public class WirelessSportParserV1 implements BleDataParser {

    private static final String TAG = "WirelessSportParserV1";

    @Override
    public EarbudsDataInfo parse(int startIndex, BluetoothDevice device, ScanRecord scanRecord) {
        WirelessDataV1 earbudsDataInfo = null;
        try {
            byte[] broadcastData = scanRecord.getBytes();
            if (startIndex >= 0 && broadcastData != null) {
                earbudsDataInfo = new WirelessDataV1(device);
                earbudsDataInfo.setLength(broadcastData[startIndex]);
                earbudsDataInfo.setManufactureType(broadcastData[startIndex + 1]);
                earbudsDataInfo.setFirmwareVersion((broadcastData[startIndex + 2] & 0xFF) + ((broadcastData[startIndex + 3] & 0xFF) << 8));
                earbudsDataInfo.setPowerState(broadcastData[startIndex + 4]);
                earbudsDataInfo.setBatteryLevel(broadcastData[startIndex + 5]);
                // Bytes 6 to 11 are skipped; key state, case state and protocol version follow at
                // 12 to 14.
                earbudsDataInfo.setKeyState(broadcastData[startIndex + 12]);
                earbudsDataInfo.setCaseState(broadcastData[startIndex + 13]);
                earbudsDataInfo.setProtocolVersion(broadcastData[startIndex + 14]);
                byte[] rawData = new byte[4];
                // The trailing four bytes, startIndex + 15 to + 18, are copied into their own
                // array.
                System.arraycopy(broadcastData, startIndex + 15, rawData, 0, 4);
                earbudsDataInfo.setRawData(rawData);

                byte[] data = scanRecord.getManufacturerSpecificData(2103);
                TwsLog.infoFormat(TAG, "parse manufacturerSpecificData: %s", TwsCaltaVoUtils.bytesToHex(data));
                if (data != null && data[0] == 0x09) {
                    byte accountNum = data[1];
                    TwsLog.infoFormat(TAG, "parse manufacturerSpecificData bloom data accountNum: %d", (int) accountNum);
                    if (accountNum > 0) {
                        // Uses the same sizing as the TWS parser: 10 accounts give 60 / 5 + 3 =
                        // 15, and size + 1 = 16 bytes are copied from data[1], count byte
                        // included.
                        int size = accountNum * 6 / 5 + 3;
                        TwsLog.debugFormat(TAG, "parse manufacturerSpecificData size: %d", size);
                        byte[] account = new byte[size + 1];
                        System.arraycopy(data, 1, account, 0, account.length);
                        earbudsDataInfo.setExtraData(account);
                    }
                }
            }
        } catch (Exception exception) {
            TwsLog.errorWithThrowable(TAG,"parse: ",exception);
            CaltaVoReporter.reportResult("10097_11_5", false);
        }
        return earbudsDataInfo;
    }
}
