/*
 * Callback with a single no-argument method that performs a refresh.
 */
package app.ui.callbacks;

@Deprecated()
public interface RefreshCallback {
  void refresh();
}
