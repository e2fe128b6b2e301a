/*
 * Packet types with their numeric values; fromValue scans the cached values and never returns
 * null.
 */
package packet;

import app.util2.TwsLog;

public enum PacketType {
    COMMAND(0),
    NOTIFICATION(1),
    RESPONSE(2),
    ERROR(3);

    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final PacketType[] VALUES = values();
    private final int mValue;

    PacketType(int val) {
        this.mValue = val;
    }

    public static PacketType fromValue(int value) {
        for (PacketType type : VALUES) {
            if (type.mValue == value) {
                return type;
            }
        }
        // An unmatched value is logged and reported as ERROR.
        TwsLog.warn("V3PacketType", "[valueOf] not type matches the given value: " + value);
        return ERROR;
    }

    public int getValue() {
        return this.mValue;
    }
}
