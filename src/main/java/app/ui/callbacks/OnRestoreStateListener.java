/*
 * Callback that restores state from the given saved instance Bundle.
 */
package app.ui.callbacks;

import android.os.Bundle;

public interface OnRestoreStateListener {
	void restoreState(Bundle savedInstanceState);
}
