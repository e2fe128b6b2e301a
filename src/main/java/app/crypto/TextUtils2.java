package app.crypto;

/**
 * Text checks of the crypto headers.
 */
public final class TextUtils2 {
    private TextUtils2() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
