/*
 * Callback that receives a preference screen in order to configure it.
 */
package app.ui.callbacks;

import androidx.preference.PreferenceScreen;

public interface OnPreferenceScreenListener {
	void configureScreen(PreferenceScreen preferenceScreen);
}
