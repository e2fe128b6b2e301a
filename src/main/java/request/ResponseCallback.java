/*
 * The defaults chain onResponse() to onResponse("") and then to onResult(""). An implementation
 * that overrides only onResult therefore still sees the no-argument signal, as an empty string.
 */
package request;

/**
 * Receives the text answer of a request sent through RequestSender or MessageBridge. Callers
 * implement it under either name: the sender calls onResponse, which hands on to onResult unless
 * it is overridden. The no-argument form is the one-shot "request handled" signal of the settings
 * fetcher, which carries no text.
 */
public interface ResponseCallback {

    default void onResponse(String response) {
        onResult(response);
    }

    default void onResult(String result) {
    }

    default void onResponse() {
        onResponse("");
    }
}
