package com.android.vivo.tws.caltavo.service;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.widget.Toast;

import app.binding.StringResources;
import app.bluetooth.GattManager;
import app.util2.TwsLog;
import app.util3.VivoUtils;

import com.android.vivo.tws.caltavo.bean.EarbudCaltaVoUI;
import com.android.vivo.tws.caltavo.manager.TwsCaltaVoLifecycleCallback;
import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudCaltaVo;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import caltavo.binding.CaltaVoBaseBinding;

import state.PairCountHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import viewmodel.FastPairViewModel;

import bridge.MessageBridge;
import request.ResponseCallback;

/**
 * Bound service that drives the pair pop-up UI. onCreate builds a FastPairViewModel, subscribes to
 * pushed vipc responses and asks once over MessageBridge for the current state. Both paths parse
 * JSON into an EarbudCaltaVo, convert it with buildPairUi and push it into the view model,
 * dismissing the UI when data is missing or unparsable. Clients bound through LocalBinder attach
 * views and report clicks, window dismissal and privacy dialog state, each sent back as a
 * MessageBridge command. onDestroy tears this down and may end the process once the shared pair
 * count reaches zero and no activity remains.
 */
public class TwsCaltaVoService extends Service {
    private static final String TAG = "TwsCaltaVoService";
    private final IBinder mBinder = new LocalBinder();
    /**
     * Guards onCreate's setup so it runs at most once for this instance. It is cleared only after
     * the subscription is in place.
     */
    private volatile boolean isNotInit = true;

    private FastPairViewModel mCaltaVoViewModel;
    private TwsCaltaVoLifecycleCallback mAppLifecycleListener;
    /**
     * Handle of the vipc subscription, kept so onDestroy can unsubscribe it.
     */
    private AsyncCall mAsyncCall;
    /**
     * Used both to mark the UI as shown over the lock screen and to ask for unlocking before a
     * button click is sent.
     */
    private KeyguardManager mKeyguardManager;

    /**
     * Builds the EarbudCaltaVoUI from the EarbudCaltaVo instance.
     * Returns null when the given instance is null.
     */
    private EarbudCaltaVoUI buildPairUi(EarbudCaltaVo earbudCaltaVo) {
        if (earbudCaltaVo == null) {
            return null;
        }
        EarbudCaltaVoUI earbudCaltaVoUI = new EarbudCaltaVoUI();
        earbudCaltaVoUI.setModel(earbudCaltaVo.getModel());
        earbudCaltaVoUI.setTitle(earbudCaltaVo.getTitle());
        earbudCaltaVoUI.setViewState(earbudCaltaVo.getViewState());
        earbudCaltaVoUI.setIsFirstPair(earbudCaltaVo.isFirstPair());
        earbudCaltaVoUI.setDeviceType(earbudCaltaVo.getDeviceType());
        earbudCaltaVoUI.setHoldSecond(earbudCaltaVo.getHoldSecond());
        earbudCaltaVoUI.setLeftBattery(earbudCaltaVo.getLeftBattery());
        earbudCaltaVoUI.setRightBattery(earbudCaltaVo.getRightBattery());
        earbudCaltaVoUI.setBaseBattery(earbudCaltaVo.getBaseBattery());
        earbudCaltaVoUI.setLeftCharging(earbudCaltaVo.isLeftCharging());
        earbudCaltaVoUI.setRightCharging(earbudCaltaVo.isRightCharging());
        earbudCaltaVoUI.setBaseCharging(earbudCaltaVo.isBaseCharging());
        earbudCaltaVoUI.setLeftInBase(earbudCaltaVo.isLeftInBase());
        earbudCaltaVoUI.setRightInBase(earbudCaltaVo.isRightInBase());

        // Each getBitmapName() read assumes a non-null bean. A null bean throws here, and both
        // callers catch that and dismiss the UI.
        EarbudCaltaVo.BitmapNameBean bitmapNameBean = new EarbudCaltaVo.BitmapNameBean();
        bitmapNameBean.setFileModel(earbudCaltaVo.getBitmapName().getFileModel());
        bitmapNameBean.setEnter(earbudCaltaVo.getBitmapName().getEnter());
        bitmapNameBean.setChange(earbudCaltaVo.getBitmapName().getChange());
        bitmapNameBean.setCircle(earbudCaltaVo.getBitmapName().getCircle());
        bitmapNameBean.setConnecting(earbudCaltaVo.getBitmapName().getConnecting());
        bitmapNameBean.setLeft(earbudCaltaVo.getBitmapName().getLeft());
        bitmapNameBean.setRight(earbudCaltaVo.getBitmapName().getRight());
        bitmapNameBean.setBox(earbudCaltaVo.getBitmapName().getBox());
        bitmapNameBean.setBitmapOnlineName(earbudCaltaVo.getBitmapName().getBitmapOnlineName());
        earbudCaltaVoUI.setBitmapName(bitmapNameBean);
        // The lock state is sampled once, when the UI object is built, and is not updated
        // afterwards.
        earbudCaltaVoUI.setKeyguard(mKeyguardManager != null && mKeyguardManager.isKeyguardLocked());
        return earbudCaltaVoUI;
    }

    private void handleResponse(Response response) {
        // A response without a TwsVipcPacket payload is logged and dropped.
        TwsVipcPacket packet = (TwsVipcPacket) response.getParcelData(TwsVipcPacket.class);
        if (packet == null) {
            TwsLog.error(TAG, "receive error response " + response);
            return;
        }
        String device = packet.getDevice();
        String command = packet.getCommand();
        TwsLog.debug(TAG, "command:" + command + ", device:" + VivoUtils.maskAddress(device));
        // Only two commands are acted on; any other command is logged above and ignored.
        if ("found_tws_option_view".equals(command)) {
            try {
                // The packet's param holds EarbudCaltaVo as JSON. A malformed string throws and
                // leads to the dismissal in the catch.
                EarbudCaltaVo earbudCaltaVo = new Gson().fromJson(packet.getParam(), EarbudCaltaVo.class);
                mCaltaVoViewModel.updateCaltaVoUi(buildPairUi(earbudCaltaVo));
            } catch (Exception exception) {
                TwsLog.errorWithThrowable(TAG, "CaltaVoFeature.Command.FOUND_TWS_OPTION_VIEW",exception);
                //直接消失
                mCaltaVoViewModel.dismiss();
            }
        } else if ("found_tws_need_dissmiss_view".equals(command)) {
            //直接消失
            mCaltaVoViewModel.dismiss();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        TwsLog.info(TAG, "onBind()");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isNotInit) {
            TwsLog.info(TAG, "onCreate()");
            mAppLifecycleListener = new TwsCaltaVoLifecycleCallback(this);
            getApplication().registerActivityLifecycleCallbacks(mAppLifecycleListener);
            mCaltaVoViewModel = new FastPairViewModel(getApplication(), this);
            mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // This must run after mCaltaVoViewModel is assigned, because the subscription and the
            // first request deliver their results into it.
            initSubscription();
            isNotInit = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TwsLog.info(TAG, "onStartCommand ---> flags = " + flags + " startId = " + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TwsLog.info(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TwsLog.info(TAG, "onDestroy()");
        if (mAsyncCall != null) {
            mAsyncCall.unSubscribe();
        }
        // mCaltaVoViewModel is set only in onCreate. The first onCreate always runs for a service
        // instance, so it is not null here.
        mCaltaVoViewModel.release();
        getApplication().unregisterActivityLifecycleCallbacks(mAppLifecycleListener);
        mAppLifecycleListener = null;
        GattManager.getInstance().resetAsync();
        killIdleProcess();
    }

    /**
     * Decrements the shared PairCountHolder.PAIR_COUNT and, once it falls to 0 or below, ends this
     * process if no activity is recorded. With a count of 2 the decrement leaves 1 and the method
     * returns; with 1 it leaves 0 and goes on to the check.
     */
    private void killIdleProcess() {
        TwsLog.info(TAG, "isMainActivityAlive , PAIR_COUNT == " + PairCountHolder.PAIR_COUNT);
        if (--PairCountHolder.PAIR_COUNT > 0) {
            return;
        }

        try {
            // Reads the private mActivities map of the current ActivityThread by reflection. A
            // null or empty map means no activity of this process is alive, and the process is
            // killed. Any reflection failure is logged and the process is left running.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method activityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            activityThreadMethod.setAccessible(true);
            Object activityThread = activityThreadMethod.invoke(null);
            Field mActivitiesField = activityThreadClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Map activities = (Map) mActivitiesField.get(activityThread);
            boolean isHomeExist = activities != null && activities.size() > 0;
            TwsLog.info(TAG, "isMainActivityAlive , isHomeExist == " + isHomeExist);
            if (!isHomeExist) {
                Process.killProcess(Process.myPid());
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "isMainActivityAlive",e);
        }
    }

    /**
     * Asks once for the current pop-up state. A null reply, or one that fails to parse, dismisses
     * the UI; otherwise the converted data is shown.
     */
    private void requestFoundTwsOptionView() {
        String originalCommand = "found_tws_option_view";
        String command = MessageBridge.buildCommand(originalCommand, "", "");
        MessageBridge.sendCommand(command, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                TwsLog.debug(TAG, "FOUND_TWS_OPTION_VIEW => onResponse:" + response);
                try {
                    if (response != null) {
                        Gson gson = new Gson();
                        EarbudCaltaVo earbudCaltaVo = gson.fromJson(response, EarbudCaltaVo.class);
                        EarbudCaltaVoUI earbudCaltaVoUI = buildPairUi(earbudCaltaVo);
                        mCaltaVoViewModel.updateCaltaVoUi(earbudCaltaVoUI);
                    } else {
                        TwsLog.info(TAG, "requestPairResponse onResponse is null so dimiss ui");
                        mCaltaVoViewModel.dismiss();
                    }
                } catch (Exception exception) {
                    TwsLog.errorWithThrowable(TAG, "CaltaVoFeature.Command.FOUND_TWS_OPTION_VIEW",exception);
                    mCaltaVoViewModel.dismiss();
                }
            }
        });
    }

    /**
     * A button click while the screen is locked first asks the system to dismiss the keyguard over
     * the current activity, then returns without sending the click. Only a failed dismissal is
     * handled, with a toast. Otherwise the click is forwarded with the flag as text, "true" for
     * the button and "false" for the window.
     */
    public void handleClick(boolean isClickButton) {
        if (isClickButton && mKeyguardManager != null && mKeyguardManager.isKeyguardLocked() && mAppLifecycleListener.getCurrentActivity() != null) {
            TwsLog.info(TAG, "onClick isClickButton , isKeyguardLocked == " + mKeyguardManager.isKeyguardLocked());
            mKeyguardManager.requestDismissKeyguard(mAppLifecycleListener.getCurrentActivity(), new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissError() {
                    super.onDismissError();
                    Toast.makeText(mAppLifecycleListener.getCurrentActivity(), StringResources.failed_dismiss_keyguard, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        String command = MessageBridge.buildCommand("click_button_or_window", "", String.valueOf(isClickButton));
        MessageBridge.sendCommand(command, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                TwsLog.debug(TAG, "CLICK_BUTTON_OR_WINDOW => onResponse:" + response);
            }
        });
    }

    /**
     * Sends the same command and flag as handleClick(false).
     */
    public void sendWindowDismissed() {
        String command = MessageBridge.buildCommand("click_button_or_window", "", String.valueOf(false));
        MessageBridge.sendCommand(command, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                TwsLog.debug(TAG, "CLICK_BUTTON_OR_WINDOW => onResponse:" + response);
            }
        });
    }

    public void initSubscription() {
        TwsLog.debug(TAG, "init");
        // Subscribes to the caltavo_feature channel with action 2. Pushed responses are handled
        // only when isSuccess() is true.
        mAsyncCall = Request.obtain("com.vivo.tws", "caltavo_feature")
                .action(2)
                .body("")
                .asyncCall();
        mAsyncCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                TwsLog.debug(TAG, "onResponse" + response.toString());
                if (response.isSuccess()) {
                    handleResponse(response);
                }
            }
        });
        // The initial state is requested only after the subscriber is registered.
        requestFoundTwsOptionView();
    }

    /**
     * Returns true before onCreate has built the view model; after that, the view model decides.
     */
    public boolean isUiReleasable() {
        return mCaltaVoViewModel == null || mCaltaVoViewModel.isReleasable();
    }

    /**
     * Attaches the view only when the view model exists, but always reports this process's pid
     * with update_uiprocess_id.
     */
    public void showPairUi(CaltaVoBaseBinding viewBinding, Activity currentActivity) {
        if (mCaltaVoViewModel != null) {
            mCaltaVoViewModel.attachView(viewBinding, currentActivity);
        }
        String command = MessageBridge.buildCommand("update_uiprocess_id", "", String.valueOf(Process.myPid()));
        MessageBridge.sendCommand(command, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                TwsLog.debug(TAG, "UPDATE_UIPROCESS_ID => onResponse:" + response);
            }
        });
    }

    /**
     * Forwards whether the privacy dialog is showing as the text "true" or "false".
     */
    public void sendPrivacyDialogShow(boolean isPrivacyDialogShowing) {
        String command = MessageBridge.buildCommand("privacy_dialog_show", "", String.valueOf(isPrivacyDialogShowing));
        MessageBridge.sendCommand(command, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                TwsLog.debug(TAG, "PRIVACY_DIALOG_SHOW => onResponse:" + response);
            }
        });
    }

    /**
     * Lets clients bound in the same process call the service instance directly.
     */
    public class LocalBinder extends Binder {
        public TwsCaltaVoService getService() {
            return TwsCaltaVoService.this;
        }
    }
}
