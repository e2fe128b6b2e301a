/*
 * Runs an interactive hearing test that plays a sine tone for each step of a QuickList, records
 * whether the user heard it, and turns the answers into left and right ear curves and a final
 * result. onCreate must build the players and the QuickList before the views, because initViews
 * and startTest read the list's index and count. Each answer goes through onAnswer, which advances
 * the list, redraws the charts through a background curve calculation and replays the tone, until
 * endTest shows a result dialog or opens RenviLiaDetailActivity. One Handler serialises noise
 * checks, button fade-back, chart drawing and a preview of the current result that is re-sent to
 * the earbud every 5 seconds while the screen is resumed. A broadcast receiver tracks wired and
 * A2DP connection so tones only play while some headset is connected.
 */
package com.vivo.tws.settings.earcustom.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.audiofx.earadaptor.utils.EarAdaptorHelper;
import com.vivo.tws.bean.RenviLiaBean;
import com.vivo.tws.settings.earcustom.widget.HumanEarChartView;
import com.vivo.vivotitleview.BbkTitleView;

import app.EarphoneVipcClient;
import app.dialog.NormalDialog;
import app.resources2.ColorRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;
import app.util2.TwsLog;
import app.util2.ViewUtils;

import audio.NoiseDetector;
import audio.SinePlayer;
import audio.VolumeGuard;
import audio.hearing.BinauralList;
import audio.hearing.BinauralParam;
import audio.hearing.ChannelPair;
import audio.hearing.QuickList;

import androidx.core.view.animation.PathInterpolatorCompat;

import base.BaseActivity;

import tws.renvilia.RenviLiaConfig;

import chart.ChartData;

import axis.ChartAxis;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

public class RenviLiaTestActivity extends BaseActivity implements View.OnClickListener {
    private static final String MAIN_TAG = "RenviLiaTestActivity";
    /**
     * Handler message codes; MSG_TEST_ON and MSG_TEST_OFF below reuse the same int style but are
     * only stored in mTestState, never sent.
     */
    private static final int MSG_CHART_DRAW = 103;
    private static final int MSG_NO_HEADSET = 102;
    private final double mQuietThreshold = -40.0;
    /**
     * Noise level above which MSG_TEST_NOISEDETECT warns the user that the room is too loud.
     */
    private final double mNoiseThreshold = -38.0;
    private static final int MSG_TEST_NOISEDETECT = 101;
    private static final int MSG_TEST_SHOWCONFIRM = 100;
    private static final int MSG_EFFECT_PREVIEW = 104;
    private final int mMaxProgress = 100;
    private BluetoothDevice device;
    /**
     * Only 200 is ever assigned in this class, so MSG_TEST_SHOWCONFIRM always takes its first
     * branch.
     */
    private int mTestMode = 200;
    private static final int MSG_TEST_ON = 301;
    private static final int MSG_TEST_OFF = 302;
    /**
     * MSG_TEST_ON between onResume and onPause/endTest/onDestroy; MSG_NO_HEADSET toasts and the
     * receiver's replay of the tone happen only while it is ON.
     */
    private int mTestState = MSG_TEST_OFF;
    private HumanEarChartView mLeftChartView;
    private HumanEarChartView mRightChartView;
    private boolean mIsHeadsetConnected = false;
    private boolean mIsA2DPConnected = false;
    private ChartData mLeftSeries;
    /**
     * Replaced by the test rank in endTest before the result dialog formats it into its message.
     */
    private int resultGain = 50;
    private ChartData mRightSeries;
    private SinePlayer mTonePlayer;
    private VolumeGuard mVolumeGuard;
    private NoiseDetector mNoiseDetect;
    private QuickList mTestProgress;
    private BinauralParam mTestResult;
    private EarAdaptorHelper mEarHelper;
    /**
     * Target curve values written by MSG_CHART_DRAW; the matching Pre arrays hold the curve shown
     * before the latest animation, and each chart frame blends between the two.
     */
    private final float mLeftSeriesData[] = new float[64];
    private final float mLeftPreSeries[] = new float[64];
    private final float mRightSeriesData[] = new float[64];
    private final float mRightPreSeries[] = new float[64];
    private ProgressBar mProgressBar;
    private Button mCanHearButton;
    private Button mNoHearButton;
    private TextView mProgressText;
    private final AnimatorSet mAnimSet = new AnimatorSet();
    /**
     * Created only once onCreate has found a Bluetooth device; used to push and clear the preview
     * effect.
     */
    private EarphoneVipcClient renviLiaStore;
    private NormalDialog mExitDialog;
    /**
     * Stays true in this class; when false, a normal (non-cheating) finish of endTest would show
     * nothing.
     */
    private boolean showResultDialog = true;
    /**
     * Guard set once a result dialog or direct jump to the detail page has begun, so a second
     * endTest or dialog call does nothing.
     */
    private boolean resultDialogShowing = false;

    /**
     * Builds the confirm-exit dialog on first use and reuses it afterwards; confirming finishes
     * the activity, cancelling keeps the test running.
     */
    private void showExitDialog() {
        if (mExitDialog == null) {
            mExitDialog = new NormalDialog(this);
            mExitDialog.setTitle(getString(StringRes.tws_human_ear_hint));
            mExitDialog.setMessage(getString(StringRes.tws_human_ear_back_hint));
            mExitDialog.setPositiveText(getString(StringRes.tws_human_ear_sure));
            mExitDialog.setNegativeText(getString(StringRes.tws_human_ear_cancel));
            mExitDialog.setPositiveListener(() -> RenviLiaTestActivity.this.finish());
            mExitDialog.setCanceledOnTouchOutside(false);
        }

        if (!mExitDialog.isShowing()) {
            mExitDialog.show();
        }
    }

    /**
     * Shows the non-cancelable result dialog whose only button opens the detail page;
     * isSentenceTwo adds a second line, which endTest requests when the measured noise was above
     * -40.
     */
    private void showResultDialog(final boolean isSentenceTwo) {
        if (resultDialogShowing) {
            return;
        }

        resultDialogShowing = true;
        NormalDialog dialog = new NormalDialog(this);
        dialog.setTitle(getString(StringRes.tws_human_ear_test_result));
        dialog.setPositiveText(getString(StringRes.tws_human_ear_sure));
        // resultGain is formatted with the current locale into the first hint string.
        dialog.setMessage(
                String.format(getResources().getConfiguration().locale, getString(StringRes.tws_human_ear_hint_one), resultGain));
        dialog.setPositiveListener(() -> RenviLiaTestActivity.this.openDetailPage());
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (isSentenceTwo) {
            dialog.setSubMessage(getString(StringRes.tws_human_ear_hint_two));
        }
        dialog.hideNegativeButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are built before startTest and the tone objects before the views, since both read
        // mTestProgress.
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_human_ear_custom);
        mTestMode = 200;
        initToolBar();
        initDevices();
        // After a configuration change or process restore, the saved QuickList replaces the fresh
        // one from initDevices, so progress resumes at the saved step.
        if (savedInstanceState != null) {
            Serializable serializable = savedInstanceState.getSerializable("key_for_restore_list");
            if (serializable instanceof QuickList) {
                TwsLog.d(MAIN_TAG, "restore progress: " + serializable);
                mTestProgress = (QuickList) serializable;
            }
        }

        initViews();
        initCharts();
        bindListeners();
        startTest();
        BluetoothDevice bluetoothDevice = getIntent().getParcelableExtra("key_bluetooth");
        device = bluetoothDevice;
        // Without a device the page cannot send the preview effect, so it closes immediately.
        if (bluetoothDevice == null) {
            TwsLog.d(MAIN_TAG, "BluetoothDevice is NULL, exit the test page.");
            finish();
        } else {
            renviLiaStore = new EarphoneVipcClient(device.getAddress());
        }
    }

    /**
     * Plays the current step's frequency on its channel, using the current gain for both gain
     * arguments.
     */
    private void playTone() {
        if (mTonePlayer != null) {
            mTonePlayer.play(mTestProgress.getCurrentFreq(),
                    mTestProgress.getCurrentGain(),
                    mTestProgress.getCurrentGain(),
                    mTestProgress.getCurrentChannel());
        }
    }

    private void stopTone() {
        if (mTonePlayer != null) {
            mTonePlayer.stop();
        }
    }

    private RECEIVER mHeadsetReceiver = new RECEIVER();

    /**
     * Rebuilds the curve from the answers given so far and starts the curve calculation off the
     * main thread; the result returns as MSG_CHART_DRAW.
     */
    private void updateChartUI() {
        TwsLog.v(MAIN_TAG, "updateChartUI");
        BinauralList list = new BinauralList(mTestProgress);
        BinauralParam param = new BinauralParam(list);

        BinauralParam chartParam = new BinauralParam(param.getFreqs(), param.getLeftGains(), param.getRightGains());
        // The earbud previews what the answers so far give, as the detail page will show it.
        resultBean.setSeq(RenviLiaConfig.bandFrequencies);
        // Only the left-ear gains go into the preview bean, paired with the fixed band
        // frequencies.
        resultBean.setGain(param.getLeftGains());
        new Thread(() -> RenviLiaTestActivity.this.runCurveCalculation(chartParam)).start();
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TEST_SHOWCONFIRM: {
                    TwsLog.d(MAIN_TAG, "mHandler MSG_TEST_SHOWCONFIRM mTestMode:" + mTestMode);
                    // In test mode 200, if the can-hear button is faded (alpha not 1) it gets
                    // index 0 so it fades back in, otherwise index 1 restores the no-hear button;
                    // index 2 matches neither button in onButtonAlphaUpdate.
                    int testValue = 200 == mTestMode ? (mCanHearButton.getAlpha() != 1.0f ? 0 : 1) : 2;
                    animateButton(false, testValue);
                    break;
                }

                case MSG_TEST_NOISEDETECT:
                    // Polls the detector: a loud reading schedules a toast in 100 ms and waits 20
                    // s before checking again, while a quiet one rechecks every second.
                    double noiseValue = mNoiseDetect.getNoiseLevel();
                    // Clearing pending checks first keeps only one poll chain alive.
                    mHandler.removeMessages(MSG_TEST_NOISEDETECT);
                    if (noiseValue > mNoiseThreshold) {
                        TwsLog.v(MAIN_TAG, "MSG_TEST_NOISEDETECT: " + noiseValue);
                        mHandler.sendEmptyMessageDelayed(MSG_NO_HEADSET, 100);
                        mHandler.sendEmptyMessageDelayed(MSG_TEST_NOISEDETECT, 20000);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_TEST_NOISEDETECT, 1000);
                    }
                    break;

                case MSG_NO_HEADSET: {
                    // The toast is dropped when the test is paused or finished, even though the
                    // check was already queued.
                    if (mTestState == MSG_TEST_ON) {
                        Toast.makeText(RenviLiaTestActivity.this, StringRes.tws_human_ear_test_noise_hint, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                case MSG_CHART_DRAW: {
                    // The earbud curve comes back as shorts per band; (v + 100) / 10 maps -100 to
                    // 0 and 120 to 22, matching the chart range set in initViews, e.g. -40 becomes
                    // 6.0.
                    ChannelPair result = (ChannelPair) msg.obj;
                    short leftDatas[] = result.getLeft();
                    short rightDatas[] = result.getRight();
                    for (short i = 0; i < leftDatas.length; i++) {
                        mLeftSeriesData[i] = (leftDatas[i] + 100) / 10f;
                        mRightSeriesData[i] = (rightDatas[i] + 100) / 10f;
                    }
                    // Replays the shared chart animation, which blends from the Pre arrays to the
                    // new values.
                    mAnimSet.start();
                    break;
                }

                case MSG_EFFECT_PREVIEW:
                    // Re-sends the current preview every 5 seconds until onPause removes the
                    // pending message.
                    renviLiaStore.setPreviewEffect(resultBean);
                    mHandler.sendEmptyMessageDelayed(MSG_EFFECT_PREVIEW, 5000);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    private void initToolBar() {
        BbkTitleView toolbar = findViewById(ViewIds.toolbar);
        toolbar.setCenterText(getString(StringRes.tws_human_ear));
        ViewUtils.applyTextViewStyle(toolbar.getCenterView());
        // BbkTitleView method called as named; its effect is not shown here.
        toolbar.P();
        toolbar.setLeftButtonIcon(2);
        toolbar.setLeftButtonClickListener(this::onToolbarBack);
    }

    /**
     * Fades a button in 100 ms: forward dims from 1 to 0.3 when the user taps it, backward
     * restores it to 1; indexValue 0 is the can-hear button, 1 the no-hear button, anything else
     * changes neither.
     */
    private void animateButton(final boolean isForward, final int indexValue) {
        TwsLog.d(MAIN_TAG, "btnAnim enter:" + isForward);
        ValueAnimator animator;
        if (isForward) {
            animator = ValueAnimator.ofFloat(1f, 0.3f);
        } else {
            animator = ValueAnimator.ofFloat(0.3f, 1f);
        }
        animator.setDuration(100);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(valueAnimator ->
                RenviLiaTestActivity.this.onButtonAlphaUpdate(indexValue, valueAnimator));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the fade-back re-enables both answer buttons.
                if (!isForward) {
                    TwsLog.d(MAIN_TAG, "mHandler MSG_TEST_SHOWCONFIRM mTestMode:" + mTestMode);
                    mNoHearButton.setEnabled(true);
                    mCanHearButton.setEnabled(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * Stops sound, focus, noise polling and the detector, then turns the completed QuickList into
     * the final BinauralParam and rank.
     */
    private void endTest() {
        TwsLog.v(MAIN_TAG, "endTest");
        stopTone();
        mTestState = MSG_TEST_OFF;
        mHandler.removeMessages(MSG_NO_HEADSET);
        mHandler.removeMessages(MSG_TEST_NOISEDETECT);
        mVolumeGuard.abandonFocus();
        // The noise level returned on stop decides whether the result dialog adds its second
        // sentence.
        double noiseLevel = mNoiseDetect.stop();
        BinauralList list = new BinauralList(mTestProgress);
        mTestResult = new BinauralParam(list);
        // When the list reports cheating answers, the dialog is skipped and the detail page opens
        // directly, still behind the resultDialogShowing guard.
        boolean isFakeTest = mTestProgress.isCheating();
        mTestResult = copyParam(mTestResult);
        resultGain = mTestResult.getTestRank();
        if (isFakeTest) {
            if (resultDialogShowing) {
                return;
            }
            resultDialogShowing = true;
            openDetailPage();
        } else {
            if (showResultDialog) {
                TwsLog.d(MAIN_TAG, "show result dialog, noise: " + noiseLevel);
                showResultDialog(noiseLevel > -40);
            }
        }
    }

    /**
     * Passes the device and a bean of band frequencies with the left-ear gains from mTestResult,
     * so it needs endTest to have set mTestResult first; the test page then finishes.
     */
    private void openDetailPage() {
        Intent intent = new Intent(RenviLiaTestActivity.this, RenviLiaDetailActivity.class);
        intent.putExtra("key_type", 4);
        intent.putExtra("key_from_test", true);
        intent.putExtra("key_bluetooth", device);
        RenviLiaBean bean = new RenviLiaBean();
        bean.setName("");
        bean.setSeq(RenviLiaConfig.bandFrequencies);
        bean.setGain(mTestResult.getLeftGains());
        intent.putExtra("key_bean", bean);
        TwsLog.d(MAIN_TAG, "the result: " + bean);
        startActivity(intent);
        finish();
    }

    /**
     * Adds a single 0-to-1 animator to the shared set once; the set lasts 450 ms with an ease
     * curve and is restarted on every MSG_CHART_DRAW.
     */
    private void startChartAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        mAnimSet.setDuration(450);
        animator.addUpdateListener(valueAnimator ->
                RenviLiaTestActivity.this.onChartAnimUpdate(valueAnimator));
        animator.setInterpolator(PathInterpolatorCompat.create(0.29f, 0f, 0.43f, 1.0f));
        mAnimSet.play(animator);
    }

    /**
     * Creates the two series with one point per array entry (64 each, all zero at first) so later
     * updateValues calls can replace values in place; only the left series gets an explicit
     * colour.
     */
    private void initCharts() {
        mLeftSeries = new ChartData();
        mRightSeries = new ChartData();
        mLeftSeries.setColor(getResources().getColor(ColorRes.color_ff2d55));
        mLeftSeries.setSmooth(true);
        mLeftSeries.setThickness(3.0f);
        mRightSeries.setSmooth(true);
        mRightSeries.setThickness(3.0f);

        for (short i = 0; i < mLeftSeriesData.length; i++) {
            mLeftSeries.addPoint("" + i, mLeftSeriesData[i]);
        }

        for (short i = 0; i < mRightSeriesData.length; i++) {
            mRightSeries.addPoint("" + i, mRightSeriesData[i]);
        }

        mLeftChartView.addData(mLeftSeries);
        mLeftChartView.show();
        mRightChartView.addData(mRightSeries);
        mRightChartView.show();
    }

    /**
     * Besides the click listeners, wires the chart set's end callback and seeds the A2DP flag
     * before the receiver starts reporting changes.
     */
    private void bindListeners() {
        mCanHearButton.setOnClickListener(this);
        mNoHearButton.setOnClickListener(this);
        mAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Saving the finished curve as the Pre curve makes the next animation start from
                // what is on screen instead of jumping back.
                System.arraycopy(mLeftSeriesData, 0, mLeftPreSeries, 0, mLeftPreSeries.length);
                System.arraycopy(mRightSeriesData, 0, mRightPreSeries, 0, mRightPreSeries.length);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Reads the current A2DP state because the receiver only reports later changes.
        mIsA2DPConnected = isA2dpConnected();
        TwsLog.v(MAIN_TAG, "mIsA2DPConnected = " + mIsA2DPConnected);

        // Wired plug events, A2DP connection changes and audio-becoming-noisy all feed the same
        // connection flags; unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mHeadsetReceiver, filter);
    }

    /**
     * The noise detector starts here and is later paused, resumed and stopped by the lifecycle
     * methods and endTest.
     */
    private void initDevices() {
        mTonePlayer = new SinePlayer(this);
        mVolumeGuard = new VolumeGuard(this);
        mNoiseDetect = new NoiseDetector(this);
        mNoiseDetect.start();
        mEarHelper = new EarAdaptorHelper();
        mTestProgress = new QuickList();
    }

    /**
     * Prepares the chart animation before updateChartUI, whose result triggers it, then shows
     * progress and schedules the first noise check after 5 s.
     */
    private void startTest() {
        startChartAnimation();
        updateChartUI();
        mProgressBar.setMax(mTestProgress.getTotalCount());
        mProgressBar.setProgress(mTestProgress.getIndex());
        mHandler.removeMessages(MSG_TEST_NOISEDETECT);
        mHandler.sendEmptyMessageDelayed(MSG_TEST_NOISEDETECT, 5000);
    }

    private void initViews() {
        mLeftChartView = findViewById(ViewIds.left_curve_layout);
        mRightChartView = findViewById(ViewIds.right_curve_layout);
        mLeftChartView.setXLabelsEnabled(false);
        mLeftChartView.setYLabelsEnabled(false);
        Paint paint = new Paint();
        // A fully transparent paint, so the 10 by 10 grid takes up layout but draws nothing
        // visible.
        paint.setColor(0x00000000);
        paint.setStrokeWidth(1.1f);
        mLeftChartView.setXAxisMode(ChartAxis.AxisMode.NONE);
        mLeftChartView.setYAxisMode(ChartAxis.AxisMode.NONE);
        mLeftChartView.setGrid(10, 10, paint);
        // 0 to 22 is the range produced by the (v + 100) / 10 mapping in MSG_CHART_DRAW.
        mLeftChartView.setValueRange(0, 22);
        mRightChartView.setXLabelsEnabled(false);
        mRightChartView.setYLabelsEnabled(false);
        mRightChartView.setXAxisMode(ChartAxis.AxisMode.NONE);
        mRightChartView.setYAxisMode(ChartAxis.AxisMode.NONE);
        mRightChartView.setGrid(10, 10, paint);
        mRightChartView.setValueRange(0, 22);
        mProgressBar = findViewById(ViewIds.test_progress);
        mCanHearButton = findViewById(ViewIds.can_hear_btn);
        mNoHearButton = findViewById(ViewIds.no_hear_btn);
        mProgressText = findViewById(ViewIds.test_progress_text);

        mCanHearButton.setVisibility(View.VISIBLE);
        mNoHearButton.setVisibility(View.VISIBLE);
        mProgressBar.setClickable(false);
        // Uses mTestProgress, which is why onCreate restores it before calling initViews.
        updateProgressText(mTestProgress.getIndex(), mTestProgress.getTotalCount());
        ViewUtils.applyTextViewStyle(mCanHearButton);
    }

    /**
     * True only when a default adapter exists, is enabled and reports the A2DP profile as
     * connected.
     */
    private boolean isA2dpConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() &&
                mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
    }

    private void onButtonAlphaUpdate(final int indexValue, final ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        if (indexValue == 0) {
            mCanHearButton.setAlpha(value);
        } else if (indexValue == 1) {
            mNoHearButton.setAlpha(value);
        }
    }

    /**
     * Interpolates every band linearly between the previous and target curves; e.g. previous 4,
     * target 8 and animated value 0.5 give 6.
     */
    private void onChartAnimUpdate(final ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        float left[] = new float[mLeftPreSeries.length];
        float right[] = new float[mRightPreSeries.length];
        for (int i = 0; i < mLeftPreSeries.length; i++) {
            left[i] = mLeftPreSeries[i] + (mLeftSeriesData[i] - mLeftPreSeries[i]) * value;
            right[i] = mRightPreSeries[i] + (mRightSeriesData[i] - mRightPreSeries[i]) * value;
            mLeftSeries.updateValues(left);
            mLeftChartView.refresh();
            mRightSeries.updateValues(right);
            mRightChartView.refresh();
        }
    }

    private void onToolbarBack(final View v) {
        showExitDialog();
    }

    private void runCurveCalculation(final BinauralParam param) {
        int[] raw = mEarHelper.parseParams(param);
        TwsLog.d(MAIN_TAG, Arrays.toString(raw));
        ChannelPair pair = mEarHelper.applyParams(raw);
        if (pair != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_CHART_DRAW, pair));
            TwsLog.d(MAIN_TAG, Arrays.toString(pair.getLeft()));
        }
    }

    /**
     * Builds a new BinauralParam from the frequency and gain arrays of the given one.
     */
    private BinauralParam copyParam(final BinauralParam param) {
        return new BinauralParam(param.getFreqs(), param.getLeftGains(), param.getRightGains());
    }

    /**
     * Formats curr / total as a whole percentage in the device locale, e.g. 3 of 12 shows 25%.
     */
    private void updateProgressText(final int curr, final int total) {
        float progress = (float) curr / (float) total;
        DecimalFormat decimalFormat = null;
        try {
            // If the locale's NumberFormat is not a DecimalFormat or rejects the localized
            // pattern, the catch falls back to a plain 0% pattern.
            decimalFormat = (DecimalFormat) NumberFormat.getInstance(getResources().getConfiguration().locale);
            decimalFormat.applyLocalizedPattern("0%");
        } catch (Exception e) {
            e.printStackTrace();
            decimalFormat = new DecimalFormat("0%");
        }
        String text = decimalFormat.format(progress);
        mProgressText.setText(text);
    }

    /**
     * Records the answer for the current step and advances; on the last step it ends the test,
     * otherwise it schedules the button fade-back, redraws the curve and restarts the tone at the
     * next step.
     */
    private void onAnswer(final boolean checked) {
        TwsLog.v(MAIN_TAG, "setQuickCaseCheck: " + checked);
        mTestProgress.setCurrentChecked(checked);
        mTestProgress.moveToNext();
        mProgressBar.setProgress(mTestProgress.getIndex());
        updateProgressText(mTestProgress.getIndex(), mTestProgress.getTotalCount());
        // Index equal to total means every step has an answer.
        if (mTestProgress.getIndex() == mTestProgress.getTotalCount()) {
            endTest();
        } else {
            mHandler.removeMessages(MSG_TEST_SHOWCONFIRM);
            mHandler.sendEmptyMessageDelayed(MSG_TEST_SHOWCONFIRM, 100);
            updateChartUI();
            // Stopping first ends the previous step's tone before the new frequency starts.
            stopTone();
            playTone();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        // Answers are refused while neither a wired headset nor A2DP is connected, so no step is
        // recorded without sound.
        if (!mIsHeadsetConnected && !mIsA2DPConnected) {
            TwsLog.d(MAIN_TAG, "no headset connected");
            Toast.makeText(this, getString(StringRes.tws_human_ear_plug_headset_hint), Toast.LENGTH_SHORT).show();
            return;
        }
        final int id = view.getId();
        if (id == ViewIds.can_hear_btn) {
            // The tapped button is dimmed now and restored by MSG_TEST_SHOWCONFIRM 100 ms later.
            animateButton(true, 0);
            onAnswer(true);
        } else if (id == ViewIds.no_hear_btn) {
            animateButton(true, 1);
            onAnswer(false);
        }
    }

    /**
     * Preview bean updated by updateChartUI and sent by onResume and MSG_EFFECT_PREVIEW.
     */
    private final RenviLiaBean resultBean = new RenviLiaBean();

    /**
     * Updates the connection flags from each broadcast, then stops the tone when nothing is
     * connected or replays it and restarts noise polling after 5 s when the test is running.
     */
    private final class RECEIVER extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The headset plug broadcast reports state 1 for plugged in.
                mIsHeadsetConnected = (intent.getIntExtra("state", 0) == 1);
                TwsLog.v(MAIN_TAG, "mIsHeadsetConnected = " + mIsHeadsetConnected);
            } else if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                // 2 is BluetoothProfile.STATE_CONNECTED; any other or missing state counts as
                // disconnected.
                mIsA2DPConnected = (intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1) == 2);
                TwsLog.v(MAIN_TAG, "mIsA2DPConnected = " + mIsA2DPConnected);
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                TwsLog.v(MAIN_TAG, "ACTION_AUDIO_BECOMING_NOISY");
                // Audio becoming noisy means output is leaving the wired headset, so the wired
                // flag is cleared and pending noise checks are dropped.
                mHandler.removeMessages(MSG_NO_HEADSET);
                mHandler.removeMessages(MSG_TEST_NOISEDETECT);
                mIsHeadsetConnected = false;
            }

            if (!mIsHeadsetConnected && !mIsA2DPConnected) {
                stopTone();
                mHandler.removeMessages(MSG_NO_HEADSET);
                mHandler.removeMessages(MSG_TEST_NOISEDETECT);
            } else {
                if (mTestState == MSG_TEST_ON) {
                    playTone();
                    mHandler.removeMessages(MSG_NO_HEADSET);
                    mHandler.removeMessages(MSG_TEST_NOISEDETECT);
                    mHandler.sendEmptyMessageDelayed(MSG_TEST_NOISEDETECT, 5000);
                } else {
                    stopTone();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewUtils.applyTextViewStyle(mCanHearButton);
    }

    @Override
    public void onDestroy() {
        TwsLog.d(MAIN_TAG, "RenviLiaTestActivity onDestroy");
        // Unregisters the receiver registered in bindListeners and marks the test off so late
        // callbacks do not replay the tone.
        unregisterReceiver(this.mHeadsetReceiver);
        this.mTestState = MSG_TEST_OFF;
        this.stopTone();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume and media keys are consumed by returning true, so the system does not act on them
        // and the tone level stays as the test set it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                TwsLog.v(MAIN_TAG, "KeyEvent VOLUME_UP invalid");
                return true;
            }

            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                TwsLog.v(MAIN_TAG, "KeyEvent VOLUME_DOWN invalid");
                return true;
            }

            case KeyEvent.KEYCODE_HEADSETHOOK: {
                TwsLog.v(MAIN_TAG, "KeyEvent HEADSETHOOK invalid");
                return true;
            }

            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                TwsLog.v(MAIN_TAG, "KeyEvent MEDIA_PLAY_PAUSE invalid");
                return true;
            }

            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                TwsLog.v(MAIN_TAG, "KeyEvent MEDIA_PLAY invalid");
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        this.stopTone();
        mVolumeGuard.abandonFocus();
        mNoiseDetect.pause();
        mHandler.removeMessages(MSG_NO_HEADSET);
        mHandler.removeMessages(MSG_TEST_NOISEDETECT);
        mHandler.removeMessages(MSG_EFFECT_PREVIEW);
        this.renviLiaStore.exitPreviewEffect();
        mTestState = MSG_TEST_OFF;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Requests audio focus and resumes the tone at the current step, so coming back continues
        // the same step.
        super.onResume();
        mVolumeGuard.requestFocus();
        mNoiseDetect.resume();
        mHandler.removeMessages(MSG_NO_HEADSET);
        mHandler.removeMessages(MSG_TEST_NOISEDETECT);
        mHandler.sendEmptyMessageDelayed(MSG_TEST_NOISEDETECT, 5000);
        // Starts the 5 s preview loop after sending one preview immediately below.
        mHandler.sendEmptyMessageDelayed(MSG_EFFECT_PREVIEW, 5000);
        this.renviLiaStore.setPreviewEffect(resultBean);
        playTone();
        mTestState = MSG_TEST_ON;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the answers so far under the key that onCreate reads back.
        outState.putSerializable("key_for_restore_list", mTestProgress);
        super.onSaveInstanceState(outState);
    }
}
