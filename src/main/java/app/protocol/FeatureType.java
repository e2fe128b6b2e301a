/*
 * Maps feature codes to constants; code 5 has no constant, so fromValue(5) returns null.
 */
package app.protocol;

public enum FeatureType {

    BASIC(0),
    EARBUD(1),
    ANC(2),
    VOICE_UI(3),
    DEBUG(4),
    UPGRADE(6);

    private static final FeatureType[] ALL_VALUES = values();
    private final int value;

    FeatureType(int value) {
        this.value = value;
    }

    /**
     * Returns the shared cached array rather than a copy, so writing into it affects every caller.
     */
    public static FeatureType[] getAll() {
        return ALL_VALUES;
    }

    public static FeatureType fromValue(int value) {
        for (FeatureType type : ALL_VALUES) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
