/*
 * Maps the wire values 0 and 1 to the left and right side.
 */
package app.protocol;

public enum EarSide {
    LEFT(0),
    RIGHT(1);

    private static final EarSide[] ALL_VALUES = values();
    private final int value;

    EarSide(int value) {
        this.value = value;
    }

    public static EarSide fromValue(int value) {
        for (EarSide side : ALL_VALUES) {
            if (side.value == value) {
                return side;
            }
        }
        // Any other value yields null, so callers must check the result.
        return null;
    }
}
