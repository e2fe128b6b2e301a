/*
 * Runnable that delivers one progress value to OnDownloadListener.onProgress on whichever thread
 * executes it. The value is final and fixed at construction.
 */
package com.vivo.upgrade.library;

import com.vivo.upgrade.library.callback.OnDownloadListener;

final class DownloadProgressTask implements Runnable
{
    final VivoUpgradeManager owner;
    final OnDownloadListener listener;
    final float progress;

    DownloadProgressTask(VivoUpgradeManager manager, OnDownloadListener downloadListener, float value)
    {
        owner = manager;
        listener = downloadListener;
        progress = value;
    }

    public final void run()
    {
        listener.onProgress(progress);
    }
}
