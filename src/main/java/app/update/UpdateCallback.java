/*
 * Receives the stages of one update check: its start, an integer error code, or a result that is
 * null when no update applies.
 */
package app.update;

import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.UpdateInfo;

public interface UpdateCallback {
    void onCheckError(SimpleEarInfo simpleEarInfo, int i);

    void onCheckResult(SimpleEarInfo simpleEarInfo, UpdateInfo updateInfo);

    void onCheckStart(SimpleEarInfo simpleEarInfo);
}
