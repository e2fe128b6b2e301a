/*
 * Gives the four shown callback methods empty bodies, so any event delivered to this listener is
 * ignored.
 */
package download.notification;

import android.content.Context;
import callback.TwsCallback;

/**
 * 空的实现
 */
public class NoOpDownloadListener implements TwsCallback {
    @Override
    public void onInit(Context context) {
    }

    @Override
    public void onDownloadCreated(Context context, long id) {
    }

    @Override
    public void onDownloadClicked(Context context, long id) {
    }

    @Override
    public void onDownloadDeleted(Context context, long id) {
    }
}
