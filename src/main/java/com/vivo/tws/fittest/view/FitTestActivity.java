/*
 * Runs an earphone fit test screen for the Bluetooth device passed in the "device" intent extra.
 * onCreate inflates a data-bound layout, registers a receiver for adapter and A2DP or headset
 * connection changes, and binds a FitTestRepository and an EarphoneInfo presenter into each
 * sub-binding. A looping demo video follows the model's isStarted flag, playing when it is true
 * and pausing otherwise, with a still image shown until rendering begins. Turning Bluetooth off or
 * losing this device shows a stop dialog. On foldable devices, top margins are recomputed on every
 * configuration change.
 */
package com.vivo.tws.fittest.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.vivo.vivotitleview.BbkTitleView;

import app.databinding.FitTestBaseBinding;
import app.dialog.NormalDialog;
import app.fittest.FitTestRepository;
import model.EarphoneInfo;
import presenter.FitTestView;
import app.resources2.DimenRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.MiscRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;
import app.util2.BluetoothDeviceNames;
import app.util2.TwsLog;
import app.util2.TwsTypeFace;
import app.util2.ViewUtils;

public class FitTestActivity extends AppCompatActivity implements FitTestView {

    /**
     * The raw video, and the still image shown in its place before the first frame renders and
     * again after a pause.
     */
    private static final int VIDEO_RES_ID = MiscRes.earphone_fit_test;
    private static final int BACKGROUND_RES_ID = DrawableRes.earphone_fit_test;
    private final int NO_VALUE = Integer.MIN_VALUE;
    /**
     * Created in the constructor, registered in onCreate and unregistered in onDestroy; it reacts
     * only to the three actions added in registerStateReceiver.
     */
    private BroadcastReceiver stateReceiver;

    private VideoView videoView;
    private BluetoothDevice device;
    private Context context = null;
    private FitTestRepository model;
    private EarphoneInfo presenter;
    private FitTestBaseBinding binding;
    private NormalDialog stopDialog;

    private TextView titleView;
    private TextView leftValueView;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView rightValueView;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;

    public FitTestActivity() {
        this.stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents with no action are only logged.
                if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                    String action = intent.getAction();
                    TwsLog.debug("FitTestActivity", "onReceive, action = " + action);
                    if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                        // Turning the adapter off interrupts the
                        // test.
                        int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                        TwsLog.debug("FitTestActivity", "ACTION_STATE_CHANGED, state = " + state);
                        // The Integer.MIN_VALUE default can never equal STATE_OFF, so a missing
                        // state extra is ignored.
                        if (state == BluetoothAdapter.STATE_OFF) {
                            FitTestActivity.this.showStopDialog();
                        }
                    } else if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action) || "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                        // BluetoothDevice equality compares addresses, so a different instance for
                        // the same headset still matches below.
                        BluetoothDevice extraDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        // Defaults to connected so an intent without the extra never counts as
                        // a disconnect.
                        int profileState = intent.getIntExtra("android.bluetooth.profile.extra.STATE", BluetoothProfile.STATE_CONNECTED);
                        TwsLog.debug("FitTestActivity", "onReceive, state = " + profileState);
                        // Only a drop to disconnected of this activity's own device stops the
                        // test.
                        if (extraDevice != null && profileState == BluetoothProfile.STATE_DISCONNECTED && extraDevice.equals(FitTestActivity.this.device)) {

                            FitTestActivity.this.showStopDialog();
                        }
                    }

                } else {
                    TwsLog.debug("FitTestActivity", "onReceive, intent is error");
                }
            }
        };
        // Looping keeps the demo repeating for as long as the player runs, and the info listener
        // swaps out the placeholder.
        this.preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.setLooping(true);
                player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                        // On info code 3 the placeholder drawable is removed and the background
                        // set to colour 0 (transparent) so the video is visible; other codes leave
                        // the background as it is, and every code is reported as handled.
                        if (what == 3) {
                            FitTestActivity.this.videoView.setBackgroundResource(0);
                            FitTestActivity.this.videoView.setBackgroundColor(0);
                        }

                        return true;
                    }
                });
            }
        };
    }

    private void setupVideo() {
        StringBuilder sb = new StringBuilder();
        sb.append("android.resource://").append(getPackageName())
                .append("/").append(VIDEO_RES_ID);
        String uri = sb.toString();
        videoView.setVideoPath(uri);
        videoView.setBackgroundResource(BACKGROUND_RES_ID);
        videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        videoView.setOnPreparedListener(this.preparedListener);
    }

    /**
     * Order matters: the model gets its device and the screen's state before subscribe (the
     * first status answers on the bus's thread, into that state), and view fields are assigned
     * before applyTypeface and setupVideo use them.
     */
    private void bindLayout(FitTestBaseBinding binding) {
        model = new FitTestRepository(this);
        model.setDevice(device);
        presenter = new EarphoneInfo(model);
        model.subscribe();
        binding.setViewModel(presenter);
        binding.toolbarBinding.setModel(presenter);
        binding.statusBinding.setInfo(presenter);
        binding.startTestBinding.setViewModel(presenter);
        binding.introduceBinding.setInfo(presenter);

        videoView = binding.statusBinding.video;
        presenter.setView(this);
        titleView = binding.titleView;
        firstButton = binding.toolbarBinding.button;
        secondButton = binding.statusBinding.button;
        thirdButton = binding.startTestBinding.startButton;
        fourthButton = binding.introduceBinding.button;
        leftTextView = binding.startTestBinding.stepTwo;
        leftValueView = binding.startTestBinding.startTitle;
        rightTextView = binding.startTestBinding.stepOne;
        rightValueView = binding.startTestBinding.startSubtitle;
        applyTypeface();
        setupVideo();
    }

    private MediaPlayer.OnPreparedListener preparedListener;

    private void onScreenConfigChanged(Configuration configuration) {}

    private void onSwitchOffClick(View view) {
        this.finish();
    }

    /**
     * Only foldable devices get new margins; elsewhere the layout keeps its existing ones. The
     * title's top margin is 24dp in break mode and 42dp otherwise, the other five views get fixed
     * values, and every call passes Integer.MIN_VALUE as the bottom, so bottom margins are never
     * touched.
     */
    private void adjustMargins(Configuration configuration) {
        if (!ViewUtils.isFoldableDevice()) {
            return;
        } else if (ViewUtils.isBreakMode(this)) {
            this.applyMargin(this.binding.titleView, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_24), Integer.MIN_VALUE);
        } else {
            this.applyMargin(this.binding.titleView, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_42), Integer.MIN_VALUE);
        }

        this.applyMargin(this.binding.toolbarBinding.layoutFirst, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_41), Integer.MIN_VALUE);
        this.applyMargin(this.binding.startTestBinding.buttonContainer, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_73), Integer.MIN_VALUE);
        this.applyMargin(this.binding.startTestBinding.stepsLayout, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_40), Integer.MIN_VALUE);
        this.applyMargin(this.binding.introduceBinding.statusLayout, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_73), Integer.MIN_VALUE);
        this.applyMargin(this.binding.introduceBinding.leftLayout, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_40), Integer.MIN_VALUE);
    }

    /**
     * Integer.MIN_VALUE means leave that side unchanged: applyMargin(v, 40, Integer.MIN_VALUE)
     * sets topMargin to 40 px and keeps bottomMargin. Null views and params without margins are
     * skipped, and setLayoutParams is called again so the change triggers a new layout pass.
     */
    private void applyMargin(View view, int topMargin, int bottomMargin) {
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)layoutParams;
                if (topMargin != Integer.MIN_VALUE) {
                    marginParams.topMargin = topMargin;
                }

                if (bottomMargin != Integer.MIN_VALUE) {
                    marginParams.bottomMargin = bottomMargin;
                }

                view.setLayoutParams(marginParams);
            }

        }
    }

    /**
     * Needs bindLayout to have assigned every view first, or the first setTypeface call throws.
     */
    private void applyTypeface() {
        this.titleView.setTypeface(TwsTypeFace.getTypeface(75, 0));
        this.firstButton.setTypeface(TwsTypeFace.getTypeface(80, 0));
        this.secondButton.setTypeface(TwsTypeFace.getTypeface(80, 0));
        this.thirdButton.setTypeface(TwsTypeFace.getTypeface(80, 0));
        this.fourthButton.setTypeface(TwsTypeFace.getTypeface(80, 0));
        this.leftTextView.setTypeface(TwsTypeFace.getTypeface(70, 0));
        this.leftValueView.setTypeface(TwsTypeFace.getTypeface(65, 0));
        this.rightTextView.setTypeface(TwsTypeFace.getTypeface(70, 0));
        this.rightValueView.setTypeface(TwsTypeFace.getTypeface(65, 0));
    }

    @Override
    public void onPlayStateChanged() {
        this.updateVideoPlayback();
    }

    /**
     * videoView is only assigned in bindLayout, so it is null if onCreate finished early, and then
     * only a log is written.
     */
    private void updateVideoPlayback() {
        if (this.videoView == null) {
            TwsLog.debug("FitTestActivity", "setVideoPlay, mVideoView is null");
        } else {
            if (this.model.isStarted()) {
                this.videoView.start();
            } else {
                this.videoView.pause();
            }

        }
    }

    /**
     * Any dialog still showing is dismissed before a new one is built, so an adapter-off event
     * followed by profile disconnects leaves one dialog rather than a stack. The message names the
     * device using BluetoothDeviceNames type 0, and hideNegativeButton leaves a single positive
     * button.
     */
    private void showStopDialog() {
        if (this.stopDialog != null && this.stopDialog.isShowing()) {
            this.stopDialog.dismiss();
        }

        this.stopDialog = new NormalDialog(this);
        this.stopDialog.setTitle(this.getString(StringRes.vivo_fit_test_stop));
        this.stopDialog.setMessage(this.getString(StringRes.vivo_fit_test_stop_desc, BluetoothDeviceNames.getNameOfType(this.device, 0)));
        this.stopDialog.setPositiveText(this.getString(StringRes.got_it));
        this.stopDialog.setCanceledOnTouchOutside(false);
        this.stopDialog.setPositiveListener(new NormalDialog.PositiveListener() {
            @Override
            public void onPositive() {
                if (FitTestActivity.this.stopDialog != null && FitTestActivity.this.stopDialog.isShowing()) {
                    FitTestActivity.this.stopDialog.dismiss();
                }

                // The model is only changed if it reports a test in progress; otherwise pressing
                // the button just closes the dialog.
                if (FitTestActivity.this.model.isTesting()) {
                    FitTestActivity.this.model.startFitTest(0);
                    FitTestActivity.this.presenter.setTestState(1);
                }

            }
        });
        this.stopDialog.show();
        this.stopDialog.hideNegativeButton();
    }

    /**
     * Must run after setContentView, because the toolbar is looked up by id in the inflated
     * layout; the left button and the switch-off button both finish the activity.
     */
    private void initToolBar() {
        BbkTitleView titleView = (BbkTitleView)this.findViewById(ViewIds.toolbar);
        titleView.setCenterText("");
        ViewUtils.applyTextViewStyle(titleView.getCenterView());
        titleView.P();
        titleView.setLeftButtonIcon(2);
        titleView.setLeftButtonClickListener(view -> finish());
        titleView.Q();
        titleView.setRightButtonText(this.getString(StringRes.switch_off_text));
        titleView.setRightButtonClickListener(view -> onSwitchOffClick(view));
    }

    /**
     * A registration failure is caught and logged, and the activity keeps running without stop
     * dialogs.
     */
    public void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");

        try {
            this.registerReceiver(this.stateReceiver, filter);
        } catch (Exception e) {
            TwsLog.error("FitTestActivity", "registerReceiver Exception");
        }

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * as when onCreate finished early; that case is caught and logged here.
     */
    public void unregisterStateReceiver() {
        try {
            this.unregisterReceiver(this.stateReceiver);
        } catch (Exception e) {
            TwsLog.debug("FitTestActivity", "unRegisterReceiver Exception");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.onScreenConfigChanged(newConfig);
        this.adjustMargins(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = this.getIntent();
        if (intent == null) {
            this.finish();
        } else {
            this.device = intent.getParcelableExtra("device");
            if (this.device == null) {
                TwsLog.debug("FitTestActivity", "mBluetoothDevice is null, finish");
                this.finish();
            } else {
                this.binding = (FitTestBaseBinding) DataBindingUtil.setContentView(this, LayoutRes.activity_earphone_fit_test);
                Configuration configuration = this.getResources().getConfiguration();
                this.onScreenConfigChanged(configuration);
                this.adjustMargins(configuration);
                this.registerStateReceiver();
                this.initToolBar();
                this.bindLayout(this.binding);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver, the model subscription and the video player; the null checks
        // cover an onCreate that finished early.
        super.onDestroy();
        this.unregisterStateReceiver();
        if (this.model != null) {
            this.model.unsubscribe();
        }
        if (this.videoView != null) {
            this.videoView.suspend();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.model.isStarted()) {
            this.videoView.pause();
            this.videoView.setBackgroundResource(BACKGROUND_RES_ID);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.model.isSubscribed()) {
            this.updateVideoPlayback();
        }

    }
}
