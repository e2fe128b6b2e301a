/*
 * Callback with a single no-argument method called on resume.
 */
package app.ui.callbacks;

@Deprecated()
public interface OnResumeCallback {
  void onResume();
}
