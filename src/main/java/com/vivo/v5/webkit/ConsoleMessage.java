/*
 * Read-only wrapper over the core's console message that turns its int level into an enum.
 */
package com.vivo.v5.webkit;

import com.vivo.v5.interfaces.IConsoleMessage;

/**
 * A JavaScript console message, read from the core's message.
 */
public class ConsoleMessage {
    public enum MessageLevel {
        TIP, LOG, WARNING, ERROR, DEBUG
    }

    private final IConsoleMessage message;

    ConsoleMessage(IConsoleMessage message) {
        this.message = message;
    }

    public MessageLevel messageLevel() {
        // The int is used as an ordinal: 0 is TIP, 1 LOG, 2 WARNING, 3 ERROR and 4 DEBUG, so the
        // enum's order must match the core's numbering.
        return MessageLevel.values()[message.messageLevel()];
    }

    public String message() {
        return message.message();
    }

    public String sourceId() {
        return message.sourceId();
    }

    public int lineNumber() {
        return message.lineNumber();
    }
}
