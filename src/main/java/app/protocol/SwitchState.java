/*
 * Maps wire values 0 and 1 to disabled or enabled.
 */
package app.protocol;

public enum SwitchState {

    DISABLE(0),
    ENABLE(1);

    private static final SwitchState[] ALL_VALUES = values();
    private final int value;

    SwitchState(int value) {
        this.value = value;
    }

    public static SwitchState fromValue(int value) {
        for (SwitchState state : ALL_VALUES) {
            if (state.value == value) {
                return state;
            }
        }
        // Other values return null instead of throwing.
        return null;
    }

}
