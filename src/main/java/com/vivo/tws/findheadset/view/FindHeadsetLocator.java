/*
 * Records where a Bluetooth headset was last seen by listening for network location fixes and
 * storing them for each device. startLocationUpdates binds a preferences file named after the
 * device address and registers LocationUpdateListener. For each fix, that listener sends an
 * earbud-status query, and StatusParseTask handles the answer on this object's handler. That task
 * saves the fix as the phone location in either branch, also saves it as the headset location when
 * the status says so, and then calls the LocationResultListener. setDevice must run before
 * startLocationUpdates for any of this to happen.
 */
package com.vivo.tws.findheadset.view;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import androidx.core.content.PermissionChecker;
import app.bluetooth4.BluetoothProfileConnector;
import app.util2.TwsLog;

public class FindHeadsetLocator {
    /**
     * Created on the constructing thread, so posted status tasks and the delayed stop run on that
     * thread's Looper.
     */
    Handler handler = new Handler();
    BluetoothDevice device;
    Location lastLocation;
    private SharedPreferences mSharedPreferences;
    private LocationManager locationManager;
    private LocationListener locationUpdateListener = new LocationUpdateListener(this);
    boolean found;
    LocationResultListener locationListener;
    private FindHeadsetLocator.StateListener stateListener;
    private FindHeadsetLocator.StatusListener statusListener;
    private Context appContext;

    public FindHeadsetLocator(Context context, BluetoothProfileConnector bluetoothProfileConnector) {
        this.appContext = context.getApplicationContext();
        this.locationManager = (LocationManager)context.getSystemService("location");
    }

    /**
     * bindDevicePrefs must have run first, because mSharedPreferences is dereferenced without a
     * check; coordinates are stored as decimal strings, for example latitude 31.25 becomes
     * "31.25", and apply() writes them asynchronously.
     */
    final void saveHeadsetLocation(Location location) {
        SharedPreferences.Editor editor = this.mSharedPreferences.edit();
        editor.putString("key_headset_location_lat", String.valueOf(location.getLatitude()));
        editor.putString("key_headset_location_lon", String.valueOf(location.getLongitude()));
        editor.apply();
    }

    final void savePhoneLocation(Location location) {
        SharedPreferences.Editor editor = this.mSharedPreferences.edit();
        editor.putString("key_phone_location_lat", String.valueOf(location.getLatitude()));
        editor.putString("key_phone_location_lon", String.valueOf(location.getLongitude()));
        editor.apply();
    }

    /**
     * Each device gets its own private preferences file named by its address (mode 0 is
     * MODE_PRIVATE), so headsets with different addresses keep separate stored locations.
     */
    public void bindDevicePrefs(BluetoothDevice device) {
        this.mSharedPreferences = this.appContext.getSharedPreferences(device.getAddress(), 0);
    }

    /**
     * Returns null when no prefs are bound, when either coordinate key is absent, or when a stored
     * string fails to parse, which is logged; both keys must be present to build a location.
     */
    public Location getHeadsetLocation() {
       if (mSharedPreferences == null) {
           return null;
       }
        try {
            Location location = new Location("");
            String latitude = this.mSharedPreferences.getString("key_headset_location_lat", null);
            String longtitude = this.mSharedPreferences.getString("key_headset_location_lon", null);
            if(latitude != null && longtitude != null) {
                location.setLatitude(Double.valueOf(latitude).doubleValue());
                location.setLongitude(Double.valueOf(longtitude).doubleValue());
                return location;
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("FindHeadsetManager", "error:", e);
        }

        return null;
    }

    /**
     * Reads the phone keys the same way as getHeadsetLocation but has no up-front null check; any
     * exception inside the try is logged and null is returned.
     */
    public Location getPhoneLocation() {
        try {
            Location location = new Location("");
            String latitude = this.mSharedPreferences.getString("key_phone_location_lat", null);
            String longtitude = this.mSharedPreferences.getString("key_phone_location_lon", null);
            if(latitude != null && longtitude != null) {
                location.setLatitude(Double.valueOf(latitude).doubleValue());
                location.setLongitude(Double.valueOf(longtitude).doubleValue());
                return location;
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("FindHeadsetManager", "error:", e);
        }

        return null;
    }

    public void notifyState(boolean state) {
        if(this.stateListener != null) {
            this.stateListener.onStateChanged(state);
        }

    }

    /**
     * Removes the single listener instance that startLocationUpdates registered; reusing that one
     * instance lets removeUpdates match it.
     */
    public void stopLocationUpdates() {
        this.locationManager.removeUpdates(this.locationUpdateListener);
    }

    public void startLocationUpdates() {
        if(this.device != null) {
            this.bindDevicePrefs(this.device);
        }

        // Either fine or coarse permission is enough; 0 is PackageManager.PERMISSION_GRANTED.
        if(this.appContext.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0 || this.appContext.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0) {
            TwsLog.debug("FindHeadsetManager", "requeset: ");

            if(this.device != null) {
                TwsLog.info("FindHeadsetManager", "requestLocationUpdates");
                this.bindDevicePrefs(this.device);

                try {
                    // Network provider, with updates at least 5000 ms apart and only after moving
                    // at least 1 m; a failure is logged and the delayed stop is still scheduled.
                    this.locationManager.requestLocationUpdates("network", 5000L, 1.0F, this.locationUpdateListener);
                } catch (Exception e) {
                    TwsLog.debugWithThrowable("FindHeadsetManager", "requestLocationUpdates", e);
                }

                // Stop listening for location updates after 30 seconds
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If both permissions were revoked in the meantime, the runnable returns
                        // without calling removeUpdates.
                        if(PermissionChecker.checkSelfPermission(FindHeadsetLocator.this.appContext, "android.permission.ACCESS_FINE_LOCATION") != 0 && PermissionChecker.checkSelfPermission(FindHeadsetLocator.this.appContext, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                            return;
                        }

                        FindHeadsetLocator.this.locationManager.removeUpdates(FindHeadsetLocator.this.locationUpdateListener);
                    }
                }, 30000L);
            }
        } else {
            TwsLog.debug("FindHeadsetManager", "triggerUpdateLocation failed, permission needed");
        }

    }

    public void setLocationResultListener(LocationResultListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Without a device no updates are requested, and LocationUpdateListener reads this device's
     * address for every query.
     */
    public void setDevice(BluetoothDevice device) {
        TwsLog.info("FindHeadsetManager", "device is " + device);
        this.device = device;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public interface StateListener {
        void onStateChanged(boolean state);
    }

    public interface LocationResultListener {
        void onLocationResult(Location location, boolean found);
    }

    public interface StatusListener {

    }
}
