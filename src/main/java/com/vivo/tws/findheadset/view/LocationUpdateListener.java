/*
 * Receives location fixes for FindHeadsetLocator and turns each non-null fix into an earbud-status
 * query for the locator's device, carrying the fix along in a StatusResponseCallback.
 */
package com.vivo.tws.findheadset.view;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import vipc.RequestSender;
import com.vivo.vipc.databus.request.Request;
import app.util2.TwsLog;

class LocationUpdateListener implements LocationListener {
    final FindHeadsetLocator locator;

    LocationUpdateListener(FindHeadsetLocator locator) {
        this.locator = locator;
    }

    @Override
    public void onLocationChanged(Location location) {
        TwsLog.debug("FindHeadsetManager", "onLocationChanged: ");
        if(location != null) {
            // Stored before the query goes out, so the locator holds the newest fix even if no
            // status answer arrives.
            this.locator.lastLocation = location;
            // Keyed by the device address; setDevice must have run, and startLocationUpdates only
            // registers this listener when a device is set.
            Request command = RequestSender.createQuery("get_earbud_status", this.locator.device.getAddress(), "");
            RequestSender.send(command, new StatusResponseCallback(this, location));
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        TwsLog.debug("FindHeadsetManager", "onStatusChanged: ");
    }

    @Override
    public void onProviderEnabled(String provider) {
        TwsLog.debug("FindHeadsetManager", "onProviderEnabled: ");
    }

    @Override
    public void onProviderDisabled(String provider) {
        TwsLog.debug("FindHeadsetManager", "onProviderDisabled: ");
    }
}
