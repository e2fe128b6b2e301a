/*
 * Takes no arguments, so it signals only that an answer arrived, not what the answer said.
 */
package command;

/**
 * Told once when the earbud has answered a request and the answer was read.
 */
public interface CommandCallback {
    void onResponse();
}
