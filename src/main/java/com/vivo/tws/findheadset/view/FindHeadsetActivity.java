/*
 * Shows a Bluetooth headset's last known position on a map and lets the user make it play a sound.
 * Locations come from a FindHeadsetLocator that reports through locationCallback. Each report or
 * refresh queries the earbud status, then draws either one combined marker or separate phone and
 * headset markers. A connection-state query then picks the panel texts and a reverse-geocoded
 * address. Requests go out through RequestSender and JSON replies are parsed with Gson; most
 * replies are posted to the main-thread handler before they touch views. The isPlaying flag, the
 * voice animation and the play button label together track the find sound, and Bluetooth toggles,
 * onPause and the state callback each reset parts of them.
 */
package com.vivo.tws.findheadset.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.vivo.tws.bean.ConnectionStateNotification;
import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vivotitleview.BbkTitleView;

import java.util.ArrayList;
import java.util.List;

import map.CoordinateConverter;
import app.bluetooth4.BluetoothProfileConnector;
import app.dialog.NormalDialog;
import app.resources2.ColorRes;
import app.resources2.DimenRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;
import app.util2.TwsLog;
import app.util2.TwsTypeFace;
import app.util2.ViewUtils;
import app.util3.BitFlags;
import app.util3.EarReportUtils;
import app.util3.VivoBluetoothUtils;
import app.util3.VivoUtils;
import androidx.core.content.PermissionChecker;
import helper.DialogHelper;
import vipc.RequestSender;
import request.ResponseCallback;

/**
 * Expects a BluetoothDevice in the DEVICE intent extra. Without it onCreate finishes before any
 * view is inflated, so the view fields stay null for that instance.
 */
public class FindHeadsetActivity extends AppCompatActivity {

	/**
	 * The target headset, read once in onCreate. Its address keys every RequestSender query, and
	 * its name selects the sound command format in sendAudioPlayCommand.
	 */
	BluetoothDevice device;
	MapView mapView;
	RelativeLayout titleContainer;
	TextView headsetLocationText;
	LinearLayout refreshLocationContent;
	TextView titleLocationText;

	TextView explainSoundText;
	Context context;
	ImageView refreshLocationIcon;
	ImageView connectionSoundIcon;
	Button playSoundButton;
	TextView navigationText;
	/**
	 * Whether the find sound is believed to be on. toggleFindVoice flips it; the Bluetooth
	 * receiver, onPause and findStateCallback clear it. It is volatile because findStateCallback
	 * writes it outside its posted block, from whatever thread calls onStateChanged.
	 */
	private volatile boolean isPlaying = false;
	/**
	 * Supplies the stored phone and headset locations and starts and stops location updates. It is
	 * built in onCreate from the connected headsetHelper.
	 */
	private FindHeadsetLocator findManager;
	/**
	 * Reused by showHeadsetLocationOnMap, so repeated single-marker refreshes move one marker
	 * instead of stacking new ones. showBothLocationsOnMap nulls it after clearing the map.
	 */
	private Marker headsetMarker;
	private GeoCoder geoCoder;
	private BbkTitleView titleBar;
	/**
	 * The latest non-null location given to queryEarbudAndRefresh, or the phone location copied in
	 * by refreshSingleMarkerMap. Nothing sets it back to null, so once set, refreshTwsMap uses it
	 * as the phone position instead of the locator's.
	 */
	private Location lastLocation;
	private CircleOptions phoneCircleOptions;
	private CircleOptions headsetCircleOptions;
	/**
	 * Circle overlays are kept so the old circle can be removed before a new one is added, and so
	 * the zoom listeners can show or hide them.
	 */
	private Overlay phoneCircleOverlay;
	private Overlay headsetCircleOverlay;
	/**
	 * Converts raw Location coordinates before they reach the map or the geocoder. It also builds
	 * the camera update that frames a list of points.
	 */
	private CoordinateConverter coordConverter;
	private BluetoothProfileConnector headsetHelper;
	private AnimationDrawable voiceAnimation;
	/**
	 * Stays true until the map first reports it has loaded. While it is true,
	 * showBothLocationsOnMap defers its fit-to-bounds animation to the load callback.
	 */
	private boolean mapFirstLoad = true;

	/**
	 * Created lazily by showTakeOffDialog and reused on later calls.
	 */
	NormalDialog takeOffDialog;

	//蓝牙开关状态变化时重置播放状态
	private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// The variable named action holds the adapter state; a missing extra gives -1. Only
			// the final STATE_OFF and STATE_ON values reset the flag and the button label; the
			// turning states change nothing.
			int action = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			if (action == BluetoothAdapter.STATE_OFF || action == BluetoothAdapter.STATE_ON) {
				isPlaying = false;
				playSoundButton.setText(StringRes.tws_pair_play_sound);
			}
		}
	};

	private ConnectivityManager connectivityManager;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 网络不可用时的延迟提示
				case 102: {
					DialogHelper.notifyNetworkUnavailable(context);
					break;
				}
				default:
					super.handleMessage(msg);
			}
		}
	};
	/**
	 * Elapsed-realtime stamp taken in onResume. onPause subtracts it from the current time to get
	 * the duration it passes to syncEarInfoWithDuration.
	 */
	private long resumeTime = 0;


	/**
	 * Only reverse geocoding is used. On success the address replaces headsetLocationText; on a
	 * null result or any error the text keeps its previous value and only a log line is written.
	 */
	private OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				String address = result.getAddress();
				headsetLocationText.setText(address);
				TwsLog.debug(TAG, "onGetReverseGeoCodeResult " + result);
				String cityCode = result.getCityCode();
				return;
			}
			TwsLog.debug(TAG, "onGetReverseGeoCodeResult get nothing " + (result != null ? result.error : ""));

		}
	};

	/**
	 * Per-device config written by fetchTwsConfig's reply. The activity finishes if the config is
	 * null or has no feature block. Until the reply arrives it is null: handleEarbudStatus then
	 * goes through the settings query, and onPause sends no stop command.
	 */
	private TwsConfig.TwsConfigBean twsConfig;


	/**
	 * A null fix shows a toast and leaves the refresh icon as it was. A real fix re-enables the
	 * icon, which the refresh paths disable while locating, then redraws through
	 * queryEarbudAndRefresh.
	 */
	FindHeadsetLocator.LocationResultListener locationCallback =
			new FindHeadsetLocator.LocationResultListener() {
				@Override
				public void onLocationResult(Location location, boolean isHeadset) {
					if (location == null) {
						Toast.makeText(context,
								StringRes.tws_pair_no_location, Toast.LENGTH_SHORT).show();
					} else {
						refreshLocationIcon.setEnabled(true);
						queryEarbudAndRefresh(location);
					}
				}
			};

	/**
	 * With no active network, or one that is not available, message 102 is (re)scheduled 400 ms
	 * later. Removing any pending copy first means quick repeated calls give a single notice. With
	 * a usable network nothing is scheduled, and an already queued notice still fires.
	 */
	private void checkNetworkAndRetry() {
		NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable()) {
			if (this.handler.hasMessages(102)) {
				this.handler.removeMessages(102);
			}
			this.handler.sendEmptyMessageDelayed(102, 400);
		}
	}

	/**
	 * Decides whether a tap on play may start the sound. The report from syncEarInfoStatus is sent
	 * even for a null status. A null config, or one whose earphone-monitor value is not 0, leads
	 * to the settings query. In that query, a wear-monitor switch of 0 toggles straight away.
	 * Otherwise the sound toggles only when both BitFlags.isFlag4 and BitFlags.isFlag8 are false
	 * for the ear state, and the take-off dialog appears when either is true.
	 */
	private void handleEarbudStatus(EarbudStatus earbudStatus) {
		syncEarInfoStatus();
		if (earbudStatus == null) {
			return;
		}
		TwsLog.info(TAG, "the simpleEarInfo : earmodel:" + SimpleEarInfo.newInstance(earbudStatus).getEarModel());
		if (twsConfig != null && twsConfig.getFeature() != null && twsConfig.getFeature().getEarphoneMonitor() == 0) {
			// 不支持佩戴检测时直接切换播放
			handler.post(() -> playWithoutWearCheck());
			return;
		}
		RequestSender.send(RequestSender.createCommand(
				"get_settings",
				this.device.getAddress(), ""),
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						if (response == null) {
							return;
						}
						try {
							EarbudSettings earbudSettings =
									new Gson().fromJson(response, EarbudSettings.class);
							if (earbudSettings == null) {
								return;
							}
							TwsLog.info(TAG, "the earbudSettings: WearMonitorSwitch():" + earbudSettings.getWearMonitorSwitch());
							// JSON parsing runs on the reply thread; only the branch that touches
							// views is posted to the handler.
							FindHeadsetActivity.this.handler.post(() -> {
								if (earbudSettings.getWearMonitorSwitch() == 0) {
									toggleFindVoice();
								} else {
									int earState = earbudStatus.getEarState();
									// 耳机佩戴中时先提示摘下耳机
									if (!BitFlags.isFlag4(earState) && !BitFlags.isFlag8(earState)) {
										toggleFindVoice();
									} else {
										showTakeOffDialog();
									}
								}
							});
						} catch (Exception e) {
							TwsLog.errorWithThrowable(TAG, "parse  earbudSettings fail", e);
						}
					}
				});
	}

	private void playWithoutWearCheck() {
		toggleFindVoice();
	}

	/**
	 * Chooses what to draw in two-marker mode. The phone position is lastLocation if set,
	 * otherwise the locator's phone location. With both positions it draws two markers framed
	 * together. With one position it draws a single marker there, using the headset icon or the
	 * phone icon to match. With neither it draws nothing and passes null on. The point handed to
	 * refreshHeadsetLatLng is the headset's when known, otherwise the phone's.
	 */
	private void refreshTwsMap() {
		TwsLog.info(TAG, "refreshTWSMap");
		BitmapDescriptor phoneIcon = BitmapDescriptorFactory.fromResource(
				DrawableRes.map_phone_mark);
		BitmapDescriptor headsetIcon = BitmapDescriptorFactory.fromResource(DrawableRes.map_headset_mark);
		Location headsetLocation = findManager.getHeadsetLocation();
		Location phoneLocation = findManager.getPhoneLocation();
		if (lastLocation == null) {
			if (phoneLocation == null) {
				// 没有手机定位时，定位到耳机坐标
				if (headsetLocation == null) {
					refreshHeadsetLatLng(null);
					return;
				}
				showHeadsetLocationOnMap(headsetLocation, headsetIcon);
				LatLng latLng = new LatLng(headsetLocation.getLatitude(),
						headsetLocation.getLongitude());
				refreshHeadsetLatLng(latLng);
			} else {
				// 定位到手机定位
				if (headsetLocation != null) {
					showBothLocationsOnMap(phoneLocation, headsetLocation, phoneIcon, headsetIcon);
					LatLng latLng = new LatLng(headsetLocation.getLatitude(),
							headsetLocation.getLongitude());
					refreshHeadsetLatLng(latLng);
				} else {
					showHeadsetLocationOnMap(phoneLocation, phoneIcon);
					LatLng latLng = new LatLng(phoneLocation.getLatitude(),
							phoneLocation.getLongitude());
					refreshHeadsetLatLng(latLng);
				}
			}
		} else {
			if (headsetLocation != null) {
				LatLng latLng = new LatLng(headsetLocation.getLatitude(),
						headsetLocation.getLongitude());
				showBothLocationsOnMap(lastLocation, headsetLocation, phoneIcon, headsetIcon);
				refreshHeadsetLatLng(latLng);
			} else {
				showHeadsetLocationOnMap(lastLocation, phoneIcon);
				LatLng latLng = new LatLng(lastLocation.getLatitude(),
						lastLocation.getLongitude());
				refreshHeadsetLatLng(latLng);
			}
		}
	}

	/**
	 * Used when the status says its info comes from the earbud. It draws one combined icon at
	 * lastLocation, filling lastLocation from the locator's phone location if needed. With neither
	 * available it returns without touching the map or the texts.
	 */
	private void refreshSingleMarkerMap() {
		TwsLog.info(TAG, "refreshMap");
		BitmapDescriptor phoneIcon = BitmapDescriptorFactory.fromResource(
				DrawableRes.map_phone_headset_mark);
		if (lastLocation == null) {
			lastLocation = findManager.getPhoneLocation();
			if (lastLocation == null) {
				return;
			}
		}
		LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
		refreshHeadsetLatLng(latLng);
		showHeadsetLocationOnMap(lastLocation, phoneIcon);

	}

	/**
	 * Sets the bottom panel from a fresh connection-state query. latLng must be raw, because it is
	 * converted here before geocoding. With state 2 and a device, the panel shows the
	 * current-position title, the refresh icon and the grey refresh text, plus either the retry
	 * message (null latLng) or a reverse geocode of latLng at radius 1000. Any other state ignores
	 * latLng and geocodes the locator's stored headset location, or disables the icon and shows
	 * the no-location text.
	 */
	private void refreshHeadsetLatLng(final LatLng latLng) {
		RequestSender.send(RequestSender.createQuery(
				"get_connection_state",
				this.device.getAddress(), ""),
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						if (response == null) {
							return;
						}
						FindHeadsetActivity.this.handler.post(() -> {
							try {
								ConnectionStateNotification connectionState =
										new Gson().fromJson(response, ConnectionStateNotification.class);
								// A reply with no state throws on intValue() inside the try and is
								// only logged, leaving the panel unchanged.
								if (device != null && connectionState.getConnectionState().intValue() == 2) {
									titleLocationText.setText(StringRes.tws_pair_current_position);
									refreshLocationIcon.setImageResource(DrawableRes.map_refresh_icon_rom13);
									navigationText.setTextColor(getColor(ColorRes.map_headset_position_color_gray));
									navigationText.setText(StringRes.tws_pair_refresh_location);
									if (latLng == null) {
										headsetLocationText.setText(StringRes.tws_pair_no_location_retry);
									} else {
										//定位到耳机所在位置
										geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
												.location(coordConverter.convert(latLng)).radius(1000));
									}
								} else {
									Location headsetLocation = findManager.getHeadsetLocation();
									if (headsetLocation != null) {
										LatLng headsetLatLng = coordConverter.convert(new LatLng(headsetLocation.getLatitude(),
												headsetLocation.getLongitude()));
										//定位到耳机所在位置
										geoCoder.reverseGeoCode(
												new ReverseGeoCodeOption()
														.location(headsetLatLng).radius(1000));
										refreshLocationIcon.setImageResource(DrawableRes.map_location_icon_rom13);
										refreshLocationIcon.setEnabled(true);
									} else {
										refreshLocationIcon.setEnabled(false);
										headsetLocationText.setText(StringRes.tws_pair_no_headset_location);
										refreshLocationIcon.setImageResource(DrawableRes.map_location_icon_rom13);
									}
									navigationText.setTextColor(context.getColor(ColorRes.map_headset_position_color));
									navigationText.setText(StringRes.tws_pair_to_there);
									titleLocationText.setText(StringRes.tws_pair_end_position);
								}
							} catch (Exception e) {
								TwsLog.errorWithThrowable(TAG, "error", e);
							}
						});
					}
				});
	}

	/**
	 * Redraws at once from the stored headset location, then starts updates whose fixes come back
	 * through locationCallback and redraw again.
	 */
	private void refreshLocation() {
		Location headsetLocation = findManager.getHeadsetLocation();
		queryEarbudAndRefresh(headsetLocation);
		findManager.startLocationUpdates();
	}

	/**
	 * A null location keeps the previous lastLocation, so a failed fix never erases the last known
	 * point. The status reply picks single-marker or two-marker drawing. A null reply, or any
	 * parse failure (a null status throws on getInfoFromEarBud), only updates the texts from
	 * lastLocation.
	 */
	private void queryEarbudAndRefresh(final Location location) {
		if (location != null) {
			lastLocation = location;
		}
		RequestSender.send(RequestSender.createQuery(
				"get_earbud_status",
				this.device.getAddress(), ""),
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						handler.post(() -> {
							if (response == null) {
								refreshHeadsetLatLng(lastLocation != null
										? new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())
										: null);
								return;
							}
							try {
								EarbudStatus earbudStatus =
										new Gson().fromJson(response, EarbudStatus.class);
								if (earbudStatus.getInfoFromEarBud()) {
									refreshSingleMarkerMap();
								} else {
									refreshTwsMap();
								}
							} catch (Exception e) {
								refreshHeadsetLatLng(lastLocation != null
										? new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())
										: null);
								TwsLog.errorWithThrowable(TAG, "parse earbudStatus error", e);
							}
						});
					}
				});
	}

	/**
	 * Centres the camera at zoom 17 on the converted point, then moves the reused marker or
	 * creates it. It replaces the single circle of radius 50 and installs a zoom listener that
	 * toggles only phoneCircleOverlay: shown at map level 50 or below, hidden above.
	 */
	private void showHeadsetLocationOnMap(Location location, BitmapDescriptor icon) {
		LatLng renewLatlng = new LatLng(location.getLatitude(), location.getLongitude());
		// 坐标轉换
		LatLng changedPhoneLatLng = coordConverter.convert(renewLatlng);

		MapStatusUpdate newLatLng = MapStatusUpdateFactory.newLatLngZoom(changedPhoneLatLng, 17);
		mapView.getMap().setMapStatus(newLatLng);
		if (headsetMarker == null) {
			MarkerOptions markerOptions = new MarkerOptions()
					.position(changedPhoneLatLng).icon(icon);
			headsetMarker = (Marker) mapView.getMap().addOverlay(markerOptions);
		} else {
			headsetMarker.setPosition(changedPhoneLatLng);
		}
		mapView.getMap().getUiSettings().setCompassEnabled(true);
		mapView.getMap().setCompassPosition(new Point(80, 80));
		// The circle's z-index is read from headsetMarker, so the marker has to exist before this
		// line; at one level below the marker, the circle is drawn under the icon.
		phoneCircleOptions =
				new CircleOptions().center(changedPhoneLatLng).radius(50)
						.fillColor(context.getColor(
								ColorRes.map_mark_circle_color)).zIndex(headsetMarker.getZIndex() - 1);
		if (phoneCircleOverlay != null) {
			phoneCircleOverlay.remove();
		}
		phoneCircleOverlay = mapView.getMap().addOverlay(phoneCircleOptions);

		mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				int level = mapView.getMapLevel();

				TwsLog.debug(TAG, "level: " + level);
				if (level <= 50) {
					phoneCircleOverlay.setVisible(true);
				} else {
					phoneCircleOverlay.setVisible(false);
				}
			}
		});
	}


	/**
	 * Draws phone and headset markers at z-index 1000, each with a circle of radius 50, then
	 * frames both converted points. The two setMapStatus calls only recentre the camera; the final
	 * view comes from boundsUpdate over latLngList.
	 */
	private void showBothLocationsOnMap(Location phoneLocation, Location location, BitmapDescriptor phoneIcon, BitmapDescriptor icon) {
		// clear() removes every overlay, including the single-mode marker. That marker field is
		// reset here, so single mode adds a new marker.
		mapView.getMap().clear();
		headsetMarker = null;
		List<OverlayOptions> overlayOptions = new ArrayList<>();
		List<LatLng> latLngList = new ArrayList<>();

		LatLng phoneLatLng = new LatLng(phoneLocation.getLatitude(), phoneLocation.getLongitude());
		// 坐标轉换
		LatLng changedPhoneLatLng = coordConverter.convert(phoneLatLng);
		latLngList.add(changedPhoneLatLng);
		MapStatusUpdate newLatLng = MapStatusUpdateFactory.newLatLng(changedPhoneLatLng);
		mapView.getMap().setMapStatus(newLatLng);
		MarkerOptions phoneOption = new MarkerOptions()
				.position(changedPhoneLatLng)
				.zIndex(1000)
				.icon(phoneIcon);
		overlayOptions.add(phoneOption);
		phoneCircleOptions = new CircleOptions().center(changedPhoneLatLng).radius(50).fillColor(context.getColor(ColorRes.map_mark_circle_color));
		if (phoneCircleOverlay != null) {
			phoneCircleOverlay.remove();
		}
		phoneCircleOverlay = mapView.getMap().addOverlay(phoneCircleOptions);

		LatLng renewLatlng = new LatLng(location.getLatitude(), location.getLongitude());
		// 坐标轉换
		LatLng changedHeadsetLatLng = coordConverter.convert(renewLatlng);
		latLngList.add(changedHeadsetLatLng);
		MapStatusUpdate newHeadsetLatLng = MapStatusUpdateFactory.newLatLng(changedHeadsetLatLng);
		mapView.getMap().setMapStatus(newHeadsetLatLng);
		MarkerOptions headsetOption = new MarkerOptions()
				.position(changedHeadsetLatLng)
				.zIndex(1000)
				.icon(icon);
		overlayOptions.add(headsetOption);
		mapView.getMap().addOverlays(overlayOptions);
		mapView.getMap().getUiSettings().setCompassEnabled(true);
		mapView.getMap().setCompassPosition(new Point(80, 80));
		headsetCircleOptions = new CircleOptions().center(changedHeadsetLatLng).radius(50)
				.fillColor(context.getColor(ColorRes.map_mark_circle_color));
		// No remove() is needed first, because clear() at the top already dropped the previous
		// headset circle.
		headsetCircleOverlay = mapView.getMap().addOverlay(headsetCircleOptions);

		// This listener hides or shows both circles together, using the same level-50 threshold as
		// the single-marker view.
		mapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
			}

			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				int level = mapView.getMapLevel();
				TwsLog.debug(TAG, "level: " + level);
				if (level <= 50) {
					phoneCircleOverlay.setVisible(true);
					headsetCircleOverlay.setVisible(true);
				} else {
					phoneCircleOverlay.setVisible(false);
					headsetCircleOverlay.setVisible(false);
				}
			}
		});

		// While mapFirstLoad is true, the framing waits for onMapLoaded, which then clears the
		// flag; later calls animate at once. The callback captures this call's latLngList, so it
		// frames these two points.
		if (mapFirstLoad) {
			mapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					mapFirstLoad = false;
					mapView.getMap().animateMapStatus(coordConverter.boundsUpdate(latLngList, mapView));
				}
			});
		} else {
			mapView.getMap().animateMapStatus(coordConverter.boundsUpdate(latLngList, mapView));
		}


	}

	/**
	 * Order matters here. The Bluetooth receiver is registered before the null-device check, so
	 * onDestroy can always unregister it. The map SDK is initialized before setContentView
	 * inflates the MapView. Views are looked up before initToolBar, the locator and
	 * updateLayoutForOrientation use them. The locator's listeners are set before
	 * requestLocationPermissions can trigger refreshLocation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headsetHelper = new BluetoothProfileConnector(this);
		headsetHelper.connect();
		device = getIntent().getParcelableExtra("DEVICE");
		fetchTwsConfig();
		IntentFilter intentFilter =
				new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(this.bluetoothStateReceiver, intentFilter);
		if (device == null) {
			TwsLog.info(TAG, "the device is null");
			finish();
			return;
		}

		// The string "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
		this.connectivityManager =
				(ConnectivityManager) getSystemService("connectivity");
		SDKInitializer.initialize(getApplicationContext());
		TwsLog.debug(TAG, "onCreate: CoordType" + SDKInitializer.getCoordType());
		setContentView(LayoutRes.activity_find_phone);

		context = this;
		coordConverter = new CoordinateConverter();

		//获取地图控件引用
		mapView = findViewById(ViewIds.baidu_map);
		headsetLocationText = findViewById(ViewIds.headset_location);
		titleContainer = findViewById(ViewIds.title_container);
		titleLocationText = findViewById(ViewIds.title_location);

		explainSoundText = findViewById(ViewIds.explain_sound);
		refreshLocationIcon = findViewById(ViewIds.refresh_location);
		refreshLocationContent = findViewById(ViewIds.refresh_location_content);
		connectionSoundIcon = findViewById(ViewIds.connection_sound);
		playSoundButton = findViewById(ViewIds.play_sound);
		navigationText = findViewById(ViewIds.tv_navigation);
		titleBar = findViewById(ViewIds.toolbar);
		initToolBar();
		findManager = new FindHeadsetLocator(this, headsetHelper);
		titleLocationText.setTypeface(TwsTypeFace.getTypeface(65, 0));

		updateLayoutForOrientation(getResources().getConfiguration());

		this.geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);

		findManager.setDevice(device);
		findManager.setLocationResultListener(locationCallback);
		findManager.setStateListener(findStateCallback);
		subscribeFeatureInfo();
		findManager.bindDevicePrefs(device);
		requestLocationPermissions();

		// The same control acts as two buttons, chosen by a fresh connection state. With state 2
		// it re-locates, disables itself until locationCallback re-enables it, and reports through
		// syncSimpleEarInfo. Otherwise it opens the stored headset location in any app that
		// resolves a geo: URI. Nothing opens if there is no location or no such app, and when no
		// location is stored the report is skipped too.
		refreshLocationContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TwsLog.info(TAG, "click on refresh!");
				RequestSender.send(RequestSender.createQuery(
						"get_connection_state",
						device.getAddress(), ""),
						new ResponseCallback() {
							@Override
							public void onResponse(final String response) {
								if (response == null) {
									return;
								}
								handler.post(() -> {
									try {
										ConnectionStateNotification connectionState =
												new Gson().fromJson(response, ConnectionStateNotification.class);
										TwsLog.info(TAG, "the connectionState is :" + connectionState.getConnectionState());
										if (connectionState.getConnectionState().intValue() == 2) {
											TwsLog.info(TAG, "trigger click");
											refreshLocation();
											refreshLocationIcon.setEnabled(false);
											syncSimpleEarInfo();
										} else {
											// 打开地图导航到耳机位置
											Location headsetLocation = findManager.getHeadsetLocation();
											if (headsetLocation == null) {
												return;
											}
											// Uses raw, unconverted coordinates; latitude 10.5 and
											// longitude 20.25 give geo:10.5,20.25.
											Uri mapUri =
													Uri.parse("geo:" + headsetLocation.getLatitude() +
															"," + headsetLocation.getLongitude());
											Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
											PackageManager packageManager = getPackageManager();
											TwsLog.info(TAG, "intent.resolveActivity(packageManager)==>" + mapIntent.resolveActivity(packageManager));
											if (mapIntent.resolveActivity(packageManager) != null) {
												TwsLog.info(TAG, "start activity for map!");
												startActivity(mapIntent);
											}
											reportEarInfoStatus();
										}
									} catch (Exception e) {
										TwsLog.error(TAG, "parse earbudStatus error");
									}
								});
							}
						});
			}
		});

		// One AnimationDrawable instance serves every start and stop. Its isRunning() is what
		// toggleFindVoice and onPause check to tell whether the sound UI is active.
		voiceAnimation = (AnimationDrawable) getResources().getDrawable(DrawableRes.anim_voice);
		// A fresh status decides the action. While playing, any non-null status stops the sound.
		// When not playing, only a status whose getInfoFromEarBud is true goes on to the wear
		// checks, and then the texts refresh from lastLocation if it is set. A null reply or
		// status does nothing.
		playSoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestSender.send(RequestSender.createQuery(
						"get_earbud_status",
						device.getAddress(), ""),
						new ResponseCallback() {
							@Override
							public void onResponse(final String response) {
								if (response == null) {
									return;
								}
								handler.post(() -> {
									try {
										EarbudStatus earbudStatus =
												new Gson().fromJson(response, EarbudStatus.class);
										if (earbudStatus == null) {
											return;
										}
										if (isPlaying) {
											toggleFindVoice();
											return;
										}
										if (!earbudStatus.getInfoFromEarBud()) {
											return;
										}
										handleEarbudStatus(earbudStatus);
										if (lastLocation == null) {
											return;
										}
										refreshHeadsetLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
									} catch (Exception e) {
										TwsLog.error(TAG, "parse earbudStatus error");
									}
								});
							}
						});
			}
		});
	}

	/**
	 * The left button finishes the activity.
	 */
	private void initToolBar() {
		titleBar.setCenterText(getString(StringRes.vivo_search_earphone_twsneo));
		ViewUtils.applyTextViewStyle(titleBar.getCenterView());
		titleBar.P();
		titleBar.setLeftButtonIcon(2);
		titleBar.setLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The parameter isPlaying shadows the field. The field is cleared at once through
	 * FindHeadsetActivity.this, and inside the lambda isPlaying means the reported value. That
	 * value enables or disables the sound controls, a location refresh runs, and the labels switch
	 * between the refresh and navigate variants.
	 */
	private FindHeadsetLocator.StateListener findStateCallback = new FindHeadsetLocator.StateListener() {
		@Override
		public void onStateChanged(final boolean isPlaying) {
			TwsLog.info(TAG, "gaiaState:" + isPlaying);
			FindHeadsetActivity.this.isPlaying = false;
			FindHeadsetActivity.this.handler.post(() -> {
				TwsLog.info(TAG, "start refresh UI");
				updatePlaySoundUi(isPlaying);
				refreshLocation();
				if (isPlaying) {
					playSoundButton.setText(StringRes.tws_pair_play_sound);
					refreshLocationIcon.setImageResource(DrawableRes.map_refresh_icon_rom13);
					navigationText.setTextColor(getColor(ColorRes.map_headset_position_color_gray));
					navigationText.setText(StringRes.tws_pair_refresh_location);
				} else {
					playSoundButton.setText(StringRes.tws_pair_voice_stoping);
					refreshLocationIcon.setImageResource(DrawableRes.map_location_icon_rom13);
					navigationText.setTextColor(context.getColor(ColorRes.map_headset_position_color));
					navigationText.setText(StringRes.tws_pair_to_there);
				}
			});
		}
	};




	/**
	 * Returns the sound section to its static look and enables or disables the icon and button
	 * together, with a matching explanation text. It leaves isPlaying and the button label as they
	 * are.
	 */
	private void updatePlaySoundUi(boolean enabled) {
		//控制播放声音动画显示状态
		if (voiceAnimation != null && voiceAnimation.isRunning()) {
			voiceAnimation.stop();
		}
		connectionSoundIcon.setImageResource(DrawableRes.map_sound_rom13);
		connectionSoundIcon.setEnabled(enabled);
		explainSoundText.setText(enabled ?
				StringRes.vivo_play_sound_desc :
				StringRes.vivo_sound_disable);
		//控制播放声音按钮是否可用
		playSoundButton.setEnabled(enabled);
	}


	/**
	 * Without a device nothing is sent. The finish check is in finally and posted with
	 * runOnUiThread, so it also runs when parsing throws. Gson returns null for a null response,
	 * so a missing reply closes the activity too.
	 */
	private void fetchTwsConfig() {
		if (device != null) {
			RequestSender.send(RequestSender.buildConfigRequest(
					"get_config_by_name",
					this.device.getAddress(), this.device.getName()),
					new ResponseCallback() {
						@Override
						public void onResponse(final String response) {
							TwsLog.debug(TAG, "GET_CONFIG_BY_NAME => onResponse:" + response);
							try {
								FindHeadsetActivity.this.twsConfig =
										new Gson().fromJson(response, TwsConfig.TwsConfigBean.class);
								TwsLog.debug(TAG,
										FindHeadsetActivity.this.twsConfig == null ? "data is null" : "data is not null");
							} catch (Exception e) {
								TwsLog.errorWithThrowable(TAG, "GET_CONFIG_BY_NAME", e);
							} finally {
								FindHeadsetActivity.this.runOnUiThread(() -> {
									if (twsConfig == null || twsConfig.getFeature() == null) {
										TwsLog.debug(TAG, "config data is null ,so finnish view");
										finish();
									}
								});
							}
						}
					});
		}
	}

	/**
	 * Only successful responses reach handleConnectionStateResponse.
	 */
	private void subscribeFeatureInfo() {
		Request.obtain("com.vivo.tws", "information_feature")
				.action(2).body("").asyncCall().onSubscribe(new Subscriber() {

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
	 * Only connection_state_changed is acted on. State 0x02 calls findManager.notifyState(true),
	 * 0x00 calls it with false, and other values do nothing. The local device string shadows the
	 * field and is only logged, masked; it is not compared with this activity's device.
	 */
	private void handleConnectionStateResponse(Response response) {
		TwsVipcPacket packet = (TwsVipcPacket) response.getParcelData(TwsVipcPacket.class);
		if (packet == null) {
			TwsLog.error(TAG, "receive error response " + response);
			return;
		}
		String device = packet.getDevice();
		String command = packet.getCommand();
		TwsLog.debug(TAG, "command:" + command + ", device:" + VivoUtils.maskAddress(device));
		switch (command) {
			case "connection_state_changed":
				ConnectionStateNotification notification = new Gson()
						.fromJson(packet.getParam(), ConnectionStateNotification.class);
				if (notification != null) {
					if (notification.getConnectionState().intValue() == 0x02) {
						findManager.notifyState(true);
					}
					if (notification.getConnectionState().intValue() == 0x00) {
						findManager.notifyState(false);
					}
				}
				break;
		}
	}

	/**
	 * Called after the navigate branch of the refresh control. It builds a SimpleEarInfo from a
	 * fresh status and passes it to reportClick10030; a null reply or status sends nothing.
	 */
	private void reportEarInfoStatus() {
		if (device == null) {
			return;
		}
		RequestSender.send(RequestSender.createQuery(
				"get_earbud_status",
				this.device.getAddress(), ""),
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						if (response == null) {
							return;
						}
						FindHeadsetActivity.this.handler.post(() -> {
							try {
								EarbudStatus earbudStatus = new Gson().fromJson(response, EarbudStatus.class);
								if (earbudStatus == null) {
									return;
								}
								SimpleEarInfo simpleEarInfo = SimpleEarInfo.newInstance(earbudStatus);
								EarReportUtils.reportClick10030(simpleEarInfo);
							} catch (Exception e) {
								TwsLog.errorWithThrowable(TAG, "parse earInfoStatus failed", e);
							}
						});
					}
				});
	}

	/**
	 * Called after the re-locate branch of the refresh control. Same pattern as
	 * reportEarInfoStatus, but it reports through reportClick10029.
	 */
	private void syncSimpleEarInfo() {
		if (device == null) {
			return;
		}
		RequestSender.send(RequestSender.createQuery(
				"get_earbud_status",
				device.getAddress(), ""),
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						if (response == null) {
							return;
						}
						FindHeadsetActivity.this.handler.post(() -> {
							try {
								EarbudStatus earbudStatus =
										new Gson().fromJson(response, EarbudStatus.class);
								if (earbudStatus == null) {
									return;
								}
								SimpleEarInfo simpleEarInfo =
										SimpleEarInfo.newInstance(earbudStatus);
								EarReportUtils.reportClick10029(simpleEarInfo);
							} catch (Exception e) {
								TwsLog.errorWithThrowable(TAG, "parse SimpleEarInfo failed", e);
							}
						});
					}
				});
	}

	/**
	 * Called from handleEarbudStatus. Unlike the two methods above, it parses and reports straight
	 * on the reply thread without posting to the handler.
	 */
	private void syncEarInfoStatus() {
		if (device == null) {
			return;
		}
		RequestSender.send(RequestSender.createQuery(
				"get_earbud_status",
				device.getAddress(), ""),
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						if (response == null) {
							return;
						}
						try {
							EarbudStatus earbudStatus =
									new Gson().fromJson(response, EarbudStatus.class);
							if (earbudStatus == null) {
								return;
							}
							SimpleEarInfo simpleEarInfo =
									SimpleEarInfo.newInstance(earbudStatus);
							EarReportUtils.reportClick10031(simpleEarInfo);
						} catch (Exception e) {
							TwsLog.errorWithThrowable(TAG, "parse earInfoStatus failed", e);
						}
					}
				});
	}

	/**
	 * duration is captured by the callback, so the value reported is the one measured when onPause
	 * ran, whenever the reply arrives.
	 */
	private void syncEarInfoWithDuration(long duration) {
		if (device == null) {
			return;
		}
		RequestSender.send(RequestSender.createQuery(
				"get_earbud_status",
				device.getAddress(), ""),
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						if (response == null) {
							return;
						}
						try {
							EarbudStatus earbudStatus =
									new Gson().fromJson(response, EarbudStatus.class);
							if (earbudStatus == null) {
								return;
							}
							SimpleEarInfo simpleEarInfo =
									SimpleEarInfo.newInstance(earbudStatus);
							EarReportUtils.reportDuration10013(simpleEarInfo, duration);
						} catch (Exception e) {
							TwsLog.errorWithThrowable(TAG, "parse earInfoStatus failed", e);
						}
					}
				});
	}

	/**
	 * Android calls this only for configuration changes the activity declares it handles; the
	 * margins are reapplied without recreating the activity or its map.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayoutForOrientation(newConfig);
	}

	/**
	 * Margins depend only on ViewUtils.isFoldableDevice(); the orientation read here does not
	 * change them, and non-foldable devices keep the layout's own margins. The casts require these
	 * views to sit in LinearLayout parents, apart from refreshLocationContent, which must sit in a
	 * RelativeLayout.
	 */
	private void updateLayoutForOrientation(Configuration newConfig) {
		int orientation = newConfig.orientation;
		LinearLayout.LayoutParams titleContainerParams = (LinearLayout.LayoutParams) titleContainer.getLayoutParams();
		LinearLayout.LayoutParams titleLocationTextParams = (LinearLayout.LayoutParams) titleLocationText.getLayoutParams();
		RelativeLayout.LayoutParams refreshLocationParams = (RelativeLayout.LayoutParams) refreshLocationContent.getLayoutParams();
		LinearLayout.LayoutParams connectionSoundIconParams = (LinearLayout.LayoutParams) connectionSoundIcon.getLayoutParams();
		LinearLayout.LayoutParams explainSoundTextParams = (LinearLayout.LayoutParams) explainSoundText.getLayoutParams();
		LinearLayout.LayoutParams playSoundButtonParams = (LinearLayout.LayoutParams) playSoundButton.getLayoutParams();
		if (ViewUtils.isFoldableDevice()) {
			titleLocationTextParams.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_12);
			connectionSoundIconParams.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_14);
			explainSoundTextParams.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_14);
			playSoundButtonParams.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_14);
			playSoundButtonParams.bottomMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_48);
		}
	}

	/**
	 * The animation's running state drives the visuals, while isPlaying is flipped separately and
	 * sent as 1 or 0. Example: animation stopped and isPlaying false, so the animation starts, the
	 * label becomes the stop text, isPlaying becomes true and 1 is sent. With no animation, only
	 * the flag flips and the command is sent.
	 */
	private void toggleFindVoice() {
		if (voiceAnimation != null) {
			if (voiceAnimation.isRunning()) {
				connectionSoundIcon.clearAnimation();
				connectionSoundIcon.setImageResource(DrawableRes.map_sound_rom13);
				playSoundButton.setText(StringRes.tws_pair_play_sound);
				voiceAnimation.stop();
			} else {
				connectionSoundIcon.clearAnimation();
				connectionSoundIcon.setImageDrawable(voiceAnimation);
				playSoundButton.setText(StringRes.tws_pair_voice_stoping);
				voiceAnimation.start();
			}
		}
		this.isPlaying = !this.isPlaying;
		int flag = isPlaying ? 1 : 0;
		TwsLog.info(TAG, "find TWS State is :" + flag);
		sendAudioPlayCommand(flag);
	}

	private static final String TAG = "FindHeadsetActivity";

	/**
	 * The reply is only logged; the parameter named device actually holds the response string.
	 */
	private void sendTwsCommand(String command, String param) {
		RequestSender.send(RequestSender.createCommand(command, this.device.getAddress(), param),
				new ResponseCallback() {
					@Override
					public void onResponse(String device) {
						TwsLog.info(TAG, "Send find TWS command success :" + device);
					}
				});
	}

	/**
	 * Picks the command and parameter format by device name. An empty name sends nothing. One
	 * specific name gets set_audio_play with the int argument, "1" or "0". Six listed names get
	 * set_audio_play_state with the isPlaying field, "true" or "false". Other names follow the
	 * config: findEarphone 1 uses the int form, any other value the boolean form, and a missing
	 * config sends nothing. The boolean forms read the field, so callers update it first, as
	 * toggleFindVoice and onPause do.
	 */
	private void sendAudioPlayCommand(int isPlaying) {
		String deviceName = this.device.getName();
		if (TextUtils.isEmpty(deviceName)) {
			return;
		}
		if ("vivo TWS Neo".equals(deviceName)) {
			sendTwsCommand("set_audio_play", String.valueOf(isPlaying));
		} else if ("DPD2039".equals(deviceName) || "DPD2039B".equals(deviceName) ||
				"vivo TWS 2".equals(deviceName) || "vivo TWS 2e".equals(deviceName) ||
				"DPD2135A".equals(deviceName) || "vivo TWS Air".equals(deviceName)) {
			sendTwsCommand("set_audio_play_state", String.valueOf(this.isPlaying));
		} else {
			TwsConfig.TwsConfigBean twsConfig = this.twsConfig;
			if (twsConfig == null || twsConfig.getFeature() == null) {
				TwsLog.warn(TAG, "mTwsConfigBean is null or feature is null");
			} else if (this.twsConfig.getFeature().getFindEarphone() == 1) {
				sendTwsCommand("set_audio_play", String.valueOf(isPlaying));
			} else {
				sendTwsCommand("set_audio_play_state", String.valueOf(this.isPlaying));
			}
		}
	}

	/**
	 * Each teardown step is null-checked because onCreate may finish before creating the map,
	 * geocoder and locator; the receiver is always registered by then. Removing handler work stops
	 * pending posts and message 102. Clearing the locator's listeners stops its callbacks from
	 * reaching this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
		}
		try {
			unregisterReceiver(this.bluetoothStateReceiver);
		} catch (Exception e) {
			TwsLog.errorWithThrowable(TAG, "onDestroy: unregisterReceiver error", e);
		}

		if (findManager != null) {
			findManager.setLocationResultListener(null);
			findManager.setStatusListener(null);
			findManager.setStateListener(null);
		}
	}

	/**
	 * mapView and findManager are not null-checked, because a finish() inside onCreate skips
	 * onPause. If the animation is running, the UI and flag are reset and a stop is sent. The two
	 * early returns (empty name, missing config) also skip the duration report. Example: resumed
	 * at 10000 ms and paused at 25000 ms reports 15000.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		findManager.stopLocationUpdates();
		if (voiceAnimation != null && voiceAnimation.isRunning()) {
			voiceAnimation.stop();
			playSoundButton.setText(StringRes.tws_pair_play_sound);
			TwsLog.info(TAG, "if animation is running, close voice");
			isPlaying = false;
			if (TextUtils.isEmpty(device.getName())) {
				return;
			}

			if (twsConfig == null || twsConfig.getFeature() == null) {
				TwsLog.debug(TAG, "onPause TwsConfigBean is null");
				return;
			}

			sendAudioPlayCommand(0);
		}

		// The elapsed time since onResume is both reported and stored in resumeTime; onResume
		// overwrites it with a fresh stamp before it is read again.
		long timeBlock = SystemClock.elapsedRealtime() - resumeTime;
		resumeTime = timeBlock;
		syncEarInfoWithDuration(timeBlock);
	}

	/**
	 * Request code 1 matches requestLocationPermissions. If every result is granted, the same
	 * refresh runs as when permission was already held. Any denial, or an empty result array from
	 * an interrupted request, shows a toast and closes the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			if (grantResults.length > 0) {
				boolean granted = true;
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
				if (granted) {
					refreshLocation();
					refreshLocationIcon.setEnabled(false);
				} else {
					Toast.makeText(this,
							getString(StringRes.permission_must_agree),
							Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(this,
						getString(StringRes.permission_unknown_error),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Only fine location is checked. When it is already granted, the refresh runs at once and the
	 * refresh icon stays disabled until locationCallback brings a fix.
	 */
	private void requestLocationPermissions() {
		ArrayList<String> permissionList = new ArrayList<>();
		if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (!permissionList.isEmpty()) {
			String[] permissions = permissionList.toArray(new String[permissionList.size()]);
			ActivityCompat.requestPermissions(this, permissions, 1);
		} else {
			refreshLocation();
			refreshLocationIcon.setEnabled(false);
		}
	}

	/**
	 * Each resume stamps the start time and re-reads the status to enable or disable the sound
	 * controls; a null status throws inside the try and leaves them unchanged. It then redraws
	 * from stored locations, restarts updates and checks the network.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = SystemClock.elapsedRealtime();
		mapView.onResume();
		RequestSender.send(RequestSender.createQuery(
				"get_earbud_status",
				this.device.getAddress(), ""),
				new ResponseCallback() {
					@Override
					public void onResponse(final String response) {
						if (response == null) {
							return;
						}
						FindHeadsetActivity.this.handler.post(() -> {
							try {
								EarbudStatus earbudStatus =
										new Gson().fromJson(response, EarbudStatus.class);
								if (earbudStatus.getInfoFromEarBud()) {
									updatePlaySoundUi(true);
								} else {
									updatePlaySoundUi(false);
								}
							} catch (Exception e) {
								TwsLog.error(TAG, "parse earbudStatus error");
							}
						});
					}
				});
		refreshLocation();
		checkNetworkAndRetry();
	}

	/**
	 * Reuses one dialog and returns if it is already showing, so repeated taps never stack
	 * dialogs. The name shown is the device's serial from getDeviceSn, falling back to its
	 * Bluetooth name; with no device it is empty. Texts and listener are set after show() on each
	 * call. Continue toggles the sound on. Cancel dismisses the dialog and resets the animation
	 * and label, leaving isPlaying as it was.
	 */
	public void showTakeOffDialog() {
		if (takeOffDialog == null) {
			takeOffDialog = new NormalDialog(this);
		}
		if (takeOffDialog.isShowing()) {
			return;
		}
		String name = "";
		if (device != null) {
			name = VivoBluetoothUtils.getDeviceSn(device);
			if (TextUtils.isEmpty(name)) {
				name = device.getName();
			}
			if (!name.equals(device.getAddress())) {
				TwsLog.debug(TAG, "showTakeOffHeadsetDialog: " + name);
			}
		}

		String headsetDisconnectDialogMsg =
				String.format(getString(StringRes.dialog_message_headset_off), name);

		takeOffDialog.show();
		takeOffDialog.setTitle(StringRes.dialog_title_hint);
		takeOffDialog.setMessage(headsetDisconnectDialogMsg);
		takeOffDialog.setPositiveText(getString(StringRes.dialog_button_continue_play));
		takeOffDialog.setNegativeText(getString(android.R.string.cancel));
		takeOffDialog.setButtonListener(new NormalDialog.ButtonListener() {
			@Override
			public void onNegative() {
				takeOffDialog.dismiss();
				if (voiceAnimation != null) {
					voiceAnimation.stop();
				}
				playSoundButton.setText(StringRes.tws_pair_play_sound);
			}

			@Override
			public void onPositive() {
				toggleFindVoice();
			}
		});
	}
}
