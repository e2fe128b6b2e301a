/*
 * Adapter over DownloadTask that gives eight of its eleven callbacks empty bodies, so subclasses
 * override only what they need but must still implement onTaskFailed, onIdsRemoved and
 * onStatusChanged. The empty onTaskStarted and onTaskPaused drop the interface's throws
 * DownloadException clause, so callers using this type need no catch for them.
 */
package download.listener;

import com.vivo.ic.dm.DownloadException;
import com.vivo.ic.dm.DownloadInfo;

import downloadstate.DownloadRequestState;

public abstract class DownloadListener2 implements DownloadTask {

    @Override
    public void onTaskStarted(DownloadInfo task) {
    }

    @Override
    public void onTaskPaused(DownloadInfo task) {
    }

    @Override
    public void onTaskCompleted(DownloadInfo task, int installCode) {
    }

    @Override
    public void onTaskCancelled(DownloadInfo task) throws DownloadException {
    }

    @Override
    public void onTaskProgress(DownloadInfo task, int progress) {
    }

    @Override
    public void onTaskError(DownloadInfo task, DownloadRequestState errorState) throws DownloadException {
    }

    @Override
    public void onIdsDeleted(long[] taskIds) {
    }

    @Override
    public void onBytesUpdated(DownloadInfo task, long bytesDownloaded, long bytesTotal, long bytesLeft) {
    }
}
