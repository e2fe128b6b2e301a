/*
 * Callback with a single no-argument action to perform when invoked.
 */
package app.ui.callbacks;

@Deprecated()
public interface ActionCallback {

  void performAction();
}
