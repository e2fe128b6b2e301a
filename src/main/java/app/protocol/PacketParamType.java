/*
 * Lists packet parameter codes 0x01 to 0x07; there is no constant for 0.
 */
package app.protocol;

public enum PacketParamType {
    MAX_TX_PACKET_SIZE(0x01),
    OPTIMUM_TX_PACKET_SIZE(0x02),
    MAX_RX_PACKET_SIZE(0x03),
    OPTIMUM_RX_PACKET_SIZE(0x04),
    TX_FLOW_CONTROL(0x05),
    RX_FLOW_CONTROL(0x06),
    PROTOCOL_VERSION(0x07);

    private static final PacketParamType[] ALL_VALUES = values();
    private final int value;

    PacketParamType(int value) {
        this.value = value;
    }

    /**
     * A linear scan over the cached values; any unmatched code, for example 0x08, returns null.
     */
    public static PacketParamType fromValue(int value) {
        for (PacketParamType type : ALL_VALUES) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the wire code used when encoding.
     */
    public int getValue() {
        return value;
    }
}
