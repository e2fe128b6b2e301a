/*
 * Holds only the shared log tag prefix; the private constructor prevents instances.
 */
package download.notification;

/**
 * Log tags of the download library: each begins with this prefix.
 */
public final class ConsoleMessageAdapter {
    public static final String TAG_PREFIX = "Download.";

    private ConsoleMessageAdapter() {
    }
}
