/*
 * Tracks the wearing state of one earbud device for the wear-detection screen. On lifecycle create
 * it subscribes to status notifications and sends a one-time status request. Both kinds of answer
 * are posted to the main-thread handler, so earState, model and every view call are handled on
 * that thread. Each accepted status updates the stored state and, when the model is known, calls
 * onEarStatusChanged on the view. A device callback registered in the constructor shows a
 * disconnected dialog when the link drops. onDestroy undoes the subscription, the pending posts,
 * that callback and the dialog.
 */
package com.vivo.tws.fast_learning.detection;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.EarbudStatusChangedNotification;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.tws.fast_learning.base.BasePresenter;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import app.bluetooth2.ConnectionStateManager;
import app.bluetooth3.A2dpProfile;
import app.bluetooth3.ProfileManager;
import app.core.BaseApp;
import app.learning.DisconnectedDialog;

import app.util2.TwsLog;

import app.util3.BitFlags;

import contract.WearDetectionView;

import utils.DeviceUtils;

import vipc.RequestSender;
import request.ResponseCallback;

public class WearDetectionPresenter extends BasePresenter<WearDetectionView> implements A2dpProfile.A2dpProfileListener {
    /**
     * Nulled in onDestroy; callbacks copy it to a local and drop their work when it is null.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private AsyncCall subscription;
    /**
     * Stays 0 until the first status arrives; the activity reads it on each start tap.
     */
    private int earState;
    private int model;
    private DisconnectedDialog disconnectDialog;
    private A2dpProfile deviceHandle;

    public WearDetectionPresenter(WearDetectionView view, BluetoothDevice device) {
        super(view);
        this.device = device;
        // Registration happens at construction, before the lifecycle onCreate, and is undone only
        // in onDestroy.
        registerDeviceCallback();
    }

    private void handleResponse(String result) {
        try {
            TwsLog.info("WearDetectionPresenter", "onResponse result: " + result);
            // An empty reply is dropped silently; parse errors are logged by the catch below.
            if (TextUtils.isEmpty(result)) {
                return;
            }

            final EarbudStatus status = new Gson().fromJson(result, EarbudStatus.class);
            if (status == null) {
                TwsLog.error("WearDetectionPresenter", "onResponse status is null !");
                return;
            }

            handleEarbudStatus(status);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("WearDetectionPresenter", "onResponse: ", e);
        }
    }

    private void handleEarbudStatus(EarbudStatus status) {
        earState = status.getEarState();
        EarbudAttr earbudAttr = status.getAttr();
        // Without attributes the previous model is kept, while earState is always replaced.
        if (earbudAttr != null) {
            model = earbudAttr.getModel();
        }

        TwsLog.infoFormat("WearDetectionPresenter", "handleEarbudStatus earState: %d, model: %d", earState, model);
        // An unknown model skips the view update, but earState is still stored for later start
        // taps. For example, a status with both flags set and model 3 reaches the view as (3,
        // true, true).
        if (model == -1) {
            return;
        }

        if (getView() != null) {
            getView().onEarStatusChanged(model, BitFlags.isFlag4(earState), BitFlags.isFlag8(earState));
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // super.onCreate runs setUp first, so the notification subscription exists before the
        // status request goes out.
        super.onCreate(owner);
        if (device == null) {
            TwsLog.error("WearDetectionPresenter", "device is null !");
            return;
        }

        // Asks the earbud service once for the current status of this device's address, with an
        // empty parameter.
        RequestSender.send(
                RequestSender.buildRequestForPackage(
                        "information_feature",
                        DeviceUtils.getServiceName(),
                        "get_earbud_status",
                        device.getAddress(),
                        ""),
                new ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        postResponse(result);
                    }
                });
    }

    private void postResponse(String result) {
        Handler handler = mainHandler;
        if (handler != null) {
            // Posting moves parsing and view updates onto the main thread, where notification
            // handling also runs.
            handler.post(() -> handleResponse(result));
        }
    }

    @Override
    protected void setUp() {
        // Opens an asynchronous call on the same service and feature as the status request; its
        // subscriber receives the notifications handled below.
        subscription = Request.obtain(DeviceUtils.getServiceName(), "information_feature")
                .action(2)
                .body("")
                .asyncCall();
        subscription.onSubscribe(new Subscriber() {

            private void dispatchResponse(Response response) {
                try {
                    if (response == null) {
                        TwsLog.error("WearDetectionPresenter", "EarStateCall response is null !");
                        return;
                    }

                    if (!response.isSuccess()) {
                        TwsLog.error("WearDetectionPresenter", "EarStateCall response is Failure !");
                        return;
                    }

                    final TwsVipcPacket twsVipcPacket = response.getParcelData(TwsVipcPacket.class);
                    if (twsVipcPacket == null) {
                        TwsLog.error("WearDetectionPresenter", "onSubscribe result is null !");
                        return;
                    }

                    // A packet is dropped unless it names this device, carries the
                    // earbud_status_changed command, and reports an ear_state_changed change
                    // inside its JSON param; a missing address or device also drops it.
                    final String address = twsVipcPacket.getDevice();
                    if (address != null && device != null) {
                        if (!address.equals(device.getAddress())) {
                            return;
                        }

                        if (!"earbud_status_changed".equals(twsVipcPacket.getCommand())) {
                            return;
                        }
                        final EarbudStatusChangedNotification notification = new Gson().fromJson(twsVipcPacket.getParam(), EarbudStatusChangedNotification.class);
                        if (notification == null) {
                            TwsLog.error("WearDetectionPresenter", "onSubscribe notification is null !");
                            return;
                        }

                        if (!"ear_state_changed".equals(notification.getChanged())) {
                            TwsLog.infoFormat("WearDetectionPresenter", "onSubscribe change: ", notification.getChanged());
                            return;
                        }

                        // The notification's status goes through the same path as the direct
                        // reply; a null status throws and is logged by the catch.
                        handleEarbudStatus(notification.getStatus());
                    }
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("WearDetectionPresenter", "onSubscribe: ", e);
                }
            }

            @Override
            public void onResponse(Response response) {
                // A late response after onDestroy set mainHandler to null is dropped.
                Handler handler = mainHandler;
                if (handler != null) {
                    handler.post(() -> dispatchResponse(response));
                }
            }
        });
    }

    public int getEarState() {
        // Read on the main thread by the activity's start tap, the same thread that writes it.
        return earState;
    }

    private void showDisconnectedDialog() {
        WearDetectionView view = getView();
        if (view instanceof WearDetectionActivity) {
            WearDetectionActivity activity = (WearDetectionActivity) view;
            // Skips activities that DeviceUtils reports as not alive, so no fragment is shown on
            // them.
            if (!DeviceUtils.isActivityAlive(activity)) {
                return;
            }

            if (disconnectDialog == null) {
                disconnectDialog = DisconnectedDialog.newInstance();
            }

            // One dialog instance is reused, and isAdded keeps it from being shown twice.
            if (!disconnectDialog.isAdded()) {
                disconnectDialog.show(activity.getSupportFragmentManager(), "DisconnectedDialogFragment");
            }
        }
    }

    @Override
    public void onDeviceChanged() {
        // Only the DISCONNECTED state reacts; other device changes are ignored.
        if (ConnectionStateManager.ConnectionState.DISCONNECTED == ConnectionStateManager.getInstance().getConnectionState(device)) {
            showDisconnectedDialog();
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        // Unsubscribing, clearing the queued posts and nulling the handler, in that order, means a
        // reply still in flight is discarded instead of reaching a destroyed view.
        if (subscription != null) {
            subscription.unSubscribe();
        }
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;

        if (deviceHandle != null) {
            // Pairs with the registration made in the constructor.
            deviceHandle.unregisterCallback(this);
        }

        if (disconnectDialog != null) {
            Dialog dialog = disconnectDialog.getDialog();
            if (dialog != null && dialog.isShowing()) {
                disconnectDialog.dismiss();
            }
            disconnectDialog = null;
        }
    }

    public void registerDeviceCallback() {
        if (device == null) {
            TwsLog.error("WearDetectionPresenter", "registerCallBack device is null !");
            return;
        }

        ProfileManager manager = ProfileManager.getInstance(BaseApp.getAppContext());
        if (manager == null) {
            TwsLog.error("WearDetectionPresenter", "registerCallBack manager is null !");
        }

        // Reuses the cached handle for this device, or adds one when none is cached yet, before
        // registering this presenter on it.
        deviceHandle = manager.getCachedDeviceManager().findDevice(device);
        if (deviceHandle == null) {
            deviceHandle = manager.getCachedDeviceManager().addDevice(device);
        }
        deviceHandle.registerCallback(this);
    }
}
