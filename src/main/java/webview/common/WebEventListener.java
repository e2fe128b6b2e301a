/*
 * Stores download listeners by session, attaches them with a URL, resets, and observes URL loads.
 */
package webview.common;

/**
 *  H5页面事件传递接口.
 */
public interface WebEventListener {
  WebDownloadListener getSession(String eventSession);

  void attach(String session, WebDownloadListener listener, String url);

  void reset();

  void onUrlLoading(String url);
}
