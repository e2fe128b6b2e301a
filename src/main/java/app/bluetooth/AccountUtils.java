/*
 * Helpers for the account bloom filter and device checks. buildAccountKeyFilter hashes an open ID
 * with SHA-256 and maps eight 32-bit words of the digest to bit positions in a filter that
 * AccountManager.isHitAccount matches against broadcast bytes. isClassicBtConnected asks the
 * adapter and then the bonded device, through reflection, whether a classic link exists. The
 * remaining methods convert bytes for logging and packing.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Set;

import app.util2.TwsLog;
import app.util3.VivoUtils;

public final class AccountUtils {
    private static final String TAG = "AccountUtils";

    /**
     * 构建账号的布隆过滤字节数组
     *
     * @return 布隆过滤BIT串数组，账号为空时返回null
     */
    public static int[] buildAccountKeyFilter(String accountOpenId, int size) {
        if (TextUtils.isEmpty(accountOpenId)) {
            return null;
        }
        // Counts digest bytes: a 32-byte SHA-256 digest read four bytes at a time gives eight hash
        // words.
        final int HASH_BITS = 32;
        // getBytes uses the platform default charset.
        byte[] buffer = sha256(accountOpenId.getBytes());
        TwsLog.infoFormat(TAG, "accountKeyFilter buffer: %s", AccountUtils.bytesToHexString(TAG, buffer));
        if (buffer == null || buffer.length <= 0) {
            return null;
        }

        // Each int holds one byte's worth of bits (0 to 7) to line up with the broadcast bytes;
        // size must be positive, since zero makes the modulo below throw ArithmeticException.
        int[] filter = new int[size];
        for (int i = 0; i < HASH_BITS; i += 4) {
            // Builds an unsigned big-endian 32-bit value in a long, so the modulo below is never
            // negative.
            long hash = intToLong(buffer[i]) << 24 | intToLong(buffer[i + 1]) << 16
                    | intToLong(buffer[i + 2]) << 8 | intToLong(buffer[i + 3]);
            // Example: size 7 gives 56 bits, and hash 1000 gives pos 1000 % 56 = 48, so index 6
            // and offset 0, setting bit 0 of filter[6]; at most eight bits end up set, fewer when
            // positions collide.
            int pos = (int) (hash % (size * 8));
            int offset = pos % 8;
            int index = pos / 8;
            filter[index] |= (0x01 << offset);
        }

        TwsLog.infoFormat(TAG, "accountKeyFilter buffer: %s", Arrays.toString(filter));
        return filter;
    }

    /**
     * Returns the 32-byte digest, or null for null or empty input or when the algorithm is
     * unavailable.
     */
    public static byte[] sha256(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Masks off sign extension, e.g. (byte) 0xF0, which is -16, becomes 240.
     */
    private static long intToLong(byte value) {
        return (long) value & 0xFF;
    }

    /**
     * Each byte becomes "0x%02x " with a trailing space, so {1, -1} gives "0x01 0xff ".
     */
    public static String bytesToHexString(String tag, byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
        try {
            for (byte byteChar : bytes) {
                stringBuilder.append(String.format("0x%02x ", byteChar));
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(tag, "getStringFromBytes: ", e);
        }
        return stringBuilder.toString();
    }

    /**
     * 判断 device 是否有经典蓝牙连接
     *
     * @param mac device 的 mac 地址
     * @return true，有连接；false，没有连接
     */
    public static boolean isClassicBtConnected(String mac) {
        // First checks the adapter-wide connection state through the hidden getConnectionState;
        // only when it is STATE_CONNECTED are bonded devices scanned for the matching address and
        // asked isConnected.
        if (TextUtils.isEmpty(mac)) {
            TwsLog.error(TAG, "mac is invalid ");
            return false;
        }
        boolean tag = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            TwsLog.error(TAG, "此设备不支持蓝牙功能");
            return false;
        }
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState",
                    new Class[0]);
            method.setAccessible(true);
            // Unboxing the reflective result; any reflection or cast failure is caught below and
            // returns false.
            int state = (int) method.invoke(bluetoothAdapter);

            if (BluetoothAdapter.STATE_CONNECTED == state) {
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                if (devices != null && !devices.isEmpty()) {
                    TwsLog.info(TAG, "isConnectClassicBT BluetoothAdapter.STATE_CONNECTED"
                            + " devices.size():" + devices.size());

                    // An address not found among bonded devices leaves the result false.
                    for (BluetoothDevice device : devices) {
                        if (device != null && mac.equals(device.getAddress())) {
                            Method isConnectedMethod = BluetoothDevice.class
                                    .getDeclaredMethod("isConnected", new Class[0]);
                            method.setAccessible(true);
                            tag = (boolean) isConnectedMethod.invoke(device);
                            TwsLog.infoFormat(TAG, "isConnectClassicBT isConnected: %b, mac: %s",
                                    tag, VivoUtils.maskAddress(mac));
                            break;
                        }
                    }
                } else {
                    TwsLog.error(TAG, "isConnectClassicBT devices is null or isEmpty()");
                }
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "isConnectClassicBT: ", e);
            return false;
        }
        return tag;
    }

    /**
     * int 类型数字转4个字节
     *
     * @param value 传输的数字
     * @return 转换后的字节
     */
    public static byte[] intToBytes(int value) {
        // Little-endian order: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
        return new byte[]{
                (byte) (value & 0xff),
                (byte) ((value >> 8) & 0xff),
                (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 24) & 0xff),
        };
    }
}
