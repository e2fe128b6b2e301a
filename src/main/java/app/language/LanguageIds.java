/*
 * Holds the fixed string resource id that LanguageHelper reads.
 */
package app.language;

public final class LanguageIds {

    private LanguageIds() {}

    public static final int match_language;

    static {
        match_language = 2131755248;
    }
}
