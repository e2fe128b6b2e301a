/*
 * Maps wire values 0 and 1 to disabled or enabled.
 */
package app.protocol;

public enum ToggleState {

    DISABLED(0),
    ENABLED(1);

    private static final ToggleState[] ALL_VALUES = values();
    private final int value;

    ToggleState(int value) {
        this.value = value;
    }

    public static ToggleState fromValue(int value) {
        for (ToggleState state : ALL_VALUES) {
            if (state.value == value) {
                return state;
            }
        }
        // Other values return null instead of throwing.
        return null;
    }

}
