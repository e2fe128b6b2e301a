/*
 * Callback that saves state into the given saved instance Bundle.
 */
package app.ui.callbacks;

import android.os.Bundle;

@Deprecated()
public interface OnSaveStateListener {
  void saveState(Bundle savedInstanceState);
}
