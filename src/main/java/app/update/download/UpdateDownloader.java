/*
 * Checks the context, update info, earphone info and listener, then runs a DownloadTask on the OTA
 * executor. If any check fails, it returns false without starting.
 */
package app.update.download;

import android.content.Context;

import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.UpdateInfo;

import ota.OtaExecutor;
import ota.UpdateChecks;

public class UpdateDownloader implements Downloader{
    @Override
    public boolean start(Context context, UpdateInfo updateInfo, SimpleEarInfo earInfo, DownloadListener2 listener) {
        if (context == null
        || !UpdateChecks.isUpdateInfoValid(updateInfo)
        || !UpdateChecks.isEarInfoValid(earInfo)
        || listener == null)
        {
            return false;
        }

        DownloadTask task = new DownloadTask(context, updateInfo, earInfo, listener);
        // Runs on the shared OTA executor instead of AsyncTask's default serial one; the timestamp
        // argument reaches doInBackground, which does not read its parameters.
        task.executeOnExecutor(OtaExecutor.getInstance().getExecutor(), String.valueOf(System.currentTimeMillis()));
      return true;
    }

    @Override
    public void release() {

    }
}
