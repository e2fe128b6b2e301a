/*
 * Finds a known service-UUID AD structure in a BLE scan record, picks a parser variant from the
 * bytes around it, and hands the record to that parser. parse drives the path: findStartOffset
 * searches the raw bytes, selectParserType maps the AD type and two later bytes to a ParserType,
 * obtainParser creates or reuses the parser for that type, and the shared ParserDelegate runs it.
 * Each failing step logs, reports a code through CaltaVoReporter and returns null. The singleton
 * owns the cached parsers and the delegate, so every parse call shares them.
 */
package caltavo.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import app.earbuds.EarbudsDataInfo;
import app.util2.TwsLog;
import caltavo.animation.TwsCaltaVoUtils;
import caltavo.factory.DefaultParserFactory;
import caltavo.factory.ParserFactory;
import caltavo.parser.BleDataParser;
import caltavo.parser.ParserType;

public class ParserMaker {
    /**
     * One factory serves the whole singleton, so each parser type is created on first use and then
     * reused.
     */
    private final ParserFactory parserFactory = new DefaultParserFactory();

    private BleDataParser v0Parser;
    private BleDataParser twsParser;
    private BleDataParser sportParser;
    private final ParserDelegate parserDelegate = new ParserDelegate();

    /**
     * The holder class is initialized on first access, and the JVM does that once, which gives a
     * single lazily built instance.
     */
    public static ParserMaker getInstance() {
        return ParserMaker.InstanceHolder.INSTANCE;
    }

    /**
     * Returns null for null, for INVALID, and for any type without a case below; otherwise it
     * returns the cached parser for the type.
     */
    private BleDataParser obtainParser(ParserType number) {
        if (number == null || number == ParserType.INVALID) {
            TwsLog.error("ParserMaker", "parse parserEnum is invalid !");
            return null;
        }

        BleDataParser parser = null;
        switch (number) {
            case PARSER_V0:
                if (v0Parser == null) {
                    v0Parser = parserFactory.createParser(ParserType.PARSER_V0);
                }
                parser = v0Parser;
                break;
            case TWS_PARSER_V1:
                if (twsParser == null) {
                    twsParser = parserFactory.createParser(ParserType.TWS_PARSER_V1);
                }
                parser = twsParser;
                break;
            case WIRELESS_SPORT_PARSER_V1:
                if (sportParser == null) {
                    sportParser = parserFactory.createParser(ParserType.WIRELESS_SPORT_PARSER_V1);
                }
                parser = sportParser;
                break;
            default:
        }
        return parser;
    }

    /**
     * Bytes are signed, so an AD type of 255 arrives here as -1.
     */
    private ParserType selectParserType(byte adType, byte bleType, byte bleVersion) {
        TwsLog.infoFormat("ParserMaker", "getParser adType: %d, bleType: %d, bleVersion: %d", adType, bleType, bleVersion);
        ParserType number = ParserType.INVALID;
        if (adType == -1) {
            // Type 8 or 9 with version 1 picks a V1 parser. Any other pair, including the defaults
            // -1 and 0 that parse passes for a short record, reports a code and yields INVALID.
            if (8 == bleType && bleVersion == 1) {
                number = ParserType.TWS_PARSER_V1;
            } else if (9 == bleType && bleVersion == 1) {
                number = ParserType.WIRELESS_SPORT_PARSER_V1;
            } else {
                CaltaVoReporter.reportResult("10097_10_3", true);
                return number;
            }
        } else if (adType == 3) {
            number = ParserType.PARSER_V0;
        } else {
            CaltaVoReporter.reportResult("10097_10_2", true);
        }

        return number;
    }

    // Returns the offset of the length byte in front of the matched AD structure, or -1
    private int findStartOffset(byte[] eir) {
        // Tries both UUIDs under AD type 3 first, and only then under 255, keeping the first hit.
        // A hit at index 0 counts as a miss, because no length byte can come before it.
        int start = -1;
        try {
            if (eir != null) {
                start = indexOfAdvertisingData(3, 14088, eir);
                if (start < 1) {
                    start = indexOfAdvertisingData(3, 34436, eir);
                }

                if (start < 1) {
                    start = indexOfAdvertisingData(255, 14088, eir);
                    if (start < 1) {
                        start = indexOfAdvertisingData(255, 34436, eir);
                    }
                }

                // Steps back from the AD type byte to its length byte. For example, a hit at index
                // 1 returns 0, and any result below 1 becomes -1.
                start = start >= 1 ? start - 1 : -1;
            }
        } catch (Exception error) {
            // Any exception during the search is logged and treated as not found.
            TwsLog.errorWithThrowable("ParserMaker", "getParser: ", error);
            start = -1;
        }

        return start;
    }

    /**
     * Returns the first index where the AD type byte is followed by the UUID's high byte and then
     * its low byte. For example, UUID 0x1234 gives type, 0x12, 0x34. It returns -1 for
     * out-of-range arguments, null or empty data, or no match.
     */
    private int indexOfAdvertisingData(int adtype, int svcClassId, byte[] eir) {
        if ((adtype < 0) || (adtype > 255) || (svcClassId < 0) || (svcClassId > 65535) || (eir == null) || (0 == eir.length)) {
            TwsLog.error("ParserMaker", "getTargetAdvertisingDataStart illegal params, adType=" + adtype + " uuid=" + svcClassId + "]");
            return -1;
        }

        // Pattern: AD type, then UUID high byte, then UUID low byte
        byte[] adValue = new byte[]{ (byte) (adtype & 0xFF), (byte) ((svcClassId >> 8) & 0xFF), (byte) (svcClassId & 0xFF)};
        int total = eir.length;
        // Every byte position is tried, not only AD structure boundaries, so a match inside
        // another structure's payload is accepted too.
        for (int i = 0; i < total; i++) {
            if (eir[i] == adValue[0]) {
                //The matching results are established by default
                boolean correct = true;
                int f = 1;
                // Stops early at the end of eir, leaving f below 3, so a pattern cut off by the
                // end, such as a final [type, high], is rejected below.
                while (f < 3 && i + f < total) {
                    if (adValue[f] != eir[i + f]) {
                        correct = false;
                        break;
                    }
                    f++;
                }

                if (correct && (3 == f)) {
                    TwsLog.debug("ParserMaker", "hit the target, index = " + i);
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * On success the chosen parser gets the record and the offset of the length byte.
     */
    public EarbudsDataInfo parse(BluetoothDevice device, ScanRecord scanRecord) {
        byte[] value = scanRecord.getBytes();
        TwsLog.infoFormat("ParserMaker", "getParser device: %s data: %s", device, TwsCaltaVoUtils.bytesToHex(value));
        if (value == null) {
            TwsLog.error("ParserMaker", "parse data is invalid !");
            CaltaVoReporter.reportResult("10097_11_1", false);
            return null;
        }

        int startOffset = findStartOffset(scanRecord.getBytes());
        TwsLog.infoFormat("ParserMaker", "parse startOffset: %d", startOffset);

        if (startOffset < 0) {
            CaltaVoReporter.reportResult("10097_10_1", true);
            return null;
        }

        // startOffset is the length byte, so +1 is the AD type and +2 and +3 are the UUID. +4 and
        // +5 are read as bleType and bleVersion only for type 255, and only when the record
        // reaches +5.
        byte adType = value[startOffset + 1];
        byte bleType = -1;
        byte bleVersion = 0;
        if (-1 == adType && startOffset + 5 < value.length) {
            bleType = value[startOffset + 4];
            bleVersion = value[startOffset + 5];
        }

        ParserType parserEnum = selectParserType(adType, bleType, bleVersion);
        TwsLog.infoFormat("ParserMaker", "parse parserEnum: %s", parserEnum.getName());

        // INVALID yields null here, so an unknown type reports both the selection code and this
        // one.
        BleDataParser parser = obtainParser(parserEnum);
        if (parser == null) {
            TwsLog.error("ParserMaker", "parse parser is invalid !");
            CaltaVoReporter.reportResult("10097_11_2", false);
            return null;
        }
        // The delegate is shared, so its parser is set right before the call that uses it.
        parserDelegate.setParser(parser);
        return parserDelegate.parse(startOffset, device, scanRecord);

    }

    private ParserMaker() {
    }

    private static class InstanceHolder {
        private static final ParserMaker INSTANCE = new ParserMaker();
    }
}
