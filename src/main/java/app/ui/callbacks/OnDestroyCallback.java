/*
 * Callback with a single no-argument method called on destroy.
 */
package app.ui.callbacks;

@Deprecated()
public interface OnDestroyCallback {
  void onDestroy();
}
