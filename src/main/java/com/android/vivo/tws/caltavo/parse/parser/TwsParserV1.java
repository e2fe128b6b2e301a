/*
 * Fills a TwsDataV1 from the scan record's raw bytes at a start index. It then adds an optional
 * account block taken from the manufacturer-specific data under id 2103. No length check is made
 * before reading, so an index past the end throws. Every exception is logged and reported with a
 * result code, and the object built so far, possibly null, is returned. Null is also returned when
 * the index is negative or the record has no bytes.
 */
package com.android.vivo.tws.caltavo.parse.parser;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

import androidx.annotation.Keep;

import app.earbuds.EarbudsDataInfo;
import app.earbuds.TwsDataV1;

import caltavo.animation.TwsCaltaVoUtils;

import caltavo.scan.CaltaVoReporter;

import caltavo.parser.BleDataParser;

import app.util2.TwsLog;

@Keep
public class TwsParserV1 implements BleDataParser {

    private static final String TAG = "TwsParserV1";
    
    @Override
    public EarbudsDataInfo parse(int startIndex, BluetoothDevice device, ScanRecord scanRecord) {
        TwsDataV1 earbudsDataInfo = null;
        try {
            byte[] broadcastData = scanRecord.getBytes();
            if (startIndex >= 0 && broadcastData != null) {
                earbudsDataInfo = new TwsDataV1(device);
                earbudsDataInfo.setLength(broadcastData[startIndex]);
                earbudsDataInfo.setManufactureType(broadcastData[startIndex + 1]);
                earbudsDataInfo.setFirmwareVersion((broadcastData[startIndex + 2] & 0xFF) + ((broadcastData[startIndex + 3] & 0xFF) << 8));
                earbudsDataInfo.setPowerState(broadcastData[startIndex + 4]);
                earbudsDataInfo.setBatteryLevel(broadcastData[startIndex + 5]);
                // Bytes 6 to 11 are skipped, and reading resumes at 12.
                earbudsDataInfo.setPairState(broadcastData[startIndex + 12]);
                earbudsDataInfo.setFlags(broadcastData[startIndex + 13]);
                earbudsDataInfo.setConnectState(broadcastData[startIndex + 14]);
                earbudsDataInfo.setCaseState(broadcastData[startIndex + 15]);
                earbudsDataInfo.setBudState(broadcastData[startIndex + 16]);
                earbudsDataInfo.setProtocolVersion(broadcastData[startIndex + 17]);
                byte[] rawData = new byte[4];
                // The four bytes at startIndex + 18 to + 21 are kept as their own array.
                System.arraycopy(broadcastData, startIndex + 18, rawData, 0, 4);
                earbudsDataInfo.setRawData(rawData);

                byte[] data = scanRecord.getManufacturerSpecificData(2103);
                TwsLog.infoFormat(TAG, "parse manufacturerSpecificData: %s", TwsCaltaVoUtils.bytesToHex(data));
                // Only data whose first byte is 0x08 carries the account block. The lookup is by
                // manufacturer id and does not depend on startIndex.
                if (data != null && data[0] == 0x08) {
                    byte accountNum = data[1];
                    TwsLog.infoFormat(TAG, "parse manufacturerSpecificData bloom data accountNum: %d", (int) accountNum);
                    if (accountNum > 0) {
                        // Integer division: 5 accounts give 5 * 6 / 5 + 3 = 9, and 3 accounts give
                        // 18 / 5 + 3 = 6.
                        int size = accountNum * 6 / 5 + 3;
                        TwsLog.debugFormat(TAG, "parse manufacturerSpecificData size: %d", size);
                        // The array is one byte longer than size because the copy starts at
                        // data[1] and includes the count byte. For 5 accounts this copies data[1]
                        // to data[10], so shorter data throws and ends in the catch.
                        byte[] account = new byte[size + 1];
                        System.arraycopy(data, 1, account, 0, account.length);
                        earbudsDataInfo.setExtraData(account);
                    }
                }
            }
        } catch (Exception exception) {
            TwsLog.errorWithThrowable(TAG,"parse: ",exception);
            CaltaVoReporter.reportResult("10097_11_4", false);
        }
        return earbudsDataInfo;
    }
}
