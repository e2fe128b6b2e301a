/*
 * Maps profile codes 0 to 3 to constants.
 */
package app.protocol;

public enum ProfileType {
    NONE(0),
    RESERVED(1),
    GAA(2),
    AMA(3);

    private static final ProfileType[] ALL_VALUES = values();
    private final int value;

    ProfileType(int value) {
        this.value = value;
    }

    public static ProfileType fromValue(int value) {
        for (ProfileType type : ALL_VALUES) {
            if (type.value == value) {
                return type;
            }
        }
        // Codes above 3 return null.
        return null;
    }
}
