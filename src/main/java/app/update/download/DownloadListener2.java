/*
 * Callbacks for a download: start, whole-number percentage progress, finish with a result code,
 * and success, each given the earphone and update info.
 */
package app.update.download;

import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.UpdateInfo;

/**
 * 下载监听
 */
public interface DownloadListener2 {
    void onStart(SimpleEarInfo earInfo, UpdateInfo info);

    void onProgress(SimpleEarInfo earInfo, UpdateInfo info, int percentage);

    void onFinish(SimpleEarInfo earInfo, UpdateInfo info, int code);

    void onSuccess(SimpleEarInfo earInfo, UpdateInfo info);
}
