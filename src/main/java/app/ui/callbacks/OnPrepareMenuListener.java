/*
 * Callback that receives a menu in order to prepare it.
 */
package app.ui.callbacks;

import android.view.Menu;

public interface OnPrepareMenuListener {
	void prepareMenu(Menu menu);
}
