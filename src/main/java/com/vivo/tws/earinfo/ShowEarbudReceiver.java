/*
 * Opens the earbud info screen whenever this receiver gets a broadcast, whatever the intent
 * contains.
 */
package com.vivo.tws.earinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.TwsLog;

public class ShowEarbudReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.setClass(context, ShowEarbudInfoActivity.class);
        // A receiver's context is not an Activity, so the new-task flag is needed to start one
        // from it.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);

        TwsLog.debug("ShowEarbudReceiver", "onReceive");
    }
}
