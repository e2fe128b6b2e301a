/*
 * Returns the localized string whose id is LanguageIds.match_language.
 */
package app.language;

import android.content.Context;

public class LanguageHelper {
    public static String getMatchLanguage(Context context) {
        return context.getString(LanguageIds.match_language);
    }
}
