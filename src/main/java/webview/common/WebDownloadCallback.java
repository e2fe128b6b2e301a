package webview.common;

/**
 * Adds a final result callback to the download listener.
 */
public interface WebDownloadCallback extends WebDownloadListener {
    /**
     * 下载完成回调
     * @param state 成功／失败
     * @param errorMessage 错误消息
     */
    void onDownloadResult(String state, String apkPkg, String errorMessage);
}
