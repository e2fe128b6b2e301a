/*
 * Stand-in for the Baidu map SDK (not served from Maven Central), with only the members
 * FindHeadsetActivity calls. No map tiles are drawn: the map area is a plain view that shows the
 * markers and circles handed to it at their places around the map status target. The map takes
 * GPS (WGS-84) coordinates; reverse geocoding hands on to the platform Geocoder.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;
import java.util.Locale;

public final class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the address of the option's place up on a worker thread; the listener hears the
     * result on the main thread. Returns false when there is nothing to look up.
     */
    /** Stops handing results on. */
    public void destroy() {
        listener = null;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (option == null || option.location == null || SDKInitializer.getContext() == null) {
            return false;
        }
        new Thread(() -> {
            ReverseGeoCodeResult result = new ReverseGeoCodeResult();
            try {
                List<Address> found = new Geocoder(SDKInitializer.getContext(), Locale.getDefault())
                        .getFromLocation(option.location.latitude, option.location.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        text.append(address.getAddressLine(i));
                    }
                    // The postal code is passed as the city code, unlike the Baidu SDK, whose city
                    // code is its own city identifier.
                    result.found(text.toString(), address.getPostalCode());
                }
            } catch (Exception e) {
                // no geocoder service or no network: the result stays "not found"
            }
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            });
        }, "GeoCoder").start();
        return true;
    }
}
