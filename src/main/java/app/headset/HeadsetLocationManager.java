/*
 * Records where the phone was when a true-wireless headset was last seen, keyed by the headset's
 * address. An AttrEvent from the event bus sets the requestActive flag and resolves the device by
 * MAC; for TWS devices it posts requestLocation to the main thread. That method picks the device's
 * SharedPreferences, checks location permission, starts network-provider updates and schedules a
 * stop after 30 s. The first fix is stored as the phone location, and also as the headset location
 * when the last event was enabled.
 */
package app.headset;

import app.event.AttrEvent;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

import app.util2.TwsLog;

import app.util3.VivoBluetoothUtils;

import app.ixdazo.BluetoothUtils;

import androidx.core.content.PermissionChecker;

import event.bus.EventBusUtils;

/**
 * Store the location of the last use of headphones
 */
public class HeadsetLocationManager {
    private Context appContext;
    private LocationManager locationManager;
    /**
     * Uses the main looper, so fix storage, requestLocation and the delayed stop all run on the
     * main thread and touch preferences there.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by initPreferences to a file named after the device address. It is non-null whenever
     * updates are active, because updates are only requested after a non-null device has set it.
     */
    private SharedPreferences preferences;
    /**
     * Written on the event bus's thread and read on the main thread when a fix arrives. Whichever
     * event came last decides whether the headset location is saved.
     */
    private AtomicBoolean requestActive = new AtomicBoolean(false);

    public HeadsetLocationManager(Context context) {
        appContext = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Registration lets onGaiaPingEvent receive AttrEvent posts; unregister is the matching
        // teardown.
        EventBusUtils.registerIfNeeded(this);
    }

    private void saveHeadsetLocation(Location location) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("key_headset_location_lat", String.valueOf(location.getLatitude()));
        editor.putString("key_headset_location_lon", String.valueOf(location.getLongitude()));
        editor.apply();
    }

    private void savePhoneLocation(Location location) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("key_phone_location_lat", String.valueOf(location.getLatitude()));
        editor.putString("key_phone_location_lon", String.valueOf(location.getLongitude()));
        editor.apply();
    }

    public void initPreferences(BluetoothDevice device) {
        preferences = appContext.getSharedPreferences(device.getAddress(), Context.MODE_PRIVATE);
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            TwsLog.debug("FindHeadsetLocationManager", "onLocationChanged: ");
            if (location != null) {
                // The save is posted to the main handler, so it runs on the same thread as
                // requestLocation, which may just have switched preferences.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With the flag set, both records get the same fix. Otherwise only the
                        // phone location is refreshed and the stored headset location keeps its
                        // old value.
                        if (requestActive.get()) {
                            savePhoneLocation(location);
                            saveHeadsetLocation(location);
                        } else {
                            savePhoneLocation(location);
                        }
                        // Stopping after the first fix makes each request a one-shot lookup. The
                        // 30 s timeout in requestLocation covers the case where no fix arrives.
                        stopLocationUpdates();
                    }
                });
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            TwsLog.debug("FindHeadsetLocationManager", "onStatusChanged: ");
        }

        @Override
        public void onProviderEnabled(String provider) {
            TwsLog.debug("FindHeadsetLocationManager", "onProviderEnabled: ");
        }

        @Override
        public void onProviderDisabled(String provider) {
            TwsLog.debug("FindHeadsetLocationManager", "onProviderDisabled: ");
        }
    };

    public void unregister() {
        try {
            EventBusUtils.unregisterIfNeeded(this);
            stopLocationUpdates();
            // Drops pending posts, including the delayed stop and any queued save, so none of them
            // runs after teardown.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            TwsLog.info("FindHeadsetLocationManager", "onTerminate unregister  Failed " + e);
        }
    }

    /**
     * Failures are logged rather than thrown. This lets the fix callback, the timeout and
     * unregister all call it in any order, even more than once.
     */
    public void stopLocationUpdates() {
        try {
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("FindHeadsetLocationManager", "error:", e);
        }
    }

    public void requestLocation(BluetoothDevice device) {
        if (device != null) {
            // Preferences switch to this device before the permission check. A later fix is
            // therefore stored under the newest device even if this request returns early.
            initPreferences(device);
        }
        // Proceeds if either fine or coarse location is granted. With neither, nothing is
        // requested and no timeout is scheduled.
        if (appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            TwsLog.debug("FindHeadsetLocationManager", "triggerUpdateLocation failed, permission needed");
            return;
        }

        TwsLog.debug("FindHeadsetLocationManager", "requeset: ");
        if (device == null) {
            return;
        }
        TwsLog.info("FindHeadsetLocationManager", "requestLocationUpdates");
        try {
            // Asks for updates at most every 5000 ms or 1 m of movement. The listener normally
            // ends them after one fix.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 1f, locationListener);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("FindHeadsetLocationManager", "requestLocationUpdates", e);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops updates only while a location permission is still held. If both were
                // revoked in the meantime, the stop is skipped.
                if (PermissionChecker.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    stopLocationUpdates();
                }
            }
        }, 30000);

    }

    @Subscribe
    public void onGaiaPingEvent(AttrEvent attrEvent) {
        if (attrEvent == null || attrEvent.getAttr() == null) {
            TwsLog.error("FindHeadsetLocationManager", "event or earbudattr is null");
            return;
        }

        // The flag is set before any device check, so even an event that is dropped below changes
        // how the next fix is stored.
        requestActive.set(attrEvent.isEnabled());

        BluetoothAdapter mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(appContext);
        if (mBluetoothAdapter == null) {
            TwsLog.warn("FindHeadsetLocationManager", "[connect] BluetoothAdapter is null.");
            return;
        }
        BluetoothDevice device = BluetoothUtils.getRemoteDevice(mBluetoothAdapter, attrEvent.getAttr().getMac());
        // Only devices accepted by the TWS check start a request. The request is posted to the
        // main thread rather than run on the event's thread.
        if (VivoBluetoothUtils.isTwsDeviceByUuidOrName(device)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestLocation(device);
                }
            });
        }

    }
}
