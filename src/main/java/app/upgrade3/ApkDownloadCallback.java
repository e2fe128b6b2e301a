/*
 * Receives a download result as a code and string, plus progress values.
 */
package app.upgrade3;

public interface ApkDownloadCallback {

    void onApkDownload(int i, String s);

    void onProgress(float v);
}
