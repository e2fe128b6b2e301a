/*
 * Runnable that delivers one download outcome, a result code plus a message, to
 * OnDownloadListener.onApkDownload on whichever thread executes it. Both values are fixed at
 * construction.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnDownloadListener;

final class DownloadResultTask implements Runnable
{
    final VivoUpgradeManager owner;
    final OnDownloadListener listener;
    final int code;
    final String message;

    DownloadResultTask(VivoUpgradeManager manager, OnDownloadListener downloadListener, int resultCode, String msg)
    {
        owner = manager;
        listener = downloadListener;
        code = resultCode;
        message = msg;
    }

    public final void run()
    {
        listener.onApkDownload(code, message);
    }
}
