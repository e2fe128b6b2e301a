/*
 * Runs a step-by-step earbud learning session for one Bluetooth device. It loads Steps and their
 * Items from DeviceUtils, shows each item in the LearningView, and plays, pauses, resumes or stops
 * audio according to the item's operation. Operation reports from the fast_learning subscription
 * are matched against the current item's expected event. A match shows a success result, and three
 * seconds later resultRunnable moves to the next item or step, or finishes the session. Ear-state
 * notifications, A2DP disconnects and a 20-second inactivity timer raise dialogs only while the
 * presenter is in the foreground and the session is unfinished. All UI work goes through one
 * main-looper Handler, which onDestroy clears and sets to null.
 */
package com.vivo.tws.fast_learning.home;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.EarbudStatusChangedNotification;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.tws.fast_learning.base.BasePresenter;
import com.vivo.tws.server.feature.fast_learning.FastLearningResponse;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import app.util2.TwsLog;

import app.playback.Step;

import app.learning.AbnormalWearingDialog;
import app.learning.ContinueLearningDialog;
import app.learning.DisconnectedDialog;
import app.learning.ExitConfirmDialog;
import app.learning.SingleWearDialog;
import app.learning.TimeoutDialog;

import app.bluetooth3.A2dpProfile;
import app.bluetooth3.ProfileManager;

import contract.LearningView;

import utils.DeviceUtils;

import app.core.BaseApp;
import app.resources2.StringRes;
import app.bluetooth2.ConnectionStateManager;
import app.util3.BitFlags;
import app.ixdazo.ByteCodec;
import vipc.RequestSender;
import request.ResponseCallback;

public class RalleLixPresenter extends BasePresenter<LearningView> implements A2dpProfile.A2dpProfileListener {
    private static final String TAG = "RalleLixPresenter";
    /**
     * Main-thread handler for every callback, result delay and timeout; onDestroy sets it to null,
     * and postEarStatusJson reads it into a local and checks for null before posting.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    /**
     * Current step and item; onCreate starts both at key 1 and resultRunnable replaces them
     * together, while isReady treats either being null as not ready.
     */
    private Step step;
    private Step.Item item;
    /**
     * Outcome of the result currently shown, read by resultRunnable to decide whether to advance.
     */
    private boolean isSuccess;
    /**
     * Set from the moment a result is shown until resultRunnable clears it; while set, a failure
     * result is ignored but a success still replaces it.
     */
    private boolean isShowingResult;
    /**
     * Runs three seconds after a result is shown. On success it advances: at step 2 item 3 with a
     * next item it loads step 2 item 4; with no next item but a next step it loads step 3 item 1;
     * with neither it finishes. A failure only clears the result.
     */
    private final Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {
            if (isSuccess) {
                if (!isReady()) {
                    return;
                }
                // Default item key for the case where the session moves to a new step.
                int itemKey = 1;
                if (!step.hasNext() && !item.isHasNext()) {
                    finished = true;
                    getView().showFinish();
                    DeviceUtils.setLearningPaused(true, device);
                } else {
                    int stepKey;
                    // Stay on the current step while it has more items, otherwise move to the next step
                    if (item.isHasNext()) {
                        stepKey = step.getKey();
                        itemKey = 1 + item.getKey();
                    } else {
                        stepKey = step.getKey() + 1;
                    }
                    TwsLog.info(TAG, "ResultRunnable key: " + stepKey + ", itemKey: " + itemKey);
                    // If DeviceUtils has no step for the computed key, step becomes null, and
                    // isReady then reports false for later reports and UI updates.
                    step = DeviceUtils.getStep(stepKey);
                    if (step != null) {
                        item = step.getItem(itemKey);
                        updateUI();
                    }
                }
            }
            // Clearing the flag allows the next failure to be shown again.
            isShowingResult = false;
            if (getView() != null) {
                getView().clearResult();
            }
        }
    };
    /**
     * Lets onResume skip the continue dialog on the first resume after creation.
     */
    private boolean isFirstResume = true;
    /**
     * Follows ON_RESUME and ON_PAUSE; every show method returns without showing a dialog while
     * this is false.
     */
    private boolean isForeground;
    /**
     * Set once the last item of the last step succeeds; it blocks every dialog from then on and is
     * exposed through isFinished.
     */
    private boolean finished;
    /**
     * Fires 20 seconds after it was last posted; onCreate, each handled report and the timeout
     * dialog's continue action reschedule it by removing and posting again.
     */
    private final Runnable timeoutRunnable = () -> {
        showTimeoutDialog();
    };
    private AbnormalWearingDialog abnormalWearingDialog;
    private SingleWearDialog singleWearDialog;
    private ExitConfirmDialog exitConfirmDialog;
    private DisconnectedDialog disconnectedDialog;
    private TimeoutDialog timeoutDialog;
    private ContinueLearningDialog continueLearningDialog;
    /**
     * Ear-state bits from the previous update, kept so handleEarState can compare the new state
     * with the old one.
     */
    private int lastEarState;
    private A2dpProfile a2dpProfile;
    /**
     * Subscriptions opened in setUp and unsubscribed in onDestroy.
     */
    private AsyncCall operationCall;
    private AsyncCall earStateCall;

    /**
     * Registers for A2DP changes and clears the paused flag before DeviceUtils.init; step and item
     * are not loaded until onCreate.
     */
    public RalleLixPresenter(LearningView view, BluetoothDevice device) {
        super(view);
        this.device = device;
        registerProfileListener();
        DeviceUtils.setLearningPaused(false, this.device);
        DeviceUtils.init();
    }

    /**
     * Dismisses any dialog that is showing and drops every reference, so each show method builds a
     * fresh instance next time; called from onDestroy.
     */
    private void dismissDialogs() {
        if (abnormalWearingDialog != null) {
            if (abnormalWearingDialog.getDialog() != null && abnormalWearingDialog.getDialog().isShowing()) {
                abnormalWearingDialog.dismiss();
            }
            abnormalWearingDialog = null;
        }
        if (singleWearDialog != null) {
            if (singleWearDialog.getDialog() != null && singleWearDialog.getDialog().isShowing()) {
                singleWearDialog.dismiss();
            }
            singleWearDialog = null;
        }
        if (exitConfirmDialog != null) {
            if (exitConfirmDialog.getDialog() != null && exitConfirmDialog.getDialog().isShowing()) {
                exitConfirmDialog.dismiss();
            }
            exitConfirmDialog = null;
        }
        if (disconnectedDialog != null) {
            if (disconnectedDialog.getDialog() != null && disconnectedDialog.getDialog().isShowing()) {
                disconnectedDialog.dismiss();
            }
            disconnectedDialog = null;
        }
        if (timeoutDialog != null) {
            if (timeoutDialog.getDialog() != null && timeoutDialog.getDialog().isShowing()) {
                timeoutDialog.dismiss();
            }
            timeoutDialog = null;
        }
        if (continueLearningDialog != null) {
            if (continueLearningDialog.getDialog() != null && continueLearningDialog.getDialog().isShowing()) {
                continueLearningDialog.dismiss();
            }
            continueLearningDialog = null;
        }
    }

    /**
     * Classifies the new ear-state bits. Neither flag set shows the abnormal-wearing dialog, and
     * both set clears the paused flag. Going from both flags to only the flag-4 bit shows the
     * single-wear dialog, but going from neither to flag-4 only shows nothing. A null status
     * throws inside the try and leaves lastEarState unchanged.
     */
    private void handleEarState(EarbudStatus statusBean) {
        try {
            int currentEarState = statusBean.getEarState();
            if (!BitFlags.isFlag4(currentEarState) && !BitFlags.isFlag8(currentEarState)) {
                showAbnormalWearingDialog();
                // The early return must still record the state so the next update compares against
                // it.
                lastEarState = currentEarState;
                return;
            }

            // Only one flag set now: warn if both were set before
            if ((BitFlags.isFlag4(currentEarState) && !BitFlags.isFlag8(currentEarState))
                    || (!BitFlags.isFlag4(currentEarState) && BitFlags.isFlag8(currentEarState))) {
                if (BitFlags.isFlag4(lastEarState) && BitFlags.isFlag8(lastEarState)) {
                    showSingleWearDialog(currentEarState);
                }
            } else {
                DeviceUtils.setLearningPaused(false, device);
            }

            lastEarState = currentEarState;
        } catch (Exception exception) {

        }
    }

    /**
     * Parses a report as a FastLearningResponse and compares its event with the current item's
     * expected event. A match posts a success result and sends the item's command with its payload
     * hex-encoded, when the item has a command and a payload. A mismatch posts a failure. The
     * timeout restarts only when the presenter is ready and the event is non-empty.
     */
    private synchronized void handleOperation(String json) {
        try {
            TwsLog.info(TAG, "handleOperation step: " + step + ", item: " + item + ", json: " + json);
            FastLearningResponse response = new Gson().fromJson(json, FastLearningResponse.class);
            if (isReady() && response != null && !TextUtils.isEmpty(response.getEvent())) {
                if (TextUtils.equals(response.getEvent(), item.getEvent())) {
                    postUpdateResult(true);
                    if (!TextUtils.isEmpty(item.getCommand()) && item.getPayload() != null) {
                        DeviceUtils.sendCommand(item.getCommand(), device, ByteCodec.toHexString(item.getPayload()));
                    }
                } else {
                    postUpdateResult(false);
                }
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 20000);
            }
        } catch (Exception exception) {
            TwsLog.errorWithThrowable(TAG, "handleOperation: ", exception);
        }
    }

    /**
     * Single readiness check used before touching the device, step, item or view.
     */
    private boolean isReady() {
        return device != null && step != null && item != null && getView() != null;
    }

    /**
     * Parses the status JSON returned by get_earbud_status; empty input or a null parse result
     * stops here.
     */
    private void handleEarStatusJson(String json) {
        try {
            TwsLog.info(TAG, "onResponse result: " + json);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            com.vivo.tws.bean.EarbudStatus status = new Gson().fromJson(json, com.vivo.tws.bean.EarbudStatus.class);
            if (status == null) {
                TwsLog.error(TAG, "onResponse status is null !");
                return;
            }
            handleEarState(status);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "onResponse: ", e);
        }
    }

    /**
     * Moves the request callback's result onto the main thread; once onDestroy has set the handler
     * to null, the result is dropped.
     */
    private void postEarStatusJson(String json) {
        Handler currentHandler = handler;
        if (currentHandler != null) {
            currentHandler.post(() -> handleEarStatusJson(json));
        }
    }

    /**
     * One-off status query for this device's address, used as the abnormal-wearing dialog's retry
     * action; the reply passes through postEarStatusJson and ends in handleEarState, like a pushed
     * notification.
     */
    private void requestEarStatus() {
        RequestSender.send(RequestSender.buildRequestForPackage("information_feature", DeviceUtils.getServerName(), "get_earbud_status",
                device.getAddress(), ""), new ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        postEarStatusJson(result);
                    }
                });
    }

    /**
     * Continue and exit actions of the continue-learning dialog: continuing clears the shared
     * paused flag and exiting sets it.
     */
    private void onContinueLearning() {
        DeviceUtils.setLearningPaused(false, device);
    }

    private void onExitFromContinue() {
        DeviceUtils.setLearningPaused(true, device);
    }

    private void onCancelExit() {
        DeviceUtils.setLearningPaused(false, device);
    }

    /**
     * Continuing after a timeout also restarts the 20-second timer, because timeoutRunnable does
     * not post itself again after it fires.
     */
    private void onTimeoutContinue() {
        DeviceUtils.setLearningPaused(false, device);
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 20000);
    }

    private void onTimeoutExit() {
        DeviceUtils.setLearningPaused(true, device);
    }

    /**
     * Shows a result and schedules resultRunnable three seconds later, cancelling any pending run.
     * A failure followed by a success within three seconds shows the success and restarts the
     * delay. A success followed by a failure keeps the success on screen.
     */
    private void updateResult(boolean isSuccess) {
        TwsLog.info(TAG, "updateResult isSuccess: " + isSuccess + ", isShowingResult: " + isShowingResult);
        if (getView() != null) {
            if (isSuccess || !isShowingResult) {
                this.isSuccess = isSuccess;
                getView().showResult(isSuccess);
                // Removing the pending run first keeps at most one resultRunnable queued, so two
                // quick successes advance only once.
                handler.removeCallbacks(resultRunnable);
                handler.postDelayed(resultRunnable, 3000);
                isShowingResult = true;
            }
        }
    }

    private void showAbnormalWearingDialog() {
        // Every show*Dialog method shares the same gate: the presenter is in the foreground, the
        // session is not finished, the view is a RalleLixActivity that is still alive, and the
        // dialog is not already added. This keeps one instance per type and avoids fragment
        // transactions on a dead activity.
        if (isForeground && !finished) {
            LearningView view = getView();
            if (view instanceof RalleLixActivity) {
                FragmentActivity activity = (FragmentActivity) view;
                if (!DeviceUtils.isActivityAlive(activity)) {
                    return;
                }
                if (abnormalWearingDialog == null) {
                    abnormalWearingDialog = AbnormalWearingDialog.newInstance();
                    // Retry queries the ear status again instead of resuming directly.
                    abnormalWearingDialog.setRetryListener(this::requestEarStatus);
                }
                if (!abnormalWearingDialog.isAdded()) {
                    abnormalWearingDialog.show(activity.getSupportFragmentManager(), "AbnormalWearingDialogFragment");
                }
            }
        }
    }

    /**
     * Shown on each resume after the first, because onPause paused learning.
     */
    private void showContinueLearningDialog() {
        if (isForeground && !finished) {
            LearningView view = getView();
            if (view instanceof RalleLixActivity) {
                FragmentActivity activity = (FragmentActivity) view;
                if (!DeviceUtils.isActivityAlive(activity)) {
                    return;
                }
                if (continueLearningDialog == null) {
                    continueLearningDialog = ContinueLearningDialog.newInstance();
                    continueLearningDialog.setContinueListener(this::onContinueLearning);
                    continueLearningDialog.setExitListener(this::onExitFromContinue);
                }
                if (!continueLearningDialog.isAdded()) {
                    continueLearningDialog.show(activity.getSupportFragmentManager(), "ContinueLearningDialogFragment");
                }
            }
        }
    }

    private void showDisconnectedDialog() {
        if (isForeground && !finished) {
            LearningView view = getView();
            if (view instanceof RalleLixActivity) {
                FragmentActivity activity = (FragmentActivity) view;
                if (!DeviceUtils.isActivityAlive(activity)) {
                    return;
                }
                if (disconnectedDialog == null) {
                    // No listeners are attached, and the instance is reused until dismissDialogs
                    // drops it.
                    disconnectedDialog = DisconnectedDialog.newInstance();
                }
                if (!disconnectedDialog.isAdded()) {
                    disconnectedDialog.show(activity.getSupportFragmentManager(), "DisconnectedDialogFragment");
                }
            }
        }
    }

    private void showExitLearningDialog() {
        if (isForeground && !finished) {
            LearningView view = getView();
            if (view instanceof RalleLixActivity) {
                FragmentActivity activity = (FragmentActivity) view;
                if (!DeviceUtils.isActivityAlive(activity)) {
                    return;
                }
                if (exitConfirmDialog == null) {
                    exitConfirmDialog = ExitConfirmDialog.newInstance();
                    // Only a cancel listener is attached here, and it clears the paused flag.
                    exitConfirmDialog.setCancelListener(this::onCancelExit);
                }
                if (!exitConfirmDialog.isAdded()) {
                    exitConfirmDialog.show(activity.getSupportFragmentManager(), "ExitLearningDialogFragment");
                }
            }
        }
    }

    private void showSingleWearDialog(int currentEarState) {
        if (isForeground && !finished) {
            LearningView view = getView();
            if (view instanceof RalleLixActivity) {
                FragmentActivity activity = (FragmentActivity) view;
                if (!DeviceUtils.isActivityAlive(activity)) {
                    return;
                }
                if (singleWearDialog == null) {
                    // The ear state is passed only when the instance is created, so a reused
                    // instance keeps the state it was created with.
                    singleWearDialog = SingleWearDialog.newInstance(currentEarState);
                    singleWearDialog.setWearListener(new SingleWearDialog.WearListener() {
                        @Override
                        public void onContinue() {
                            DeviceUtils.setLearningPaused(false, device);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling leads to the exit confirmation rather than exiting at
                            // once.
                            showExitLearningDialog();
                        }
                    });
                }
                if (!singleWearDialog.isAdded()) {
                    singleWearDialog.show(activity.getSupportFragmentManager(), "SingleWearDialogFragment");
                }
            }
        }
    }

    /**
     * Reached from timeoutRunnable; its continue action restarts the timer and its exit action
     * pauses learning.
     */
    private void showTimeoutDialog() {
        if (isForeground && !finished) {
            LearningView view = getView();
            if (view instanceof RalleLixActivity) {
                FragmentActivity activity = (FragmentActivity) view;
                if (!DeviceUtils.isActivityAlive(activity)) {
                    return;
                }
                if (timeoutDialog == null) {
                    timeoutDialog = TimeoutDialog.newInstance();
                    timeoutDialog.setContinueListener(this::onTimeoutContinue);
                    timeoutDialog.setExitListener(this::onTimeoutExit);
                }
                if (!timeoutDialog.isAdded()) {
                    timeoutDialog.show(activity.getSupportFragmentManager(), "TimeoutDialogFragment");
                }
            }
        }
    }

    /**
     * Returns null when the presenter is not ready or the item has no audio.
     */
    public String getAudioPath() {
        if (isReady() && item.getAudio() != null) {
            return item.getAudio().getPath();
        }
        return null;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Maps the item's operation to playback. START and SWITCH play the item's audio when its path
     * is non-empty, PAUSE and RESUME are forwarded to the view, and any other operation stops
     * playback. Nothing happens when the presenter is not ready or the operation is null.
     */
    private void updateControls() {
        if (!isReady() || item.getOperation() == null) {
            return;
        }
        switch (item.getOperation()) {
            case START: // fall through
            case SWITCH:
                Step.Audio audio = item.getAudio();
                if (audio != null && !TextUtils.isEmpty(audio.getPath())) {
                    getView().playAudio(audio.getPath());
                }
                break;
            case PAUSE:
                getView().pause();
                break;
            case RESUME:
                getView().resume();
                break;
            default:
                getView().stop();
                break;
        }
    }

    /**
     * Defers updateResult to a later handler message, so handleOperation sends the item's command
     * before the result is shown.
     */
    private void postUpdateResult(boolean isSuccess) {
        handler.post(() -> updateResult(isSuccess));
    }

    /**
     * Refreshes the view with the item and a step label. For step key 2 of 5 steps, the label
     * format's two arguments receive 2 and 5. It then applies the item's playback operation.
     */
    private void updateUI() {
        TwsLog.info(TAG, "updateUI device: " + device + ", step: " + step + ", item: " + item);
        if (!isReady()) {
            return;
        }
        getView().updateUI(item, String.format(BaseApp.getAppContext().getString(StringRes.fast_learning_step), step.getKey(), DeviceUtils.getStepCount()));
        updateControls();
    }

    /**
     * Finds or creates the A2DP profile entry for the device and listens for its changes; a null
     * device or manager leaves a2dpProfile null, which onDestroy checks before unregistering.
     */
    public void registerProfileListener() {
        if (device == null) {
            TwsLog.error(TAG, "registerCallBack device is null !");
            return;
        }

        final ProfileManager manager = ProfileManager.getInstance(BaseApp.getAppContext());
        if (manager == null) {
            TwsLog.error(TAG, "registerCallBack manager is null !");
            return;
        }
        a2dpProfile = manager.getCachedDeviceManager().findDevice(device);
        if (a2dpProfile == null) {
            a2dpProfile = manager.getCachedDeviceManager().addDevice(device);
        }
        a2dpProfile.registerCallback(this);
    }

    /**
     * Only a disconnected state shows a dialog; other device changes are ignored.
     */
    @Override
    public void onDeviceChanged() {
        if (ConnectionStateManager.ConnectionState.DISCONNECTED == ConnectionStateManager.getInstance().getConnectionState(device)) {
            showDisconnectedDialog();
        }
    }

    /**
     * Opens two subscriptions: fast_learning for operation reports and information_feature for
     * earbud status. Each callback moves to the main handler, drops null, failed or empty
     * responses and packets for another device address, then dispatches by command.
     */
    @Override
    protected void setUp() {
        operationCall = Request.obtain(DeviceUtils.getServerName(), "fast_learning")
                .action(2)
                .body("")
                .asyncCall();
        operationCall.onSubscribe(new Subscriber() {
            private void handleOperationResponse(Response response) {
                if (response == null) {
                    TwsLog.error(TAG, "OperationCall response is null !");
                    return;
                }
                if (!response.isSuccess()) {
                    TwsLog.error(TAG, "OperationCall response is Failure !");
                    return;
                }

                final TwsVipcPacket data = (TwsVipcPacket) response.getParcelData(TwsVipcPacket.class);
                TwsLog.info(TAG, "OperationCall result: " + data);
                if (data == null) {
                    return;
                }
                final String device = data.getDevice();
                if (device == null || RalleLixPresenter.this.device == null || !device.equals(RalleLixPresenter.this.device.getAddress())) {
                    return;
                }
                // Only the report-operation command reaches handleOperation; other commands on
                // this subscription are ignored.
                if (TextUtils.equals("fast_learning_report_operation", data.getCommand())) {
                    handleOperation(data.getParam());
                }
            }

            @Override
            public void onResponse(Response response) {
                handler.post(() -> handleOperationResponse(response));
            }
        });
        earStateCall = Request.obtain(DeviceUtils.getServerName(), "information_feature")
                .action(2)
                .body("")
                .asyncCall();
        earStateCall.onSubscribe(new Subscriber() {
            private void handleEarStateResponse(Response response) {
                if (response == null) {
                    TwsLog.error(TAG, "EarStateCall response is null !");
                    return;
                }
                if (!response.isSuccess()) {
                    TwsLog.error(TAG, "EarStateCall response is Failure !");
                    return;
                }
                final TwsVipcPacket data = (TwsVipcPacket) response.getParcelData(TwsVipcPacket.class);
                TwsLog.info(TAG, "EarStateCall result: " + data);
                if (data == null) {
                    return;
                }
                final String device = data.getDevice();
                if (device == null || RalleLixPresenter.this.device == null || !device.equals(RalleLixPresenter.this.device.getAddress())) {
                    return;
                }
                if (!"earbud_status_changed".equals(data.getCommand())) {
                    return;
                }
                final EarbudStatusChangedNotification result = new Gson().fromJson(data.getParam(), com.vivo.tws.bean.EarbudStatusChangedNotification.class);
                if (result == null) {
                    TwsLog.error(TAG, "onSubscribe notification is null !");
                    return;
                }
                // Only ear-state changes reach handleEarState; other change kinds are logged and
                // dropped.
                if (!"ear_state_changed".equals(result.getChanged())) {
                    TwsLog.infoFormat(TAG, "onSubscribe change: ", result.getChanged());
                    return;
                }
                handleEarState(result.getStatus());
            }

            @Override
            public void onResponse(Response response) {
                handler.post(() -> handleEarStateResponse(response));
            }
        });
    }

    /**
     * Loads step 1 item 1, shows it and starts the 20-second timeout; if step 1 is missing, item
     * stays null and updateUI does nothing.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {
        super.onCreate(owner);
        step = DeviceUtils.getStep(1);
        if (step != null) {
            item = step.getItem(1);
        }
        updateUI();
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 20000);
    }

    /**
     * Pauses learning and unsubscribes both calls. It then clears and nulls the handler so no
     * queued runnable runs afterwards. Finally it unregisters the profile listener, dismisses
     * dialogs and releases DeviceUtils.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        DeviceUtils.setLearningPaused(true, device);
        if (operationCall != null) {
            operationCall.unSubscribe();
        }

        if (earStateCall != null) {
            earStateCall.unSubscribe();
        }

        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (a2dpProfile != null) {
            a2dpProfile.unregisterCallback(this);
        }
        dismissDialogs();
        DeviceUtils.release();
    }

    /**
     * Leaving the foreground pauses learning and stops dialogs from being shown.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(LifecycleOwner owner) {
        isForeground = false;
        DeviceUtils.setLearningPaused(true, device);
    }

    /**
     * Every resume after the first offers the continue dialog, since onPause left learning paused.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(LifecycleOwner owner) {
        isForeground = true;
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            showContinueLearningDialog();
        }
    }
}
