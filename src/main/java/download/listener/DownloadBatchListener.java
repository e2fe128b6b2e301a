/*
 * Callbacks marking the start and end of a download batch and reporting the changed DownloadInfo
 * tasks.
 */
package download.listener;

import com.vivo.ic.dm.DownloadInfo;

import java.util.Collection;

public interface DownloadBatchListener {
    void onBatchStart();
    void onBatchEnd();
    void onBatchChanged(Collection<DownloadInfo> tasks);
}
