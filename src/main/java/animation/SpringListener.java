package animation;

/**
 * Callbacks receive the spring as a ConsoleMessageAdapter, across its lifecycle.
 */
public interface SpringListener {

    void onStart(ConsoleMessageAdapter spring);

    void onStep(ConsoleMessageAdapter spring);

    void onEnd(ConsoleMessageAdapter spring);

    void onReset(ConsoleMessageAdapter spring);

}
