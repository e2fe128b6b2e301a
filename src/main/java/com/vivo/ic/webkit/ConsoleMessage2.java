/*
 * Immutable record of one console message: its text, source id, line number and MessageLevel, each
 * set once by the constructor and read through getters.
 */
package com.vivo.ic.webkit;

public class ConsoleMessage2
{
    private int lineNumber;
    private String message;
    private MessageLevel level;
    private String sourceId;
    
    /**
     * The argument order is message, sourceId, lineNumber, level, which differs from the field
     * order above.
     */
    public ConsoleMessage2(final String message, final String sourceId, final int lineNumber, final MessageLevel level) {
        this.message = message;
        this.sourceId = sourceId;
        this.lineNumber = lineNumber;
        this.level = level;
    }
    
    public int getLineNumber() {
        return this.lineNumber;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    public MessageLevel getMessageLevel() {
        return this.level;
    }
    
    public String getSourceId() {
        return this.sourceId;
    }
    
    public enum MessageLevel
    {
        TIP, 
        LOG, 
        WARNING, 
        ERROR, 
        DEBUG;
    }
}
