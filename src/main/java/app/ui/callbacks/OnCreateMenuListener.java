/*
 * Callback that fills the given menu using the given menu inflater.
 */
package app.ui.callbacks;

import android.view.Menu;
import android.view.MenuInflater;

public interface OnCreateMenuListener {
	void inflateMenu(Menu menu, MenuInflater inflater);
}
