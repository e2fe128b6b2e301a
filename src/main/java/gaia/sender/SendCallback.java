package gaia.sender;

/**
 * The callback a SendRequest carries for its packet; nothing in the sender calls into it yet.
 */
public interface SendCallback {
}
