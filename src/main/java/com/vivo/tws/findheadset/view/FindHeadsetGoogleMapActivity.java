/*
 * Shows a paired earbud set and the phone on a Google map, plays a finding sound on the earbuds
 * and offers navigation to the headset's stored position. Each resume walks a chain of checks
 * (stored privacy consent, location service, fine-location permission) before FindHeadsetLocator
 * starts updates, and its location and connection listeners call back into this activity. Drawing
 * first asks the earbud service for the connection state: a connected headset gets one combined
 * marker, otherwise phone and headset get separate markers. Address text comes from the Geocoding
 * web API or the platform Geocoder through handler messages. Drawing does nothing until onMapReady
 * supplies the map.
 */
package com.vivo.tws.findheadset.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.vivo.tws.bean.ConnectionStateNotification;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.tws.findheadset.bean.AddressBean;
import com.vivo.tws.privacy.view.PrivacyTermsDialogActivity;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vivotitleview.BbkTitleView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.bluetooth4.BluetoothProfileConnector;
import app.dialog.NormalDialog;

import app.util2.TwsLog;
import app.util2.TwsTypeFace;
import app.util2.ViewUtils;

import app.util3.BitFlags;
import app.util3.VivoBluetoothUtils;
import app.util3.VivoUtils;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import okhttp3.Callback;
import http.HttpClientHolder;

import androidx.core.content.PermissionChecker;

import helper.DialogHelper;

import vipc.RequestSender;
import request.ResponseCallback;

/**
 * Implements OnMapReadyCallback to receive the map once it is built, and OnCameraChangeListener to
 * track the zoom level, which decides whether the 50-metre accuracy circles around the markers are
 * visible.
 */
public class FindHeadsetGoogleMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener {

    private static final String TAG = "FindHeadsetGoogleMapActivity";

    /**
     * Handler message whose obj carries a resolved address string; a null or empty obj leaves the
     * headset label as it was.
     */
    private static final int MSG_GET_GOOGLE_MAP_URL_DATA = 0x01;

    /**
     * Handler message that shows the network error dialog; checkNetworkState queues it with a 400
     * ms delay so that repeated checks collapse into one dialog.
     */
    private static final int MSG_SHOW_NETWORK_ERROR = 0x66;

    /**
     * Null until onMapReady runs; every drawing and camera method checks it and returns early
     * while it is unset, so location results that arrive earlier only update the labels or
     * nothing.
     */
    GoogleMap googleMap;
    MapView mapView;
    TextView headsetLocationText;
    TextView titleLocationText;
    ImageView refreshLocationButton;
    ImageView connectionSoundIcon;
    TextView playSoundButton;
    TextView navigationText;
    private Marker earbudMarker;

    /**
     * Most recent non-null location passed to updateMapLocation. refreshPhoneMaps and
     * refreshTwsMaps prefer it over the locator's stored phone location, and the play-sound click
     * uses it to refresh the address label.
     */
    Location lastLocation;
    private Circle phoneCircle;
    private CircleOptions phoneCircleOptions;
    private Circle headsetCircle;
    private CircleOptions headsetCircleOptions;
    BluetoothDevice device;
    /**
     * True while the finding sound is considered on. toggleFindVoice flips it, while the Bluetooth
     * receiver, the state listener and onPause force it back to false.
     */
    private volatile boolean isVoicePlaying = false;
    private SharedPreferences sharedPreferences;

    private BbkTitleView bbkTitleView;
    private AnimationDrawable voiceAnim;

    private BluetoothProfileConnector mConnector;
    FindHeadsetLocator headsetFindManager;
    private TwsConfig.TwsConfigBean mTwsConfigBean;
    NormalDialog offWearDialog;
    private boolean mPrivacyForFind;
    private boolean mLocServiceEnable;
    Context mContext;
    private ConnectivityManager mConnectivityManager;
    private OkHttpClient mOkHttpClient;
    private View mMapRefresh;
    private boolean ready = true;
    /**
     * Last points drawn by drawPhoneAndTwsMarkers. They are only ever overwritten, not cleared, so
     * a later call that skips an all-zero point keeps the earlier value for the bounds check in
     * that method.
     */
    private LatLng phoneLatLng = null;
    private LatLng headsetLatLng = null;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage and every posted runnable run there; network and service callbacks hop through
     * it before touching views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_GOOGLE_MAP_URL_DATA:
                    String addressObject = (String) msg.obj;
                    // Null or empty text is skipped, so a failed lookup keeps whatever address was
                    // shown before.
                    if (!TextUtils.isEmpty(addressObject)) {
                        headsetLocationText.setText(addressObject);
                    }
                    break;
                case MSG_SHOW_NETWORK_ERROR:
                    DialogHelper.showNetworkErrorDialog(mContext);
                    break;
                default:
                    break;
            }
        }
    };
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Only the final off and on states reset the sound button; the intermediate turning
            // states and a missing extra, read as -1, leave it as is.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                isVoicePlaying = false;
                playSoundButton.setText(StringRes.tws_pair_play_sound);
            }
        }
    };
    /**
     * Receives each location result from the locator. A null result shows a short toast whose text
     * is the literal string given, while a real fix re-enables the refresh button that the refresh
     * paths disabled and redraws the map through updateMapLocation.
     */
    FindHeadsetLocator.LocationResultListener locationResultListener = new FindHeadsetLocator.LocationResultListener() {
        @Override
        public void onLocationResult(Location location, boolean maps) {
            if (location == null) {
                Toast.makeText(mContext, "tws_pair_no_location", Toast.LENGTH_SHORT).show();
            } else {
                refreshLocationButton.setEnabled(true);
                updateMapLocation(location);
            }
        }
    };
    private FindHeadsetLocator.StateListener stateListener = new FindHeadsetLocator.StateListener() {
        @Override
        public void onStateChanged(final boolean connected) {
            TwsLog.info(TAG, "gaiaState:" + connected);
            // Posted to the handler so the view changes in refreshUi run on the main thread.
            handler.post(() -> refreshUi(connected));
        }

        // Resets the play state, enables or disables the sound and refresh controls for the new
        // connection state, then redraws the headset location and restarts location updates.
        private void refreshUi(boolean connected) {
            TwsLog.info(TAG, "start refresh UI");
            isVoicePlaying = false;
            playSoundButton.setText(StringRes.tws_pair_play_sound);
            updateSoundControls(connected);
            triggerUpdateLocation();
        }
    };

    /**
     * Sets the labels, the refresh icon and the camera by connection state. When connected it
     * names the given point the current position and reverse-geocodes it; otherwise it ignores the
     * argument and shows the headset location stored by the locator as the end position. A null
     * latLng in the connected case shows the retry text instead of an address.
     */
    final void triggerUpdateGeoLocation(final LatLng latLng) {
        if (googleMap == null) {
            TwsLog.info(TAG, "triggerUpdateGeoLocation, mGoogleMap is null");
            return;
        }
        // The query result arrives asynchronously; a null response changes nothing on screen.
        RequestSender.sendRequest(RequestSender.createQuery("get_connection_state", device.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any parse failure, including a response without a connection state whose
                        // intValue call throws, is logged and leaves the views untouched.
                        try {
                            Gson gson = new Gson();
                            final ConnectionStateNotification connecType = gson.fromJson(response, ConnectionStateNotification.class);
                            if (device != null && connecType.getConnectionState().intValue() == BluetoothProfile.STATE_CONNECTED) {
                                titleLocationText.setText(StringRes.tws_pair_current_position);
                                refreshLocationButton.setImageResource(DrawableRes.map_refresh_icon_rom13);
                                navigationText.setText(StringRes.tws_pair_refresh_location);
                                navigationText.setTextColor(getColor(ColorRes.map_headset_position_color_gray));
                                if (latLng == null) {
                                    headsetLocationText.setText(StringRes.tws_pair_no_location_retry);
                                } else {
                                    // The Location only wraps the point so reverseGeocodeAddress
                                    // can read its latitude and longitude; the empty provider name
                                    // is not read there.
                                    Location location = new Location("");
                                    location.setLatitude(latLng.latitude);
                                    location.setLongitude(latLng.longitude);
                                    reverseGeocodeAddress(location);
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                                }
                            } else {
                                // Not connected: the point shown is the headset's stored location,
                                // not the latLng argument.
                                Location location = headsetFindManager.getHeadsetLocation();
                                if (location != null) {
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                    reverseGeocodeAddress(location);
                                    refreshLocationButton.setImageResource(DrawableRes.map_location_icon_rom13);
                                    refreshLocationButton.setEnabled(true);
                                } else {
                                    // Without a stored headset location there is nothing to
                                    // navigate to, so the button is disabled and a no-location
                                    // text is shown.
                                    refreshLocationButton.setEnabled(false);
                                    headsetLocationText.setText(StringRes.tws_pair_no_headset_location);
                                    refreshLocationButton.setImageResource(DrawableRes.map_location_icon_rom13);
                                }
                                navigationText.setTextColor(mContext.getColor(ColorRes.map_headset_position_color));
                                navigationText.setText(StringRes.tws_pair_to_there);
                                titleLocationText.setText(StringRes.tws_pair_end_position);
                            }
                        } catch (Exception e) {
                            TwsLog.error(TAG, "parse error");
                        }
                    }
                });
            }
        });
    }

    /**
     * Draws the locator's current headset location right away, then starts location updates whose
     * results return through locationResultListener.
     */
    private void triggerUpdateLocation() {
        TwsLog.debug(TAG, "triggerUpdateLocation");
        updateMapLocation(headsetFindManager.getHeadsetLocation());
        headsetFindManager.startLocationUpdates();
    }

    /**
     * Circles show only above zoom 15. Markers are placed at exactly zoom 15, so onCameraChange
     * reports 15.0, 15 > 15 is false and circles stay hidden until the user zooms in; zoomLevel
     * starts at -1, so they are also hidden before the first camera change.
     */
    private void updateCircleVisibility() {
        if (zoomLevel > 15) {
            if (phoneCircle != null) {
                phoneCircle.setVisible(true);
            }

            if (headsetCircle != null) {
                headsetCircle.setVisible(true);
            }
        } else {
            if (phoneCircle != null) {
                phoneCircle.setVisible(false);
            }

            if (headsetCircle != null) {
                headsetCircle.setVisible(false);
            }
        }
    }

    /**
     * Remembers the location, asks the service for the connection state, then picks the drawing
     * path: connected redraws the single marker through refreshPhoneMaps, any other state redraws
     * phone and headset through refreshTwsMaps. An empty response or a parse failure only updates
     * the labels through triggerUpdateGeoLocation, with lastLocation's point when a location was
     * passed and null otherwise.
     */
    private void updateMapLocation(final Location location) {
        if (location != null) {
            lastLocation = location;
        }
        RequestSender.sendRequest(RequestSender.createQuery("get_connection_state", device.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                // Both posts run on the handler's thread; the inner runnable executes on a later
                // pass of the message queue than the outer one.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LatLng mLatLng = null;
                                if (TextUtils.isEmpty(response)) {
                                    if (location != null) {
                                        // lastLocation equals the passed location here, since it
                                        // was assigned at the top of the method whenever location
                                        // is non-null.
                                        mLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                                    }
                                    triggerUpdateGeoLocation(mLatLng);
                                } else {
                                    try {
                                        Gson gson = new Gson();
                                        ConnectionStateNotification connectionType = gson.fromJson(response, ConnectionStateNotification.class);
                                        if (device != null && connectionType.getConnectionState().intValue() == BluetoothProfile.STATE_CONNECTED) {
                                            refreshPhoneMaps();
                                        } else {
                                            refreshTwsMaps();
                                        }
                                    } catch (Exception e) {
                                        if (location != null) {
                                            mLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                                        }
                                        triggerUpdateGeoLocation(mLatLng);
                                        TwsLog.error(TAG, "parse  earbudStatus error ");
                                    }
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Steps of the consent chain: 1 checks stored privacy consent, 2 checks that a location
     * provider is on, 3 requests the fine-location permission. Each step moves on only when its
     * condition holds, so a dialog or a missing flag stops the chain until onResume restarts it at
     * step 1.
     */
    private void checkPrivacyStep(int step) {
        TwsLog.debug(TAG, "checkLocPrivacyAndPermissions step == " + step);
        switch (step) {
            case 1:
                checkPrivacyAuthorization();
                break;
            case 2:
                checkLocService();
                break;
            case 3:
                requestMapPermissions();
            default:
                break;
        }
    }

    /**
     * Returns unless consent is recorded; the provider state is stored in mLocServiceEnable
     * because requestMapPermissions and onBackPressed read it later.
     */
    private void checkLocService() {
        if (!mPrivacyForFind) {
            TwsLog.debug(TAG, "checkLocService: mPrivacyForFind = false");
            return;
        }
        mLocServiceEnable = isLocationServiceEnabled(this);
        if (!mLocServiceEnable) {
            showLocationServiceDialog();
        } else {
            checkPrivacyStep(3);
        }
    }

    /**
     * Runs only after consent. With no active network, or one that is not available, any pending
     * error message is dropped and a new one queued 400 ms later, so two calls 100 ms apart show
     * the dialog once.
     */
    private void checkNetworkState() {
        if (!mPrivacyForFind) {
            TwsLog.debug(TAG, "checkNetworkState: mPrivacyForFind = false");
            return;
        }
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            if (handler.hasMessages(MSG_SHOW_NETWORK_ERROR)) {
                handler.removeMessages(MSG_SHOW_NETWORK_ERROR);
            }
            handler.sendEmptyMessageDelayed(MSG_SHOW_NETWORK_ERROR, 400);
        }
    }

    /**
     * The decision uses the value read synchronously from preferences; the peer lookup started by
     * loadPrivacyState updates mPrivacyForFind later and does not reopen this branch, so the
     * dialog may already be shown by then.
     */
    private void checkPrivacyAuthorization() {
        loadPrivacyState(false);
        TwsLog.debug(TAG, "checkPrivacyAuthorziation: mPrivacyForFind = " + mPrivacyForFind);
        if (!mPrivacyForFind) {
            showPrivacyDialog();
        } else {
            checkPrivacyStep(2);
        }
    }

    private boolean mSettingOpen;

    /**
     * The first call opens the app's system settings page and sets mSettingOpen; any later call,
     * such as a second denial after returning, closes the screen instead. mSettingOpen is set only
     * after startActivity succeeds and is not cleared anywhere in this class.
     */
    private void openAppDetailsSettings() {
        if (mSettingOpen) {
            finish();
            return;
        }
        TwsLog.debug(TAG, "onRequestPermissionsResult start ACTION_APPLICATION_DETAILS_SETTINGS");
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            mSettingOpen = true;
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "checkRequestPermissionsSettings", e);
        }
    }

    /**
     * With afterAgree true, consent is recorded in memory only. Otherwise it is read from the
     * TWS_DEVICE_LOCATION preferences keyed by this device's address; if absent there, the service
     * is asked for the earbud attributes so the key of the peer address can be checked as well.
     */
    private void loadPrivacyState(boolean afterAgree) {
        if (!afterAgree) {
            // sharedPreferences is loaded in onCreate, before onResume can reach this line.
            mPrivacyForFind = sharedPreferences.getBoolean(device.getAddress(), false);
            boolean fetchRemotePrivacy = !mPrivacyForFind;
            if (fetchRemotePrivacy) {
                RequestSender.sendRequest(RequestSender.createQuery("get_earbud_attr", device.getAddress(), ""), new ResponseCallback() {

                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Gson gson = new Gson();
                                    EarbudAttr attr = gson.fromJson(response, EarbudAttr.class);
                                    String address = attr.getPeer();
                                    mPrivacyForFind = sharedPreferences.getBoolean(address, false);
                                } catch (Exception e) {
                                    TwsLog.error(TAG, "parse error");
                                }
                            }
                        });
                    }
                });
            }
        } else {
            mPrivacyForFind = true;
        }
    }

    /**
     * Preferences read by loadPrivacyState; keys are device addresses and values are the consent
     * flag.
     */
    private void loadLocationPrefs() {
        sharedPreferences = getSharedPreferences("TWS_DEVICE_LOCATION", MODE_PRIVATE);
    }

    /**
     * Decides whether to start the sound directly or first warn that an earbud is worn. A config
     * whose feature reports earphoneMonitor 0 skips the wear check; otherwise the earbud settings
     * are fetched and, with wear monitoring switched off, the sound toggles, else the earbud state
     * flags are read and any worn earbud shows the take-off dialog first.
     */
    private void checkEarbudWearState(final EarbudStatus earbudStatus) {
        if (earbudStatus == null) {
            return;
        }
        // Built only for the log line that follows.
        SimpleEarInfo simpleEarInfo = SimpleEarInfo.newInstance(earbudStatus);
        TwsLog.info(TAG, "the simpleEarInfo : earmodel:" + simpleEarInfo.getEarModel());
        if (mTwsConfigBean != null && mTwsConfigBean.getFeature() != null && mTwsConfigBean.getFeature().getEarphoneMonitor()
                == 0) {
            // Posted so the view changes in toggleFindVoice run on the handler's thread.
            handler.post(() -> toggleVoiceSound());
            return;
        }
        RequestSender.sendRequest(RequestSender.createCommand("get_settings", device.getAddress(), ""), new ResponseCallback() {

            @Override
            public void onResponse(String response) {
                if (response == null) {
                    return;
                }
                try {
                    // Parsing happens inside the response callback; only the wear check, which
                    // touches views, is posted to the handler.
                    Gson gson = new Gson();
                    EarbudSettings earbudSettings = gson.fromJson(response, EarbudSettings.class);
                    if (earbudSettings == null) {
                        return;
                    }
                    TwsLog.info(TAG, "the earbudSettings: WearMonitorSwitch():" + earbudSettings.getWearMonitorSwitch());
                    handler.post(() -> checkWearState(earbudSettings, earbudStatus));
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(TAG, "parse  earbudSettings fail", e);
                }
            }

            private void checkWearState(EarbudSettings earbudSettings, EarbudStatus earbudStatus) {
                if (earbudSettings.getWearMonitorSwitch() == 0) {
                    toggleFindVoice();
                } else {
                    // The two flag tests on earState are read as left and right wear; either one
                    // set means at least one earbud is in an ear, which triggers the warning.
                    int earState = earbudStatus.getEarState();
                    boolean leftWear = BitFlags.isFlag8(earState);
                    boolean rightWear = BitFlags.isFlag4(earState);
                    if (leftWear || rightWear) {
                        showTakeOffHeadsetDialog();
                    } else {
                        toggleFindVoice();
                    }
                }
            }
        });
    }

    /**
     * Clears the map and draws a phone marker and a headset marker, each with a 50-metre circle,
     * skipping a point whose latitude and longitude are both exactly zero. The camera goes to the
     * phone point at zoom 15; when the service then reports the headset as not connected, it moves
     * to the centre of both points at zoom 10.
     */
    private void drawPhoneAndTwsMarkers(Location phoneLocation, Location headsetLocation, BitmapDescriptor phoneFind, BitmapDescriptor headsetFind) {
        if (googleMap == null) {
            TwsLog.info(TAG, "drawMarkPhoneAndTws, mGoogleMap is null");
            return;
        }
        // clear() also removes the previous circles and any marker drawn by drawSingleMarker.
        googleMap.clear();
        List<LatLng> latLngList = new ArrayList<>();
        // A point is drawn unless both coordinates are zero: (0.0, 12.5) is drawn, (0.0, 0.0) is
        // skipped.
        if (!isZeroCoordinate(phoneLocation.getLatitude()) || !isZeroCoordinate(phoneLocation.getLongitude())) {
            LatLng point = new LatLng(phoneLocation.getLatitude(), phoneLocation.getLongitude());
            phoneLatLng = point;
            latLngList.add(point);
            MarkerOptions phoneMarker = new MarkerOptions().position(point)
                    .zIndex(1000)
                    .icon(phoneFind);
            googleMap.addMarker(phoneMarker);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(phoneLatLng, 15));
            // The radius is in metres; the circle's visibility then follows the zoom through
            // updateCircleVisibility.
            phoneCircleOptions = new CircleOptions()
                    .center(point)
                    .radius(50)
                    .fillColor(getColor(ColorRes.map_mark_circle_color))
                    .strokeWidth(0);
            if (phoneCircle != null) {
                phoneCircle.remove();
            }
            phoneCircle = googleMap.addCircle(phoneCircleOptions);
        }
        if (!isZeroCoordinate(headsetLocation.getLatitude()) || !isZeroCoordinate(headsetLocation.getLongitude())) {
            LatLng point = new LatLng(headsetLocation.getLatitude(), headsetLocation.getLongitude());
            headsetLatLng = point;
            latLngList.add(point);
            MarkerOptions headsetMarker = new MarkerOptions().position(point)
                    .zIndex(1000)
                    .icon(headsetFind);
            googleMap.addMarker(headsetMarker);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(phoneLatLng, 15));
            headsetCircleOptions = new CircleOptions()
                    .center(point)
                    .radius(50)
                    .fillColor(getColor(ColorRes.map_mark_circle_color))
                    .strokeWidth(0);
            if (headsetCircle != null) {
                headsetCircle.remove();
            }
            headsetCircle = googleMap.addCircle(headsetCircleOptions);
            updateCircleVisibility();
        }
        // The connection state is asked again only to decide whether the camera should widen to
        // show both points.
        RequestSender.sendRequest(RequestSender.createQuery("get_connection_state", device.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            ConnectionStateNotification connectionType = gson.fromJson(response, ConnectionStateNotification.class);
                            if (device != null && connectionType.getConnectionState().intValue() != BluetoothProfile.STATE_CONNECTED) {
                                try {
                                    // Reads the fields, not the parameters, so the bounds may use
                                    // a point kept from an earlier call; an all-zero point on
                                    // either side leaves the camera where it is.
                                    if(phoneLatLng != null && headsetLatLng != null) {
                                        if(isZeroCoordinate(phoneLatLng.latitude) &&
                                                isZeroCoordinate(phoneLatLng.longitude)) {
                                            return;
                                        }
                                        if(isZeroCoordinate(headsetLatLng.latitude) &&
                                                isZeroCoordinate(headsetLatLng.longitude)) {
                                            return;
                                        }
                                        // The builder orders the two points into southwest and
                                        // northeast corners, whatever their relative position.
                                        LatLngBounds latLngBounds = LatLngBounds.builder().include(phoneLatLng).include(headsetLatLng).build();
                                        // Example: phone at (10, 20) and headset at (12, 24) give
                                        // a centre of (11, 22), shown at zoom 10.
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngBounds.getCenter(), 10));
                                    }
                                } catch (Exception e) {
                                    TwsLog.errorWithThrowable(TAG, "error:", e);
                                }
                            }
                        }catch (Exception ex) {
                            TwsLog.errorWithThrowable(TAG, "parse error", ex);
                        }
                    }
                });
            }
        });
    }

    /**
     * Compares bit patterns, so only positive 0.0 counts as zero: -0.0 has a different pattern and
     * is treated as a real coordinate, and NaN is never zero.
     */
    private boolean isZeroCoordinate(double value) {
        boolean isZero = false;
        try {
            isZero = (Double.doubleToLongBits(value) == Double.doubleToLongBits(0.0));
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "error:", e);
        }
        return isZero;
    }

    /**
     * Draws one marker with a 50-metre circle and centres the camera there at zoom 15. Null input,
     * the point (0, 0) and a missing map draw nothing. The first call adds the marker as is; later
     * calls clear the map first, which also removes circles and the markers drawn by
     * drawPhoneAndTwsMarkers.
     */
    private void drawSingleMarker(Location location, BitmapDescriptor bitmapDescriptor) {
        if (location == null) {
            return;
        }
        if (isZeroCoordinate(location.getLatitude()) && isZeroCoordinate(location.getLongitude())) {
            return;
        }
        if (googleMap == null) {
            TwsLog.info(TAG, "drawSingleMarker, mGoogleMap is null");
            return;
        }
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        if (earbudMarker == null) {
            TwsLog.info(TAG, "drawSingleMarker, mEarBudMarker == null");
            MarkerOptions earBudMarkerOptions = new MarkerOptions().position(point)
                    .icon(bitmapDescriptor);
            earbudMarker = googleMap.addMarker(earBudMarkerOptions);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
        } else {
            googleMap.clear();
            MarkerOptions earBudMarkerOptions = new MarkerOptions().position(point)
                    .icon(bitmapDescriptor);
            earbudMarker = googleMap.addMarker(earBudMarkerOptions);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
            TwsLog.info(TAG, "drawSingleMarker, mEarBudMarker != null,etPosition(point)");
        }

        // The circle is stored in phoneCircle whichever icon was drawn, so this path leaves
        // headsetCircle untouched.
        phoneCircleOptions = new CircleOptions()
                .center(point)
                .radius(50)
                .fillColor(getColor(ColorRes.map_mark_circle_color))
                .strokeWidth(0);
        if (phoneCircle != null) {
            phoneCircle.remove();
        }
        phoneCircle = googleMap.addCircle(phoneCircleOptions);
        updateCircleVisibility();
    }

    /**
     * Puts the sound and refresh controls into their idle state for the given connection: a
     * connected headset can play sound and refresh its position, while a disconnected one shows
     * the navigate label and the location icon, with sound and refresh disabled.
     */
    private void updateSoundControls(final boolean connected) {
        if (voiceAnim != null && voiceAnim.isRunning()) {
            voiceAnim.stop();
        }
        connectionSoundIcon.setImageResource(DrawableRes.map_sound_rom13);
        connectionSoundIcon.setEnabled(connected);
        playSoundButton.setEnabled(connected);
        playSoundButton.setText(StringRes.tws_pair_play_sound);
        refreshLocationButton.setEnabled(connected);
        if (connected) {
            refreshLocationButton.setImageResource(DrawableRes.map_refresh_icon_rom13);
            navigationText.setText(StringRes.tws_pair_refresh_location);
        } else {
            refreshLocationButton.setImageResource(DrawableRes.map_location_icon_rom13);
            navigationText.setText(StringRes.tws_pair_to_there);
        }
    }

    /**
     * Loads the feature config for this device by address and name; setAudioPlay and
     * checkEarbudWearState read it later. A failed parse or a config without a feature closes the
     * screen, and the finally block makes that check run even when parsing throws.
     */
    private void loadTwsConfig() {
        if (device != null) {
            RequestSender.sendRequest(RequestSender.buildConfigRequest("get_config_by_name", device.getAddress(), device.getName()), new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    TwsLog.debug(TAG, "GET_CONFIG_BY_NAME => onResponse:" + response);
                    try {
                        Gson gson = new Gson();
                        mTwsConfigBean = gson.fromJson(response, TwsConfig.TwsConfigBean.class);
                        TwsLog.debug(TAG,  mTwsConfigBean == null ? "data is null" : "data is not null");
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable(TAG, "GET_CONFIG_BY_NAME", e);
                    } finally {
                        runOnUiThread(() -> checkConfig());
                    }
                }

                private void checkConfig() {
                    if (mTwsConfigBean == null || mTwsConfigBean.getFeature() == null) {
                        TwsLog.debug(TAG, "config data is null ,so finnish view");
                        finish();
                    }

                }
            });
        }
    }

    /**
     * Sets the title text and its style and makes the left button close the screen.
     */
    private void initToolBar() {
        bbkTitleView.setCenterText(getString(StringRes.vivo_search_earphone_twsneo));
        ViewUtils.applyTextViewStyle(bbkTitleView.getCenterView());
        bbkTitleView.P();
        bbkTitleView.setLeftButtonIcon(2);
        bbkTitleView.setLeftButtonClickListener(view -> finish());

    }

    /**
     * Handles events from the subscription. Only connection_state_changed is acted on, and only
     * its connected and disconnected states are passed to the locator, which then calls
     * stateListener; connecting and disconnecting states are ignored.
     */
    private void handleConnectionStateResponse(Response response) {
        TwsVipcPacket packet = response.getParcelData(TwsVipcPacket.class);
        if (packet == null) {
            TwsLog.error(TAG, "receive error response " + response);
            return;
        }
        String device = packet.getDevice();
        String command = packet.getCommand();
        String eventParam = packet.getParam();
        TwsLog.debug(TAG, "command:" + command + ", device:" +  VivoUtils.maskAddress(device));
        switch (command) {
            case "connection_state_changed":
                Gson gson = new Gson();
                final ConnectionStateNotification connectionState = gson.fromJson(eventParam, ConnectionStateNotification.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectionState != null) {
                            if (connectionState.getConnectionState().intValue() == BluetoothProfile.STATE_CONNECTED) {
                                headsetFindManager.notifyState(true);
                            }
                            if (connectionState.getConnectionState().intValue() == BluetoothProfile.STATE_DISCONNECTED) {
                                headsetFindManager.notifyState(false);
                            }
                        }
                    }
                });
                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * Wires the refresh area and the play button and loads the voice animation used by the sound
     * controls. Both listeners ask the service first, so a click has no visible effect until a
     * response arrives.
     */
    private void setupClickListeners() {
        mMapRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestSender.sendRequest(RequestSender.createQuery("get_connection_state", device.getAddress(), ""), new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        // An empty response means no state is known, so the click does nothing.
                        if (TextUtils.isEmpty(response)) {
                            TwsLog.debug(TAG, "refreshClick==> result is empty");
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Gson gson = new Gson();
                                    final ConnectionStateNotification connecType = gson.fromJson(response, ConnectionStateNotification.class);
                                    int connectState = connecType.getConnectionState().intValue();
                                    // Connected: request a fresh fix and disable the button until
                                    // locationResultListener re-enables it. Otherwise the click
                                    // navigates to the headset's stored location.
                                    if (connectState == BluetoothProfile.STATE_CONNECTED) {
                                        triggerUpdateLocation();
                                        refreshLocationButton.setEnabled(false);
                                    } else {
                                        Location latLng = headsetFindManager.getHeadsetLocation();
                                        if (latLng == null) {
                                            return;
                                        }
                                        double lat = latLng.getLatitude();
                                        double lng = latLng.getLongitude();
                                        // Example: a stored location of 48.85, 2.35 gives
                                        // google.navigation:q=48.85,2.35, handled by the Google
                                        // Maps app if installed; otherwise geo:48.85,2.35 is tried
                                        // with any app, and if nothing handles either, the click
                                        // has no effect.
                                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng);
                                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        mapIntent.setPackage("com.google.android.apps.maps");
                                        // Attempt to start an activity that can handle the Intent
                                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                            TwsLog.info(TAG, "start google map");
                                            startActivity(mapIntent);
                                        } else {
                                            Uri mIntentUri = Uri.parse("geo:" + lat + "," + lng);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, mIntentUri);
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    TwsLog.errorWithThrowable(TAG, "parse earbudStatus error ", e);
                                }
                            }
                        });
                    }
                });
            }
        });
        // The cast requires the anim_voice resource to be an animation-list drawable.
        voiceAnim = (AnimationDrawable) getResources().getDrawable(DrawableRes.anim_voice);
        playSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A playing sound stops at once without a wear check; starting it goes through the
                // earbud status and wear checks first.
                if (isVoicePlaying) {
                    toggleFindVoice();
                } else {
                    RequestSender.sendRequest(RequestSender.createQuery("get_earbud_status", device.getAddress(), ""), new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Gson gson = new Gson();
                                EarbudStatus earbudStatus = gson.fromJson(response, EarbudStatus.class);
                                if (earbudStatus == null) {
                                    return;
                                }
                                // Only a status that reports information from the earbuds
                                // continues to the wear check; otherwise the click starts no
                                // sound.
                                if (device != null && earbudStatus.getInfoFromEarBud()) {
                                    checkEarbudWearState(earbudStatus);
                                }
                            } catch (Exception e) {
                                TwsLog.errorWithThrowable(TAG, "parse error", e);
                            }
                        }

                    });
                    // Independently of the status query, the address label is refreshed for the
                    // last known location; with none known it stays as is.
                    if (lastLocation == null) {
                        return;
                    }
                    LatLng mLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    triggerUpdateGeoLocation(mLatLng);
                }
            }
        });
    }

    /**
     * Location service counts as on when either the GPS or the network provider is enabled.
     */
    private boolean isLocationServiceEnabled(Context context) {
        boolean gps = false;
        boolean network = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return (gps || network);
    }

    private void toggleVoiceSound() {
        toggleFindVoice();
    }

    /**
     * Switches the sound between on and off: the animation starts on one call and stops on the
     * next, the button text follows, isVoicePlaying flips and setAudioPlay sends 1 for on or 0 for
     * off. Without an animation the flag still flips and the command is still sent.
     */
    private void toggleFindVoice() {
        if (voiceAnim != null) {
            if (voiceAnim.isRunning()) {
                connectionSoundIcon.clearAnimation();
                connectionSoundIcon.setImageDrawable(voiceAnim);
                playSoundButton.setText(StringRes.tws_pair_play_sound);
                voiceAnim.stop();
                connectionSoundIcon.setImageResource(DrawableRes.map_sound_rom13);
            } else {
                connectionSoundIcon.clearAnimation();
                connectionSoundIcon.setImageDrawable(voiceAnim);
                playSoundButton.setText(StringRes.tws_pair_voice_stoping);
                voiceAnim.start();
            }
        }
        isVoicePlaying = !isVoicePlaying;
        if (!TextUtils.isEmpty(device.getName())) {
            int audioPlayStatus = isVoicePlaying ? 1 : 0;
            TwsLog.info(TAG, "find TWS State is :" + audioPlayStatus);
            setAudioPlay(audioPlayStatus);
        }
    }

    /**
     * Connected case: draws one combined phone-headset marker at lastLocation, falling back to the
     * locator's phone location and storing it in lastLocation; with neither known nothing is
     * drawn. triggerUpdateGeoLocation runs first, so the address lookup starts before the marker
     * is drawn.
     */
    final void refreshPhoneMaps() {
        TwsLog.info(TAG, "refreshMaps");
        BitmapDescriptor phoneFind = BitmapDescriptorFactory.fromResource(DrawableRes.map_phone_headset_mark);
        if (lastLocation == null) {
            lastLocation = headsetFindManager.getPhoneLocation();
            if (lastLocation == null) {
                return;
            }
        }
        triggerUpdateGeoLocation(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        drawSingleMarker(lastLocation, phoneFind);
    }

    /**
     * Not-connected case. The phone point is lastLocation if known, else the locator's phone
     * location; with a headset location both markers are drawn and the labels use the headset
     * point, otherwise only the phone point. Example: no lastLocation, no phone location but a
     * headset location draws the headset marker alone; with none at all only the labels update.
     */
    final void refreshTwsMaps() {
        TwsLog.info(TAG, "refreshTWSMaps");
        BitmapDescriptor phoneFind = BitmapDescriptorFactory.fromResource(DrawableRes.map_phone_mark);
        BitmapDescriptor headsetFind = BitmapDescriptorFactory.fromResource(DrawableRes.map_headset_mark);
        Location headsetLocation = headsetFindManager.getHeadsetLocation();
        Location phoneLocation = headsetFindManager.getPhoneLocation();

        Location mPhoneLocation = lastLocation;
        if (lastLocation == null) {
            if (phoneLocation != null) {
                if (headsetLocation != null) {
                    drawPhoneAndTwsMarkers(phoneLocation, headsetLocation, phoneFind, headsetFind);
                    triggerUpdateGeoLocation(new LatLng(headsetLocation.getLatitude(), headsetLocation.getLongitude()));
                } else {
                    drawSingleMarker(phoneLocation, phoneFind);
                    triggerUpdateGeoLocation(new LatLng(phoneLocation.getLatitude(), phoneLocation.getLongitude()));
                }
            } else {
                if (headsetLocation == null) {
                    triggerUpdateGeoLocation(null);
                    return;
                }
                drawSingleMarker(headsetLocation, headsetFind);
                triggerUpdateGeoLocation(new LatLng(headsetLocation.getLatitude(), headsetLocation.getLongitude()));
            }
        } else {
            if (headsetLocation != null) {
                drawPhoneAndTwsMarkers(mPhoneLocation, headsetLocation, phoneFind, headsetFind);
                triggerUpdateGeoLocation(new LatLng(headsetLocation.getLatitude(), headsetLocation.getLongitude()));
            } else {
                drawSingleMarker(mPhoneLocation, phoneFind);
                triggerUpdateGeoLocation(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
            }
        }
    }

    /**
     * Subscribes to the service's event stream; each successful response goes to
     * handleConnectionStateResponse, which fires the locator's state listener on connect and
     * disconnect.
     */
    private void subscribeConnectionState() {
        Request.obtain("com.vivo.tws", "information_feature").action(2)
                .body("")
                .asyncCall()
                .onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                TwsLog.debug(TAG, "onResponse" + response.toString());
                if (response.isSuccess()) {
                    handleConnectionStateResponse(response);
                }
            }
        });
    }

    /**
     * Step 3 of the chain, run only when a location provider was found on. If fine location is
     * missing it is requested with code 1, answered in onRequestPermissionsResult; if already
     * granted, location updates start, the network is checked and the refresh button is disabled
     * until a result arrives.
     */
    private void requestMapPermissions() {
        if (!mLocServiceEnable) {
            TwsLog.debug(TAG, "requestMapPermissions: mLocServiceEnable = false");
            return;
        }
        List<String> permissionList = new ArrayList<>();
        if (PermissionChecker.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        TwsLog.debug(TAG, "requestMapPermissions: permissionList.isEmpty() == " + permissionList.isEmpty());
        if (!permissionList.isEmpty()) {
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            TwsLog.debug(TAG, "requestMapPermissions: permissions == " + Arrays.toString(permissions));
            ActivityCompat.requestPermissions(this,
                    permissions, 1);
        } else {
            triggerUpdateLocation();
            checkNetworkState();
            refreshLocationButton.setEnabled(false);
        }
    }

    /**
     * Sends a command for this device to the earbud service; the response is only logged.
     */
    private void sendFindCommand(String command, String param) {
        RequestSender.sendRequest(RequestSender.createCommand(command, device.getAddress(), param), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                TwsLog.info(TAG, "Send find TWS command success :" + response);
            }
        });
    }

    /**
     * Resolves a readable address for the location and shows it in the headset label through
     * MSG_GET_GOOGLE_MAP_URL_DATA. The Geocoding web API is queried asynchronously with the map
     * key and the default locale; a network failure falls back to the platform Geocoder. Both
     * callbacks can run off the main thread, so the result travels through the handler.
     */
    final void reverseGeocodeAddress(final Location location) {
        if (location == null) {
            TwsLog.error(TAG, "error: location is null");
            return;
        }
        final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        Locale locale = Locale.getDefault();
        // Locale.toString gives forms such as en_US, passed as the language parameter.
        String language = locale.toString();
        String latLng = location.getLatitude() + "," + location.getLongitude();
        String key = getString(StringRes.google_maps_key);
        String urlString = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLng + "&key=" + key + "&language=" + language;
        final okhttp3.Request request = builder.get().url(urlString).build();
        Call call = mOkHttpClient.newCall(request);
        Callback httpCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TwsLog.errorWithThrowable(TAG, "error:", e);
                // The fallback asks for one result; an empty list makes get(0) throw, and that
                // exception, like any Geocoder error, leaves the content empty so the label keeps
                // its text.
                Geocoder geocoder = new Geocoder(mContext);
                String content;
                try {
                    List<Address> list = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    if (list != null) {
                        Address address = list.get(0);
                        content = (address != null ? address.getAddressLine(0) : "");
                    } else {
                        content = "";
                    }
                } catch (Exception e1) {
                    TwsLog.errorWithThrowable(TAG, "error:", e1);
                    content = "";
                }
                Message msg = Message.obtain();
                msg.what = MSG_GET_GOOGLE_MAP_URL_DATA;
                msg.obj = content;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if (response == null || response.body() == null) {
                    TwsLog.error(TAG, "response error");
                    return;
                }
                // The body can be read only once, so it is kept as a string for both logging and
                // parsing.
                String content = response.body().string();
                TwsLog.info(TAG, "content:" + content);
                AddressBean addressBean;
                try {
                    Gson gson = new Gson();
                    addressBean = gson.fromJson(content, AddressBean.class);
                } catch (Exception e1) {
                    TwsLog.errorWithThrowable(TAG, "error:", e1);
                    addressBean = null;
                }
                if (addressBean == null) {
                    return;
                }
                // Only status OK sends a message; any other status leaves the label unchanged.
                if ("OK".equals(addressBean.getStatus())) {
                    Message msg = Message.obtain();
                    msg.what = MSG_GET_GOOGLE_MAP_URL_DATA;
                    List resultsBeans = null;
                    try {
                        resultsBeans = addressBean.getResults();
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable(TAG, "cast to ResultsBean list failed", e);
                    }
                    if (resultsBeans != null && resultsBeans.size() > 0) {
                        TwsLog.info(TAG, "resultsBeans.get(0):" + resultsBeans.get(0));
                        Object object = resultsBeans.get(0);
                        if (object == null) {
                            TwsLog.info(TAG, "object is null");
                            return;
                        }
                        Object result = null;
                        try {
                            // If the results list has no declared element type, Gson fills it with
                            // LinkedTreeMap entries, so the map lookup is tried first and the
                            // typed ResultsBean cast only when that lookup throws.
                            result = ((LinkedTreeMap) object).get("formatted_address");
                        } catch (Exception e) {
                            TwsLog.errorWithThrowable(TAG, "error1:", e);
                            try {
                                result = ((AddressBean.ResultsBean) resultsBeans.get(0)).getFormatted_address();
                            } catch (Exception e1) {
                                TwsLog.errorWithThrowable(TAG, "error2:", e1);
                            }
                        }
                        if (result != null) {
                            msg.obj = result.toString();
                        }
                    }
                    // With no usable result the message carries a null obj, which the handler
                    // ignores.
                    handler.sendMessage(msg);
                }
            }
        };
        HttpClientHolder.getInstance(mContext).enqueue(call, httpCallback);
    }

    /**
     * Chooses the command form by device name. One name uses set_audio_play with 1 or 0; a fixed
     * list of names uses set_audio_play_state with the text true or false taken from
     * isVoicePlaying, not from the argument. Other devices follow the config: findEarphone 1
     * selects the numeric form, any other value the boolean form, and a missing config sends
     * nothing.
     */
    private void setAudioPlay(int audioPlayStatus) {
        String deviceName = device.getName();
        if (TextUtils.isEmpty(deviceName)) {
            return;
        }
        if ("vivo TWS Neo".equals(deviceName)) {
            sendFindCommand("set_audio_play", String.valueOf(audioPlayStatus));
        } else if ("DPD2039".equals(deviceName)
                || "DPD2039B".equals(deviceName)
                || "vivo TWS 2".equals(deviceName)
                || "vivo TWS 2e".equals(deviceName)
                || "DPD2135A".equals(deviceName)
                || "vivo TWS Air".equals(deviceName)) {
            // Callers set isVoicePlaying before calling, so it matches the argument: onPause
            // clears it and then passes 0, which sends false here.
            sendFindCommand("set_audio_play_state", String.valueOf(isVoicePlaying));
        } else {
            if (mTwsConfigBean != null && mTwsConfigBean.getFeature() != null) {
                if (mTwsConfigBean.getFeature().getFindEarphone() == 1) {
                    sendFindCommand("set_audio_play", String.valueOf(audioPlayStatus));
                } else {
                    sendFindCommand("set_audio_play_state", String.valueOf(isVoicePlaying));
                }
            } else {
                TwsLog.warn(TAG, "mTwsConfigBean is null or feature is null");
            }
        }
    }

    /**
     * Non-cancelable prompt shown while no location provider is on. The settings button opens
     * location settings and moves to step 3, which returns early because mLocServiceEnable is
     * still false; onResume re-runs the chain from step 1 once the user returns. Cancel closes the
     * screen.
     */
    private void showLocationServiceDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        gotoLocationSettings();
                        checkPrivacyStep(3);
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        finish();
                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getString(StringRes.tws_find_privacy_location));
        builder.setPositiveButton(getString(StringRes.tws_find_privacy_to_settings), listener);
        builder.setNegativeButton(getString(StringRes.confirm_cancel_button), listener);
        AlertDialog dlg = builder.create();
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Opens the privacy terms screen for this device with request code 1; its answer comes back in
     * onActivityResult.
     */
    private void showPrivacyDialog() {
        TwsLog.info(TAG, "showPrivacyHeadsetDialog");
        if (device == null || TextUtils.isEmpty(device.getAddress())) {
            return;
        }
        Intent intent = new Intent(mContext, PrivacyTermsDialogActivity.class);
        intent.putExtra("DEVICE", device.getAddress());
        intent.putExtra("ISLOCATION", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Warns that an earbud is worn before playing the sound, reusing one dialog and returning if
     * it is already shown. The device is named by its serial number when available, else by its
     * Bluetooth name. Continue starts the sound through toggleFindVoice; cancel stops the
     * animation and resets the label, and since no toggle happened, isVoicePlaying stays false.
     */
    public void showTakeOffHeadsetDialog() {
        if (offWearDialog == null) {
            offWearDialog = new NormalDialog(this);
        }
        if (offWearDialog.isShowing()) {
            return;
        }
        String deviceName = "";
        if (device != null) {
            deviceName = VivoBluetoothUtils.getDeviceSn(device);
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = device.getName();
            }
            if (!deviceName.equals(device.getAddress())) {
                TwsLog.debug(TAG, "showTakeOffHeadsetDialog: " + deviceName);
            }
        }
        String message = String.format(getString(StringRes.dialog_message_headset_off), deviceName);
        offWearDialog.show();
        offWearDialog.setTitle(StringRes.dialog_title_hint);
        offWearDialog.setMessage(message);
        offWearDialog.setPositiveText(getString(StringRes.dialog_button_continue_play));
        offWearDialog.setNegativeText(getString(android.R.string.cancel));
        offWearDialog.setButtonListener(new NormalDialog.ButtonListener() {
            @Override
            public void onPositive() {
                toggleFindVoice();
            }

            @Override
            public void onNegative() {
                offWearDialog.dismiss();
                if (null != voiceAnim) {
                    voiceAnim.stop();
                }
                playSoundButton.setText(StringRes.tws_pair_play_sound);
            }
        });
    }

    /**
     * Opens the system location settings in a new task when some activity can handle the intent;
     * otherwise nothing happens.
     */
    public void gotoLocationSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) == null) {
                return;
            }
            startActivity(intent);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "gotoVivoWebsite: ", e);
        }
    }

    /**
     * Handles the privacy terms screen (request code 1, result code 3): a true LOCATIONPRIVACY
     * extra records consent in memory, anything else shows a toast and closes the screen. Other
     * request or result codes only reach the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TwsLog.debug(TAG, "onActivityResult");
        if (requestCode == 1 && resultCode == 3) {
            boolean booleanExtra = data.getBooleanExtra("LOCATIONPRIVACY", false);
            TwsLog.debug(TAG, "onActivityResult, booleanExtra = " + booleanExtra);
            if (booleanExtra) {
                loadPrivacyState(true);
            } else {
                Toast.makeText(this, getString(StringRes.permission_must_agree), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * After the default back handling, the consent chain restarts from step 1 when consent or
     * location service is still missing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!mPrivacyForFind || !mLocServiceEnable) {
            checkPrivacyStep(1);
        }
    }

    /**
     * Without a DEVICE extra the screen closes at once, since almost every method dereferences
     * device. The config request starts first because its result can also close the screen. The
     * MapView must receive onCreate with the saved state; the map itself arrives later in
     * onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        device = getIntent().getParcelableExtra("DEVICE");
        if (device == null) {
            finish();
            return;
        }
        loadTwsConfig();
        mConnector = new BluetoothProfileConnector(this);
        mConnector.connect();
        mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        setContentView(LayoutRes.activity_find_phone_google_map);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
        // Cookies are kept in memory per host; each response replaces that host's list, and a host
        // without stored cookies gets an empty list.
        mOkHttpClient = new OkHttpClient().newBuilder().cookieJar(new CookieJar() {
            private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url.host());
                return (cookies != null) ? cookies : new ArrayList<Cookie>();
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url.host(), cookies);
            }
        }).build();
        mapView = findViewById(ViewIds.map);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        headsetLocationText = findViewById(ViewIds.headset_location);
        titleLocationText = findViewById(ViewIds.title_location);
        refreshLocationButton = findViewById(ViewIds.refresh_location);
        connectionSoundIcon = findViewById(ViewIds.connection_sound);
        playSoundButton = findViewById(ViewIds.play_sound);
        mMapRefresh = findViewById(ViewIds.refresh_location_content);
        navigationText = findViewById(ViewIds.tv_navigation);
        bbkTitleView = findViewById(ViewIds.toolbar);
        initToolBar();
        titleLocationText.setTypeface(TwsTypeFace.getTypeface(65, Typeface.NORMAL));

        // The locator gets the profile connector, the device and both listeners before the
        // subscription starts, so connection events can reach stateListener.
        headsetFindManager = new FindHeadsetLocator(this, mConnector);
        headsetFindManager.setDevice(device);
        headsetFindManager.setLocationResultListener(locationResultListener);
        headsetFindManager.setStateListener(stateListener);
        subscribeConnectionState();
        // Loaded here so that loadPrivacyState, reached from onResume, finds the preferences.
        if (sharedPreferences == null) {
            loadLocationPrefs();
        }
        setupClickListeners();
    }

    /**
     * Unregistering is wrapped because onCreate can finish before registering the receiver when
     * the DEVICE extra is missing, and unregistering an unknown receiver throws. Listeners are
     * detached and pending handler work is dropped so no late callback touches the destroyed
     * views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "onDestroy: unregisterReceiver error", e);
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (headsetFindManager != null) {
            headsetFindManager.setLocationResultListener(null);
            headsetFindManager.setStatusListener(null);
            headsetFindManager.setStateListener(null);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * MapView needs each lifecycle call forwarded from its host activity; the same holds in
     * onPause, onResume, onStart, onStop, onSaveInstanceState and onDestroy.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Stops location updates. A sound still playing is stopped on screen and on the earbuds with
     * setAudioPlay(0), after clearing isVoicePlaying so the boolean command form also sends false.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        headsetFindManager.stopLocationUpdates();
        if (voiceAnim != null && voiceAnim.isRunning()) {
            voiceAnim.stop();
            playSoundButton.setText(StringRes.tws_pair_play_sound);
            TwsLog.info(TAG, "stop animation");
            TwsLog.info(TAG, "if animation is running, close voice");
            isVoicePlaying = false;
            if (!TextUtils.isEmpty(device.getName())) {
                setAudioPlay(0);
            }
        }
    }

    /**
     * Request code 1 is the fine-location request. An empty result array, as when the request is
     * interrupted, is handled like a denial and opens the app settings; when every result is
     * granted the location is refreshed and the button disabled until a result arrives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            TwsLog.debug(TAG, "onRequestPermissionsResult grantResults.length == " + grantResults.length);
            if (grantResults.length > 0) {
                boolean grantResult = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        grantResult = false;
                        break;
                    }
                }
                if (!grantResult) {
                    openAppDetailsSettings();
                } else {
                    triggerUpdateLocation();
                    refreshLocationButton.setEnabled(false);
                }
            } else {
                openAppDetailsSettings();
            }
        }
    }

    /**
     * Restarts the consent chain on every resume, so returning from settings or the terms screen
     * continues it. The earbud status sets the sound controls and reloads the location once it
     * arrives, while triggerUpdateLocation also runs immediately.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TwsLog.debug(TAG, "onResume");
        checkPrivacyStep(1);
        mapView.onResume();
        RequestSender.sendRequest(RequestSender.createQuery("get_earbud_status", device.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (response == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            EarbudStatus earbudStatus = gson.fromJson(response, EarbudStatus.class);
                            updateSoundControls(earbudStatus.getInfoFromEarBud());
                            triggerUpdateLocation();
                        } catch (Exception e) {
                            TwsLog.error(TAG, "parse  earbudStatus error ");
                        }
                    }
                });
            }
        });
        triggerUpdateLocation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Last zoom reported by the camera; -1 until the first change, which keeps the circles hidden.
     */
    private float zoomLevel = -1;
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    /**
     * Stores the map so drawing can start and registers for camera changes to track the zoom;
     * markers appear with the next location update.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnCameraChangeListener(this);
    }

    /**
     * Circle visibility is recomputed only when the reported zoom differs from the stored one.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        float newZoomLevel = cameraPosition.zoom;
        if (newZoomLevel != zoomLevel) {
            zoomLevel = newZoomLevel;
            updateCircleVisibility();
        }
    }
}
