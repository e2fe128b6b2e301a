/*
 * Pairs an ear side with an on or off state and holds both without accessors.
 */
package app.protocol;

public class SideToggle {
    private final EarSide earSide;
    private final ToggleState state;

    public SideToggle(EarSide earSide, ToggleState state) {
        this.earSide = earSide;
        this.state = state;
    }
}
