/*
 * Holds a non-negative int: a negative input, such as -5, is stored as 0.
 */
package app.protocol;

public class ClampedValue {
    private final int value;

    public ClampedValue(int value) {
        this.value = (value >= 0) ? value : 0;
    }
}
