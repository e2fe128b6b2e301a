/*
 * Every hook receives a context, and the download hooks identify the download by its long id
 * alone.
 */
package callback;

import android.content.Context;

/**
 * Hooks of the download notifications: set-up, and a download created, clicked or deleted by id.
 */
public interface TwsCallback {
    void onInit(Context context);

    void onDownloadCreated(Context context, long id);

    void onDownloadClicked(Context context, long id);

    void onDownloadDeleted(Context context, long id);
}
