package download.notification;

/**
 * What the download library's managers are set up with to report their results; the tree calls
 * none of its members yet.
 */
public interface JsResultAdapter {
}
