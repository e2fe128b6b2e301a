/*
 * The callbacks carry no arguments, so no sizes, counts or errors are reported through them.
 */
package transport;

/**
 * Told how far one outgoing block of data got: flushed to the stream, sent, and acknowledged as
 * complete.
 */
public interface SendListener {
    void onSent();

    void onFlushed();

    void onComplete();
}
