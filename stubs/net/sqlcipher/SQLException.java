/*
 * Stand-in for SQLCipher's SQLException (see Cursor.java in this folder).
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
