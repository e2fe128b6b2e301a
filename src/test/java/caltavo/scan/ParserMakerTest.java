/*
 * Builds raw BLE advertisement bytes and parses them with ScanRecord.parseFromBytes. Each record
 * runs through ParserMaker's parser and then ConvertUtil into a device bean, whose fields are
 * checked; a record the parser rejects must come out as a null bean.
 */
package caltavo.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

import com.android.vivo.tws.caltavo.bean.TwsCaltaVoDeviceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import caltavo.animation.TwsCaltaVoUtils;

/**
 * The earbuds' advertisement is found by its id, parsed by the parser its type and version pick, and
 * turned into the bean the pop-up checks and draws.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserMakerTest {

    /**
     * The scanning device handed to every parse; its last byte (0x55) differs from the v0 record's
     * peer, which shows that the peer address comes from the record and not from here.
     */
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

    private static TwsCaltaVoDeviceBean parse(BluetoothDevice device, byte[] record) {
        // The unknown-type test asserts null from this whole chain, so a rejected record must come
        // out of both calls as null.
        return ConvertUtil.toDeviceBean(ParserMaker.getInstance().parse(device, ScanRecord.parseFromBytes(record)));
    }

    /** A TWS v1 record: manufacturer data with id 0x0837, type 8, version 1. */
    @Test
    public void twsV1RecordGivesTwsBeanWithBatteries() {
        // 0x02 0x01 0x06 is the standard BLE flags structure. The next structure has length 0x15
        // (21), which covers type 0xFF and the 20 bytes after it, ending exactly at the record's
        // last byte.
        byte[] record = {
                0x02, 0x01, 0x06,
                0x15, (byte) 0xFF, 0x37, 0x08, 0x08, 0x01, 0, 0, 0, 0, 0, 0,
                0x0B, // pair state 1, earbuds bits 3 (both in the open case)
                0x05, // left and case charging
                80, 60, 70, // case, left, right battery
                17, // model
                1, 2, 3, 4};

        TwsCaltaVoDeviceBean bean = parse(device, record);

        assertTrue(TwsCaltaVoUtils.isTwsDevice(bean));
        // The id bytes 0x37, 0x08 are read low byte first as 0x0837, which is 2103 in decimal.
        assertEquals(2103, bean.getUUID());
        assertEquals(17, bean.getModel());
        assertEquals(80, bean.getBaseBattery());
        assertEquals(60, bean.getLeftBattery());
        assertEquals(70, bean.getRightBattery());
        // 0x0B is 1 << 3 | 3: pair state 1 above the low bits 3, which the bean reads as both
        // earbuds in the case, with isBaseClosed staying false.
        assertTrue(bean.isLeftEarbudsInBase() && bean.isRightEarbudsInBase());
        assertFalse(bean.isBaseClosed());
        // 0x05 has bits 0 and 2 set, which the bean reads as the case and the left earbud charging
        // and the right earbud not.
        assertTrue(bean.isBaseCharging() && bean.isLeftCharging() && !bean.isRightCharging());
    }

    /** A v0 record: AD type 3 with id 0x8684, the peer's address in the record, base state apart. */
    @Test
    public void v0RecordGivesPeerAndBaseState() {
        // Length 0x15 (21) again covers the type byte 0x03 and 20 bytes: 2 id, 6 address, 1 pair
        // state, 1 earbuds, 4 charging and battery, 4 versions and the last 2.
        byte[] record = {
                0x15, 0x03, (byte) 0x86, (byte) 0x84,
                0x00, 0x11, 0x22, 0x33, 0x44, 0x66, // peer address
                1, // pair state
                0x03, // both earbuds in the open case
                0x00, 50, 40, 45, // not charging; case, left, right battery
                0x01, 0x02, 0x01, 0x03, // versions
                18, 0};

        TwsCaltaVoDeviceBean bean = parse(device, record);

        assertTrue(TwsCaltaVoUtils.isTwsDevice(bean));
        // The peer address is the six record bytes read in order, not the address of the device
        // that scanned.
        assertEquals("00:11:22:33:44:66", bean.getAnotherDevice().getAddress());
        // The model is the byte right after the four version bytes.
        assertEquals(18, bean.getModel());
        assertEquals(50, bean.getBaseBattery());
        assertTrue(bean.isAllEarbudsInBase());
        assertFalse(bean.isBaseClosed());
    }

    /** A record of the right id but an unknown type is no fast-pair device. */
    @Test
    public void unknownTypeIsNotParsed() {
        // Only the type byte differs from a v1 record: 0x07 where it has 0x08. The length still
        // covers exactly 21 bytes, so the parse is rejected on type alone.
        byte[] record = {0x15, (byte) 0xFF, 0x37, 0x08, 0x07, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        assertNull(parse(device, record));
    }
}
