/*
 * Contract for starting an update package download for an earphone and releasing the downloader.
 */
package app.update.download;

import android.content.Context;

import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.UpdateInfo;

public interface Downloader {
    boolean start(Context context, UpdateInfo updateInfo, SimpleEarInfo earInfo, DownloadListener2 listener);

    void release();
}
