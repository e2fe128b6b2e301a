/*
 * Package-private tuning values that the over-scroller reads for velocity clamping and flywheel
 * boosting.
 */
package overscroll;

public class FlingConfig {
    static int maxVelocity = 180000;
    static int flywheelMinVelocity = 2300;
    static int flywheelMinDisplacement = 12000;
    static long maxFlywheelInterval = 700;
    static float flywheelSteepFactor = 1.5f;
    static float flywheelBoostFactor = 2.0f;
}
