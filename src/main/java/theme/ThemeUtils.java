/*
 * Both checks compare Build.MANUFACTURER with one fixed maker name, ignoring case, so
 * isNativeTheme always gives the same answer as isOwnBrandPhone.
 */
package theme;

import android.os.Build;

/**
 * Which dialog look fits the phone: the app's own-brand styles on the maker's phones, the plain
 * ones elsewhere.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    public static boolean isOwnBrandPhone() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The maker's own theme runs only on its phones.
     */
    public static boolean isNativeTheme() {
        return isOwnBrandPhone();
    }
}
