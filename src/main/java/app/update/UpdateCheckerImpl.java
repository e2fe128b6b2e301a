/*
 * Validates its inputs and launches a CheckUpdateTask on the executor supplied by OtaExecutor. It
 * returns false without starting anything when the context or callback is null or UpdateChecks
 * rejects the ear info. cancel does nothing, so a started task runs to completion.
 */
package app.update;

import android.content.Context;

import com.vivo.tws.bean.SimpleEarInfo;

import ota.OtaExecutor;
import ota.UpdateChecks;

public class UpdateCheckerImpl implements UpdateChecker {
    @Override
    public boolean startCheck(Context context, SimpleEarInfo earInfo, UpdateCallback callback) {
        if (context == null || !UpdateChecks.isEarInfoValid(earInfo) || callback == null) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        CheckUpdateTask checkUpdateTask = new CheckUpdateTask(context, earInfo, callback);
        // The current time is passed as the task's string argument, which doInBackground does not
        // read.
        checkUpdateTask.executeOnExecutor(OtaExecutor.getInstance().getExecutor(), String.valueOf(currentTimeMillis));
        return true;
    }

    @Override
    public void cancel() {
    }
}
