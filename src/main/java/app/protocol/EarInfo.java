/*
 * Pairs an ear side with a clamped value and holds both without accessors.
 */
package app.protocol;

public class EarInfo {
    private final EarSide earSide;
    private final ClampedValue config;

    public EarInfo(EarSide earSide, ClampedValue config) {
        this.earSide = earSide;
        this.config = config;
    }
}
