/*
 * Contract for starting an update check for one earphone and for cancelling it.
 */
package app.update;

import android.content.Context;

import com.vivo.tws.bean.SimpleEarInfo;

public interface UpdateChecker {
    void cancel();

    boolean startCheck(Context context, SimpleEarInfo simpleEarInfo, UpdateCallback updateCallback);
}
