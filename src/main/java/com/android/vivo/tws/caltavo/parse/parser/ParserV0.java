/*
 * Decodes a fixed 21-byte layout at a given index in a BLE scan record's raw bytes into a DataV0
 * for the scanned device. A record is accepted only if the index is non-negative, enough bytes
 * follow it, and its first byte, read as a length, is at least 21. Otherwise the method logs and
 * returns null. Any exception is logged and reported under a result code, and the method then
 * returns whatever object it had built so far.
 */
package com.android.vivo.tws.caltavo.parse.parser;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

import androidx.annotation.Keep;

import app.earbuds.DataV0;
import app.earbuds.EarbudsDataInfo;

import caltavo.scan.CaltaVoReporter;

import caltavo.parser.BleDataParser;

import app.util2.TwsLog;

/**
 * Parser for version 0 fast pair broadcast data.
 */
@Keep
public class ParserV0 implements BleDataParser {

    /**
     * Number of bytes the layout spans, offset through offset + 20, and also the smallest length
     * byte that is accepted.
     */
    private static final int OFFSET_MAX = 21;
    private static final String TAG = "ParserV0";

    @Override
    public EarbudsDataInfo parse(int offset, BluetoothDevice device, ScanRecord scanRecord) {
        DataV0 info = null;
        try {
            byte[] broadcastData = scanRecord.getBytes();
            // Requires offset + 21 < length, which is one byte more than the reads use: with
            // offset 5 the record must hold at least 27 bytes. The length byte is signed, so
            // values of 0x80 and up are negative and are rejected.
            if (offset >= 0 && broadcastData != null && (offset + OFFSET_MAX) < broadcastData.length
                    && broadcastData[offset] >= OFFSET_MAX) {
                info = new DataV0(device);
                info.setLength(broadcastData[offset]);
                info.setManufactureType(broadcastData[offset + 1]);
                // The id the record was found by, little-endian (0x37, 0x08 give 2103): the bean's
                // UUID, read back as the firmware version.
                info.setFirmwareVersion((broadcastData[offset + 2] & 0xFF) + ((broadcastData[offset + 3] & 0xFF) << 8));
                // The six bytes are printed in record order. %X prints a negative byte as its
                // unsigned value, so -1 gives FF.
                String localCommunicateAddress = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                        broadcastData[offset + 4], broadcastData[offset + 5], broadcastData[offset + 6]
                        , broadcastData[offset + 7], broadcastData[offset + 8], broadcastData[offset + 9]);
                info.setAnotherAddress(localCommunicateAddress);
                info.setPairState(broadcastData[offset + 10]);
                info.setEarbudsCount2(broadcastData[offset + 11]);
                info.setFlags(broadcastData[offset + 12]);
                info.setConnectState(broadcastData[offset + 13]);
                info.setCaseState(broadcastData[offset + 14]);
                info.setBudState(broadcastData[offset + 15]);
                // These two 16-bit fields are big-endian, the reverse of the id above: bytes
                // 0x12, 0x34 give 0x1234.
                info.setDeviceNameFlag(((broadcastData[offset + 16] & 0xFF) << 8) + (broadcastData[offset + 17] & 0xFF));
                info.setExtendedInfo(((broadcastData[offset + 18] & 0xFF) << 8) + (broadcastData[offset + 19] & 0xFF));
                info.setProtocolVersion(broadcastData[offset + 20]);
                return info;
            }
            TwsLog.error(TAG, "parse data invalid !");
            return null;
        } catch (Exception exception) {
            TwsLog.errorWithThrowable(TAG,"parse: ",exception);
            CaltaVoReporter.reportResult("10097_11_3", false);
        }
        return info;
    }
}
