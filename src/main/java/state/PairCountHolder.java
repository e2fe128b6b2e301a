/*
 * A single public static counter, zero at start, read and written directly by whoever uses it.
 */
package state;

/**
 * How many fast-pair sessions hold the pop-up process; TwsCaltaVoService counts down when it is
 * destroyed and ends the idle process at zero.
 */
public final class PairCountHolder {

    public static int PAIR_COUNT = 0;

    private PairCountHolder() {
    }
}
