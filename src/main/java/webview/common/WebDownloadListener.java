package webview.common;

/**
 * A download that an H5 page started, kept under its event session by a WebEventListener;
 * WebDownloadCallback adds the result callback.
 */
public interface WebDownloadListener {
}
