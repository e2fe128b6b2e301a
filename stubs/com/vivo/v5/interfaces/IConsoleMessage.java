package com.vivo.v5.interfaces;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * a console message; messageLevel is the index of ConsoleMessage.MessageLevel.
 */
public interface IConsoleMessage {
    int messageLevel();

    String message();

    String sourceId();

    int lineNumber();
}
