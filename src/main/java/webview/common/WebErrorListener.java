/*
 * Receives errors and text messages, each tagged with the reporting method's name.
 */
package webview.common;

public interface WebErrorListener {
    void onError(String method, Exception e);

    void onMessage(String method, String msg);
}
