/*
 * Runs on the locator's handler to turn one earbud-status JSON answer into stored locations and a
 * call to the LocationResultListener.
 */
package com.vivo.tws.findheadset.view;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudStatus;

import app.util2.TwsLog;

class StatusParseTask implements Runnable {
    final String response;
    final StatusResponseCallback callback;

    StatusParseTask(StatusResponseCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            // Any failure in parsing or reading the status falls into the catch below, so nothing
            // is saved and the listener is not called.
            EarbudStatus status = (EarbudStatus) (new Gson()).fromJson(this.response, EarbudStatus.class);

            // The phone location is saved in both branches; only an answer whose getInfoFromEarBud
            // is true also moves the stored headset location to this fix.
            if(status.getInfoFromEarBud()) {
                this.callback.listener.locator.savePhoneLocation(this.callback.location);
                this.callback.listener.locator.saveHeadsetLocation(this.callback.location);
            } else {
                this.callback.listener.locator.savePhoneLocation(this.callback.location);
            }

            if(this.callback.listener.locator.locationListener != null) {
                this.callback.listener.locator.locationListener.onLocationResult(this.callback.location, this.callback.listener.locator.found);
            }
        } catch (Exception e) {
            TwsLog.error("FindHeadsetManager", "parse error");
        }

    }
}
