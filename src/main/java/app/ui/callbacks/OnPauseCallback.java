/*
 * Callback with a single no-argument method called on pause.
 */
package app.ui.callbacks;

@Deprecated()
public interface OnPauseCallback {
  void onPause();
}
