/*
 * Maps wire values 0 and 1 to static or dynamic handover.
 */
package app.protocol;

public enum HandoverType {

    STATIC(0),
    DYNAMIC(1);

    private static final HandoverType[] ALL_VALUES = values();
    private final int value;

    HandoverType(int value) {
        this.value = value;
    }

    public static HandoverType fromValue(int value) {
        for (HandoverType type : ALL_VALUES) {
            if (type.value == value) {
                return type;
            }
        }
        // Unknown values return null instead of throwing.
        return null;
    }
}
