/*
 * Listener for the lifecycle of a download task: start, pause, progress, byte counts, completion,
 * cancellation, failure, errors, status changes, and removal or deletion of task ids. Four of the
 * callbacks declare DownloadException, so whoever dispatches them has to handle it.
 */
package download.listener;

import com.vivo.ic.dm.DownloadException;
import com.vivo.ic.dm.DownloadInfo;

import downloadstate.DownloadRequestState;

public interface DownloadTask {
    void onTaskStarted(DownloadInfo task) throws DownloadException;
    void onTaskPaused(DownloadInfo task) throws DownloadException;
    void onTaskFailed(DownloadInfo task, int errorCode);
    void onIdsRemoved(long[] ids);
    void onTaskCompleted(DownloadInfo task, int installCode);
    void onTaskCancelled(DownloadInfo task) throws DownloadException;
    void onTaskProgress(DownloadInfo task, int progress);
    void onTaskError(DownloadInfo task, DownloadRequestState errorState) throws DownloadException;
    void onIdsDeleted(long[] ids);
    void onBytesUpdated(DownloadInfo task, long bytesDownloaded, long bytesTotal, long bytesLeft);
    void onStatusChanged(DownloadInfo task, int newStatus);
}
