/*
 * Tracks the connected earbuds' status and settings and drives the earphone fit test from them.
 * subscribe registers two async subscriptions whose responses all go through handleResponse, then
 * initInfo requests the current status and settings. Status updates go to dealEarbudStatus, which
 * refreshes the wear, in-case and connection flags and the view's connection state. Settings
 * updates go to dealEarbudSettings for the wear-monitor switch, or to handleFitTest, which starts
 * a test or shows its result. doCheck reads those shared flags to decide whether to query the fit
 * test. setDevice and setFitTestView must be called before subscribe, because initInfo needs the
 * device and the handlers write to the view.
 */
package app.fittest;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import model.EarphoneInfo;
import vipc.RequestSender;
import request.ResponseCallback;
import app.resources2.StringRes;
import app.util2.TwsLog;
import app.util3.BitFlags;
import app.util3.EarReportUtils;
import app.util3.VivoUtils;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudSettingsChangedNotification;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.EarbudStatusChangedNotification;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

public class FitTestRepository {

    private BluetoothDevice mBluetoothDevice;
    private Context mContext;
    private EarphoneInfo mFitTestView;
    private AsyncCall mInformationCall;
    private AsyncCall mSettingCall;

    /**
     * Starts at 1, so until a settings reply arrives doCheck uses the wear-state branch rather
     * than the in-case branch.
     */
    private int mWearMonitor = 1;
    private boolean mIsTesting = false;
    private boolean mIsSubscribed = false;
    private boolean mIsStarted = false;
    /**
     * These all start true, so a doCheck made before any status reply passes the both-worn check
     * and queries the fit test.
     */
    private boolean mHasTwoEarbud = true;
    private boolean mWearLeft = true;
    private boolean mWearRight = true;
    private boolean mWearTwoEarbud = true;
    private boolean mLeftInCase = false;
    private boolean mRightInCase = false;
    private SimpleEarInfo mSimpleEarInfo;
    /**
     * Time of the last doCheck tap in epoch milliseconds. It is updated even when a tap is
     * rejected.
     */
    private long lastClickTime = 0;

    public FitTestRepository(Context context) {
        mContext = context;
    }

    /**
     * Debounces taps, then picks a gate from mWearMonitor. If the gate fails the user gets a toast
     * and no request is sent.
     */
    public void doCheck() {
        if (isFastClick()) {
            TwsLog.debug("FitTestRepository", "doCheck, isFastClick");
            return;
        }
        TwsLog.debug("FitTestRepository", "doCheck, mWearMonitor = " + mWearMonitor);
        // With mWearMonitor at 1 both earbuds must be worn. The exception is when only one is
        // connected, in which case wearing that one is enough.
        if (mWearMonitor == 1) {
            TwsLog.debug("FitTestRepository", "doCheck, mWearTwoEarbud = " + mWearTwoEarbud + ", mHasTwoEarbud = " + mHasTwoEarbud + ", mWearLeft = " + mWearLeft + ", mWearRight = " + mWearRight);
            if (mWearTwoEarbud) {
                queryFitTestStatus();
            } else if (!mHasTwoEarbud && (mWearLeft || mWearRight)) {
                queryFitTestStatus();
            } else {
                Toast.makeText(mContext, StringRes.vivo_wear_earphone_both, 0).show();
            }
        } else {
            TwsLog.debug("FitTestRepository", "doCheck, mLeftInCase = " + mLeftInCase + ", mRightInCase = " + mRightInCase);
            // For any other monitor value the check uses the in-case bits instead: the test is
            // blocked if either earbud is in the case.
            if (mLeftInCase || mRightInCase) {
                Toast.makeText(mContext, StringRes.vivo_wear_earphone_both, 0).show();
            } else {
                queryFitTestStatus();
            }
        }
    }

    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    public boolean isTesting() {
        return mIsTesting;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public void subscribe() {
        // Both subscriptions feed handleResponse. Null and unsuccessful responses are logged and
        // dropped.
        mInformationCall = Request.obtain("com.vivo.tws", "information_feature").action(2).body("").asyncCall();
        mInformationCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    TwsLog.debug("FitTestRepository", "mInformationListener, response is null");
                    return;
                }
                TwsLog.debug("FitTestRepository", "mInformationListener, response.isSuccess = " + response.isSuccess());
                if (response.isSuccess()) {
                    handleResponse(response);
                }
            }
        });
        mSettingCall = Request.obtain("com.vivo.tws", "settings_feature").action(2).body("").asyncCall();
        mSettingCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                if (response == null) {
                    TwsLog.debug("FitTestRepository", "mSettingListener, response is null");
                    return;
                }
                TwsLog.debug("FitTestRepository", "mSettingListener, response.isSuccess = " + response.isSuccess());
                if (response.isSuccess()) {
                    handleResponse(response);
                }
            }
        });
        // The snapshot is requested after both subscriptions are registered. Calling subscribe
        // again replaces the stored calls without unsubscribing the earlier ones.
        initInfo();
        setSubscribed(true);
    }

    /**
     * Cancels both subscriptions. If a test is marked as running, it sends start_fit_test with
     * action 0 and clears the testing flag. The started and subscribed flags are always reset.
     */
    public void unsubscribe() {
        if (mInformationCall != null) {
            mInformationCall.unSubscribe();
        }
        if (mSettingCall != null) {
            mSettingCall.unSubscribe();
        }
        if (isTesting()) {
            startFitTest(0);
            setTesting(false);
        }
        setStarted(false);
        setSubscribed(false);
    }

    /**
     * Extracts the TwsVipcPacket and dispatches on its command. Only earbud_status_changed and
     * earbud_settings_changed are handled. A JSON parse failure in either branch is logged and the
     * update is dropped.
     */
    private void handleResponse(Response response) {
        TwsVipcPacket packet = response.getParcelData(TwsVipcPacket.class);
        if (packet == null) {
            TwsLog.debug("FitTestRepository", "handleResponse, packet is null");
            return;
        }
        String device = packet.getDevice();
        String command = packet.getCommand();
        TwsLog.debug("FitTestRepository", "command:" + command + ", device:" + VivoUtils.maskAddress(device));
        command.hashCode();
        if (command.equals("earbud_status_changed")) {
            try {
                TwsLog.debug("FitTestRepository", "EARBUD_STATUS_CHANGED, packet.getParam() = " + packet.getParam());
                EarbudStatusChangedNotification notification = new Gson().fromJson(packet.getParam(), EarbudStatusChangedNotification.class);
                TwsLog.debug("FitTestRepository", notification == null ? "notification is null" : "notification is not null");
                if (notification != null) {
                    String changed = notification.getChanged();
                    TwsLog.debug("FitTestRepository", "notification.getChanged() = " + changed);
                    // battery_changed and ear_state_changed both reprocess the full status object,
                    // so every wear and connection flag is recomputed.
                    if (TextUtils.equals(changed, "battery_changed")) {
                        dealEarbudStatus(notification.getStatus());
                    } else if (TextUtils.equals(changed, "ear_state_changed")) {
                        dealEarbudStatus(notification.getStatus());
                    } else {
                        TwsLog.debug("FitTestRepository", "do nothing");
                    }
                }
            } catch (Exception e) {
                TwsLog.errorWithThrowable("FitTestRepository", "handleResponse, parse notification exception", e);
            }
        } else if (command.equals("earbud_settings_changed")) {
            try {
                TwsLog.debug("FitTestRepository", "EARBUD_SETTINGS_CHANGED, packet.getParam() = " + packet.getParam());
                EarbudSettingsChangedNotification notification2 = new Gson().fromJson(packet.getParam(), EarbudSettingsChangedNotification.class);
                TwsLog.debug("FitTestRepository", notification2 == null ? "data is null" : "data is not null");
                if (notification2 != null) {
                    String changed2 = notification2.getChanged();
                    TwsLog.debug("FitTestRepository", "data.getChanged() = " + changed2);
                    // fit_test carries test progress and results for handleFitTest.
                    // monitor_changed only updates the wear-monitor switch.
                    if (TextUtils.equals(changed2, "fit_test")) {
                        handleFitTest(notification2.getSettings());
                    } else if (TextUtils.equals(changed2, "monitor_changed")) {
                        dealEarbudSettings(notification2.getSettings());
                    } else {
                        TwsLog.debug("FitTestRepository", "do nothing, else");
                    }
                }
            } catch (Exception e2) {
                TwsLog.errorWithThrowable("FitTestRepository", "handleResponse, parse data exception", e2);
            }
        }
    }


    /**
     * Each tap is compared with the previous tap, not with the last accepted one. Example: taps at
     * 0, 400 and 800 ms: the 400 and 800 taps are rejected because each gap is 400 ms.
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (Math.abs(time - lastClickTime) < 500) {
            lastClickTime = time;
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Does nothing without a device. Otherwise it sends two independent requests and feeds each
     * parsed reply into the same handlers as the notifications. Empty results and parse errors
     * leave the current state unchanged.
     */
    private void initInfo() {
        if (mBluetoothDevice == null) {
            TwsLog.debug("FitTestRepository", "initInfo, mBluetoothDevice is null");
            return;
        }
        RequestSender.send(RequestSender.buildInformationRequest("get_earbud_status", mBluetoothDevice.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (TextUtils.isEmpty(result)) {
                    TwsLog.debug("FitTestRepository", "initInfo, EarbudStatus, result is null");
                    return;
                }
                try {
                    TwsLog.debug("FitTestRepository", "initInfo, EarbudStatus, result = " + result);
                    EarbudStatus status = new Gson().fromJson(result, EarbudStatus.class);
                    dealEarbudStatus(status);
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("FitTestRepository", "initInfo, parse EarbudStatus failed", e);
                }
            }
        });
        RequestSender.send(RequestSender.buildSettingsRequest("get_settings", mBluetoothDevice.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (TextUtils.isEmpty(result)) {
                    TwsLog.debug("FitTestRepository", "initInfo, EarbudSettings, result is null");
                    return;
                }
                try {
                    TwsLog.debug("FitTestRepository", "initInfo, EarbudSettings, result = " + result);
                    EarbudSettings settings = new Gson().fromJson(result, EarbudSettings.class);
                    dealEarbudSettings(settings);
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("FitTestRepository", "initInfo, parse EarbudSettings fail", e);
                }
            }
        });
    }

    /**
     * Dereferences mBluetoothDevice, so setDevice must have been called. The reply is only logged;
     * progress is handled from the fit_test notifications. The start event is reported straight
     * away, without waiting for the reply.
     */
    private void queryFitTestStatus() {
        RequestSender.send(RequestSender.buildSettingsRequest("query_fit_test_status", mBluetoothDevice.getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (TextUtils.isEmpty(result)) {
                    TwsLog.debug("FitTestRepository", "QUERY_FIT_TEST_STATUS, result is empty");
                    return;
                }
                TwsLog.debug("FitTestRepository", "QUERY_FIT_TEST_STATUS, result = " + result);
            }
        });
        reportStartFitTest();
    }

    /**
     * Skipped until at least one status has been processed, because mSimpleEarInfo is only
     * assigned in dealEarbudStatus.
     */
    private void reportStartFitTest() {
        if (mSimpleEarInfo == null) {
            TwsLog.debug("FitTestRepository", "reportStartFitTest, mSimpleEarInfo is null");
            return;
        }
        TwsLog.debug("FitTestRepository", "reportStartFitTest, BuildConfig.CUR_MODEL = 100");
        EarReportUtils.reportEvent10052(mSimpleEarInfo);
    }

    /**
     * The action is sent as its decimal string. This class sends 1 after a status-3 notification
     * and 0 from unsubscribe while testing.
     */
    public void startFitTest(int action) {
        RequestSender.send(RequestSender.buildSettingsRequest("start_fit_test", mBluetoothDevice.getAddress(), action + ""), new ResponseCallback() {
            @Override
            public void onResult(String result) {
                if (TextUtils.isEmpty(result)) {
                    TwsLog.debug("FitTestRepository", "START_FIT_TEST, result is empty");
                    return;
                }
                TwsLog.debug("FitTestRepository", "START_FIT_TEST, result = " + result);
            }
        });
    }

    /**
     * A battery level of -1 marks that side as disconnected. Any other value, including 0, counts
     * as connected.
     */
    private void setEarConnectStatus(int leftBattery, int rightBattery) {
        TwsLog.debug("FitTestRepository", "setEarConnectStatus, leftBattery = " + leftBattery + ", rightBattery = " + rightBattery);
        if (leftBattery == -1) {
            mFitTestView.setLeftConnected(false);
        } else {
            mFitTestView.setLeftConnected(true);
        }
        if (rightBattery == -1) {
            mFitTestView.setRightConnected(false);
        } else {
            mFitTestView.setRightConnected(true);
        }
    }

    /**
     * A null status leaves every flag unchanged. Otherwise connection, wear and in-case flags are
     * all derived from the same EarbudStatus.
     */
    private void dealEarbudStatus(EarbudStatus earbudStatus) {
        if (earbudStatus == null) {
            TwsLog.debug("FitTestRepository", "dealEarbudStatus, earbudStatus is null");
            return;
        }
        int leftBattery = earbudStatus.getLeftBattery();
        int rightBattery = earbudStatus.getRightBattery();
        TwsLog.debug("FitTestRepository", "leftBattery = " + leftBattery + ", rightBattery = " + rightBattery);
        // Example: left 80 and right -1 gives mHasTwoEarbud false, left connected and right
        // disconnected. The view is written directly, so setFitTestView must already have been
        // called.
        if (leftBattery == -1 || rightBattery == -1) {
            mHasTwoEarbud = false;
            setEarConnectStatus(leftBattery, rightBattery);
        } else {
            mHasTwoEarbud = true;
            mFitTestView.setLeftConnected(true);
            mFitTestView.setRightConnected(true);
        }
        // Wear and in-case flags are four separate bit tests on the same getEarState value, so
        // they are recomputed together on every update.
        mWearLeft = BitFlags.isFlag4(earbudStatus.getEarState());
        mWearRight = BitFlags.isFlag8(earbudStatus.getEarState());
        if (mWearLeft && mWearRight) {
            mWearTwoEarbud = true;
        } else {
            mWearTwoEarbud = false;
        }
        TwsLog.debug("FitTestRepository", "mWearLeft = " + mWearLeft + ", mWearRight = " + mWearRight + ", mWearTwoEarbud = " + mWearTwoEarbud);
        mLeftInCase = BitFlags.isFlag1(earbudStatus.getEarState());
        mRightInCase = BitFlags.isFlag2(earbudStatus.getEarState());
        TwsLog.debug("FitTestRepository", "mLeftInCase = " + mLeftInCase + ", mRightInCase = " + mRightInCase);
        // Keeps a snapshot of this status, which reportStartFitTest sends later.
        mSimpleEarInfo = SimpleEarInfo.newInstance(earbudStatus);
    }

    /**
     * A null settings object keeps the previous mWearMonitor. Any other value becomes the gate
     * that doCheck branches on.
     */
    private void dealEarbudSettings(EarbudSettings earbudSettings) {
        if (earbudSettings == null) {
            TwsLog.debug("FitTestRepository", "dealEarbudSettings, earbudSettings is null");
            return;
        }
        mWearMonitor = earbudSettings.getWearMonitorSwitch();
        TwsLog.debug("FitTestRepository", "dealEarbudSettings, mWearMonitor = " + mWearMonitor);
    }

    /**
     * Status 0 clears the testing flag, 2 delivers results, and 3 may start a test. Every other
     * status is logged and ignored.
     */
    private void handleFitTest(EarbudSettings earbudSettings) {
        if (earbudSettings == null) {
            TwsLog.debug("FitTestRepository", "fitTestResult, settings is null");
            return;
        }
        int fitTestStatus = earbudSettings.getFitTestStatus();
        int fitLeft = earbudSettings.getFitLeft();
        int fitRight = earbudSettings.getFitRight();
        TwsLog.debug("FitTestRepository", "fitTestStatus = " + fitTestStatus + ", fitLeft = " + fitLeft + ", fitRight = " + fitRight);
        if (fitTestStatus != 0) {
            if (fitTestStatus != 2) {
                if (fitTestStatus != 3) {
                    TwsLog.debug("FitTestRepository", "fitTestResult, default");
                    return;
                }
                TwsLog.debug("FitTestRepository", "TESTING, getIsTesting() = " + isTesting());
                // With status 3, nothing happens while already testing. If not testing, fitLeft 0
                // puts the view in state 2 and sends start_fit_test 1, and fitLeft 1 shows the
                // busy toast. Other fitLeft values do nothing.
                if (isTesting()) {
                    TwsLog.debug("FitTestRepository", "TESTING, mIsTesting is true");
                } else if (fitLeft == 0) {
                    mFitTestView.setTestState(2);
                    startFitTest(1);
                } else if (fitLeft == 1) {
                    Toast.makeText(mContext, StringRes.vivo_earphone_busy, 0).show();
                }
            } else {
                TwsLog.debug("FitTestRepository", "TEST_COMPLETE, getIsTesting() = " + isTesting());
                // Results are only applied while the testing flag is set. This class never sets it
                // true, so a caller must call setTesting(true) first.
                if (isTesting()) {
                    dealTestResult(fitLeft, fitRight);
                }
            }
        } else {
            TwsLog.debug("FitTestRepository", "TEST_NONE");
            setTesting(false);
        }
    }

    /**
     * Builds a bitmask where 1 means the left side failed and 2 means the right side failed.
     * Example: fitLeft 0 and fitRight 5 gives flag 2, and both non-zero gives 3. Only 0 counts as
     * a good fit.
     */
    private void dealTestResult(int fitLeft, int fitRight) {
        int flag = 0;
        mFitTestView.setTestState(3);
        if (fitLeft == 0) {
            mFitTestView.setLeftFitResult(true);
        } else {
            mFitTestView.setLeftFitResult(false);
            flag = 0 + 1;
        }
        if (fitRight == 0) {
            mFitTestView.setRightFitResult(true);
        } else {
            mFitTestView.setRightFitResult(false);
            flag += 2;
        }
        TwsLog.debug("FitTestRepository", "dealTestResult, flag = " + flag + ", left = " + fitLeft + ", right = " + fitRight);
        mFitTestView.setResultFlag(flag);
    }

    public void setDevice(BluetoothDevice device) {
        mBluetoothDevice = device;
    }

    public void setSubscribed(boolean subscribed) {
        mIsSubscribed = subscribed;
    }

    public void setTesting(boolean testing) {
        mIsTesting = testing;
    }

    /**
     * Must be set before subscribe, because status and test handlers write to it without a null
     * check.
     */
    public void setFitTestView(EarphoneInfo fitTestView) {
        mFitTestView = fitTestView;
    }

    public void setStarted(boolean started) {
        mIsStarted = started;
    }
}
