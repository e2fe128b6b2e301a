/*
 * Gives androidx's Pair a two-argument constructor under this name; equality and the fields come
 * from the parent.
 */
package common;

/**
 * A key and a value that the loggers print as key=value; androidx's Pair under the name the
 * callers use.
 */
public class Pair2<F, S> extends androidx.core.util.Pair<F, S> {
    public Pair2(F first, S second) {
        super(first, second);
    }
}
