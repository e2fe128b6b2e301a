/*
 * Passes text, source id and line number straight through; only the level needs converting.
 */
package app.webview;

import android.webkit.ConsoleMessage;

import com.vivo.v5.interfaces.IConsoleMessage;

/**
 * The system web view's console message, as the core's IConsoleMessage; the level is the index of
 * the same-named MessageLevel.
 */
final class ConsoleMessageAdapter implements IConsoleMessage {
    private final ConsoleMessage message;

    ConsoleMessageAdapter(ConsoleMessage message) {
        this.message = message;
    }

    @Override
    public int messageLevel() {
        // The system level is looked up by name in the core's enum, so ERROR becomes the ordinal
        // of the core's ERROR. A level name that the core enum lacks makes valueOf throw
        // IllegalArgumentException.
        return com.vivo.v5.webkit.ConsoleMessage.MessageLevel.valueOf(message.messageLevel().name()).ordinal();
    }

    @Override
    public String message() {
        return message.message();
    }

    @Override
    public String sourceId() {
        return message.sourceId();
    }

    @Override
    public int lineNumber() {
        return message.lineNumber();
    }
}
