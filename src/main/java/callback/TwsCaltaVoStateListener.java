/*
 * A single-method callback, so it can be passed as a lambda.
 */
package callback;

/**
 * Told by the fast-pair view state machine each time it enters a state (its MSG_REQUEST_* value).
 */
public interface TwsCaltaVoStateListener {
    void onStateChanged(int state);
}
