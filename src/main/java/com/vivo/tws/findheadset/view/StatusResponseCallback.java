/*
 * Carries one location fix to its earbud-status reply and hands each non-null reply to
 * StatusParseTask.
 */
package com.vivo.tws.findheadset.view;

import android.location.Location;

import request.ResponseCallback;

class StatusResponseCallback implements ResponseCallback {
    final LocationUpdateListener listener;
    final Location location;

    StatusResponseCallback(LocationUpdateListener listener, Location location) {
        this.listener = listener;
        this.location = location;
    }

    @Override
    public void onResponse(String response) {
        if(response == null) {
            return;
        }

        // Posting moves parsing, the preference writes and the listener call onto the locator's
        // handler thread.
        this.listener.locator.handler.post(new StatusParseTask(this, response));
    }
}
