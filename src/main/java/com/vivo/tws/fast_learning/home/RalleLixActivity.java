/*
 * Runs a step-by-step learning screen for a Bluetooth device passed in the launching intent, with
 * the presenter driving it through the LearningView callbacks. Those callbacks set the title, tips
 * and step text, show a result, switch a looping video, play looping asset audio and finally swap
 * in a finish screen. Audio plays through one MediaPlayer that is built and granted focus in
 * onPreCreate, before any view exists. Focus changes either pause that player or reload it from
 * the start, while the video asks for no focus on API 26 and later. The back key and the title's
 * left button both go through showExitDialog, and foldable layouts are resized on creation and on
 * each configuration change.
 */
package com.vivo.tws.fast_learning.home;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.Group;

import app.learning.ExitConfirmDialog;
import app.playback.Step;
import app.resources2.ColorRes;
import app.resources2.DimenRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;
import app.ui.base.BaseMvpActivity;
import app.util2.TwsLog;
import app.util2.TwsTypeFace;
import app.util2.ViewUtils;
import com.vivo.vivotitleview.BbkTitleView;
import com.vivo.vivowidget.AnimRoundRectButton;
import contract.LearningView;
import utils.DeviceUtils;

public class RalleLixActivity extends BaseMvpActivity<LearningView, RalleLixPresenter> implements LearningView,
        MediaPlayer.OnPreparedListener {

    private static final String TAG = "RalleLixActivity";
    /**
     * Guards the two focus flags, which are written both by requestAudioFocus and by the focus
     * listener; on API 26 and later the listener is posted to the main looper.
     */
    private final Object lock = new Object();

    /**
     * 音频聚焦被延迟
     */
    private boolean focusDelayed = false;
    /**
     * Set on a transient loss so that a later AUDIOFOCUS_GAIN knows it must reload audio; every
     * loss or handled gain clears it again.
     */
    private boolean focusTransientLoss = false;

    private BbkTitleView titleView;
    private TextView titleText;
    private TextView tipsText;
    private VideoView videoView;
    private TextView resultText;
    private TextView stepText;
    private Group completeGroup;
    private ImageView completeIcon;
    private AnimRoundRectButton exitButton;

    private BluetoothDevice device;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private AudioAttributes audioAttributes;
    private AudioFocusRequest focusRequest;
    private final int audioFocusNone = Integer.MIN_VALUE;
    /**
     * Kept as one instance because the same object must reach both requestAudioFocus and
     * abandonAudioFocus on pre-O devices, where focus is matched by listener.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> onAudioFocusChange(focusChange);

    private ExitConfirmDialog exitDialog;

    /**
     * Clip currently shown; updateVideo compares its getEnd() with the incoming one so that the
     * same clip is not restarted.
     */
    private Step.VideoInfo videoInfo;

    @Override
    public int getLayoutId() {
        return LayoutRes.activity_fast_learning;
    }

    @Override
    protected void onPreCreate() {
        // Audio is set up before the views are found; a granted focus request calls restartAudio
        // at once, and that needs only the assets and the player.
        initAudio();
    }

    @Override
    protected void initData() {
        titleView.setLeftButtonClickListener(view -> onLeftButtonClick(view));
        exitButton.setOnClickListener(view -> onExitClick(view));
    }

    @Override
    protected void initListeners() {
        titleView.setCenterText("");
        titleView.P();
        titleView.setLeftButtonIcon(2);
        titleText.setTypeface(TwsTypeFace.getTypeface(75, 0));
        tipsText.setTypeface(TwsTypeFace.getTypeface(55, 0));
        resultText.setTypeface(TwsTypeFace.getTypeface(70, 0));
        stepText.setTypeface(TwsTypeFace.getTypeface(55, 0));

        updateLayoutSizes();
        onConfigurationApplied(getResources().getConfiguration());
        initVideoView();
    }

    /**
     * 适配折叠屏
     */
    private void updateLayoutSizes() {
        // Non-foldable devices keep the margins and sizes from the layout file.
        if (!ViewUtils.isFoldableDevice()) {
            return;
        }
        // Portrait uses top margins of 24 and 30 dp and a 360 by 263 dp video box, while landscape
        // uses 4 and 20 dp and a 324 by 237 dp box.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setMargin(titleText, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_24), true);
            setMargin(videoView, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_30), true);
            setMargin(resultText, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_30), true);
            // Passing false writes bottomMargin, so stepText gets a 48 dp bottom margin in both
            // orientations.
            setMargin(stepText, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_48), false);
            setSize(videoView, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_360),
                    ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_263));
        } else {
            setMargin(titleText, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_4), true);
            setMargin(videoView, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_20), true);
            setMargin(resultText, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_20), true);
            setMargin(stepText, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_48), false);
            setSize(videoView, ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_324),
                    ViewUtils.getDimensionPixels(this, DimenRes.vivo_dp_237));
        }
    }

    @Override
    protected RalleLixPresenter createPresenter() {
        // The device comes from parseIntent, so the base class has to call parseIntent before
        // this, otherwise the presenter receives null.
        return new RalleLixPresenter(this, device);
    }

    @Override
    protected void initView() {
        titleView = findViewById(ViewIds.toolbar);
        titleText = findViewById(ViewIds.tv_title);
        tipsText = findViewById(ViewIds.tv_tips);
        videoView = findViewById(ViewIds.video_view);
        resultText = findViewById(ViewIds.tv_result);
        stepText = findViewById(ViewIds.tv_step);
        completeGroup = findViewById(ViewIds.group_complete);
        completeIcon = findViewById(ViewIds.iv_complete);
        exitButton = findViewById(ViewIds.btn_exit);
    }

    @Override
    protected void parseIntent(Intent intent) {
        device = intent.getParcelableExtra("device");
        // finish() only schedules closing, so the rest of the current lifecycle callback still
        // runs with device left null.
        if (device == null) {
            TwsLog.error(TAG, "device is null !");
            finish();
            return;
        }
        TwsLog.info(TAG, "device: " + device + ", name: " + device.getName());
    }

    @Override
    public void pause() {
        // pause, resume and stop act only on the audio player; the video keeps playing.
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void resume() {
        if (mediaPlayer == null) {
            return;
        }
        // start is called only when the player is not already playing, and focus is not requested
        // again here.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void showResult(boolean isSuccess) {
        if (resultText != null) {
            // Success and failure each pick their own string and color resource, and both are set
            // on every call.
            resultText.setText(isSuccess ? getString(StringRes.fast_learning_well_done) : getString(StringRes.fast_learning_try_again));
            resultText.setTextColor(isSuccess ? getColor(ColorRes.color_FF579CF8) : getColor(ColorRes.color_FF595959));
        }
    }

    @Override
    public void clearResult() {
        if (resultText != null) {
            // Only the text is cleared, and the last color stays until showResult sets it again.
            resultText.setText("");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This callback runs only when the activity handles the change itself instead of being
        // recreated, so the foldable margins must be reapplied here for the new orientation.
        super.onConfigurationChanged(newConfig);
        updateLayoutSizes();
        onConfigurationApplied(newConfig);
    }

    private void onConfigurationApplied(Configuration config) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Abandons focus and frees the audio player; the field is nulled so that later presenter
        // callbacks return early.
        releasePlayer();
        if (videoView != null) {
            videoView.stopPlayback();
            // Nulling the view makes the null checks in showFinish and onVideoPrepared skip it
            // after destruction.
            videoView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 处理硬件返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed, even when showExitDialog neither shows the dialog nor
            // finishes.
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        TwsLog.info(TAG, "onPrepared");
        // Checks the field rather than mp, so a callback arriving after releasePlayer cleared the
        // field does nothing.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        // Looping keeps the instruction audio repeating until stop, reset or release.
        mediaPlayer.setLooping(true);
    }

    @Override
    public void playAudio(String path) {
        // A released player or an empty path makes the request a silent no-op.
        if (mediaPlayer == null || TextUtils.isEmpty(path)) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        try {
            // 使用AssetFileDescriptor加载
            AssetFileDescriptor afd = getAssets().openFd(path);
            // reset returns the player to the idle state, where setDataSource is allowed whatever
            // state it was in before, including stopped, prepared or error.
            mediaPlayer.reset();
            // Offset and length pick out this asset's bytes inside the package file descriptor;
            // openFd throws for compressed assets, and that failure is only logged.
            mediaPlayer.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength()
            );
            // Returns at once, and onPrepared later starts the clip and turns looping on.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "play: ", e);
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void showFinish() {
        if (videoView != null) {
            // Only the video stops here; the audio player is left as it is.
            videoView.stopPlayback();
        }
        if (completeGroup != null) {
            // The group is hidden while the icon and exit button are shown, and nothing else in
            // this class changes these three visibilities again.
            completeGroup.setVisibility(View.GONE);
        }
        if (completeIcon != null) {
            completeIcon.setVisibility(View.VISIBLE);
        }
        if (exitButton != null) {
            exitButton.setVisibility(View.VISIBLE);
        }

        // 设置最后一步的UI
        if (titleText != null) {
            titleText.setText(getString(StringRes.fast_learning_finish));
        }
        if (tipsText != null) {
            tipsText.setText(getString(StringRes.fast_learning_finish_tips));
        }
    }

    @Override
    public void updateUI(Step.Item curItem, String stepStr) {
        TwsLog.info(TAG, "updateUI item: " + curItem);
        if (curItem == null) {
            return;
        }
        // 设置UI文本
        if (titleText != null) {
            titleText.setText(curItem.getTitle());
        }
        if (tipsText != null) {
            tipsText.setText(curItem.getTips());
        }
        if (stepText != null) {
            stepText.setText(stepStr);
        }

        // The video restarts only when its clip id changes, as updateVideo decides.
        updateVideo(curItem.getVideo());
    }

    private void initAudio() {
        // 初始化音频管理器
        audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);

        // 设置音频属性 (媒体用途)
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        // 针对Android 8.0及以上版本的音频焦点请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Because delayed gain is accepted, the request can return DELAYED, and the real gain
            // then arrives later through the listener as AUDIOFOCUS_GAIN on the main thread.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusListener, new Handler(Looper.getMainLooper()))
                    .build();
        }

        // 初始化媒体播放器
        initMediaPlayer();

        // 请求音频焦点
        requestAudioFocus();
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(audioAttributes);
        mediaPlayer.setOnPreparedListener(this);
    }

    private void initVideoView() {
        if (videoView == null) {
            return;
        }
        // The video surface is placed above the window and given a transparent pixel format.
        videoView.setZOrderOnTop(true);
        videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the VideoView requests no audio focus, so starting the video
            // does not send a focus loss to the audio player.
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
    }

    /**
     * 音频焦点变化监听器
     */
    private void onAudioFocusChange(int focusChange) {
        TwsLog.info(TAG, "OnAudioFocusChangeListener focusChange: " + focusChange);
        switch (focusChange) {
            // A permanent loss does not stop audio; restartAudio reloads the clip, and onPrepared
            // then plays it again from the start.
            case AudioManager.AUDIOFOCUS_LOSS:
                // 失去焦点 - 重新加载音频
                synchronized (lock) {
                    focusTransientLoss = false;
                    focusDelayed = false;
                }
                restartAudio();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // Ducking is handled like a transient loss, so the player pauses instead of lowering
            // its volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // 暂时失去焦点 - 暂停播放
                synchronized (lock) {
                    focusTransientLoss = true;
                    focusDelayed = false;
                }
                pausePlayback();
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                // 获得焦点
                if (focusDelayed || focusTransientLoss) {
                    // 恢复之前暂停的播放
                    synchronized (lock) {
                        focusTransientLoss = false;
                        focusDelayed = false;
                    }
                    restartAudio();
                }
                break;
        }
    }

    private void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        // isPlaying can throw IllegalStateException in some player states; it is caught and
        // logged.
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "playbackNow: ", e);
        }
    }

    private void playVideo() {
        try {
            if (videoInfo == null) {
                return;
            }
            // getEnd() names a raw resource of this package to play, while getStart() is a
            // background drawable shown until the first frame renders, when onVideoInfo clears it.
            Uri startVideoUri = Uri.parse("android.resource://" + getPackageName() + "/" + videoInfo.getEnd());
            videoView.setVideoURI(startVideoUri);
            videoView.setBackgroundResource(videoInfo.getStart());
            // Nothing here calls start; playback begins in onVideoPrepared.
            videoView.setOnPreparedListener(mp -> onVideoPrepared(mp));
            videoView.setOnInfoListener((mediaPlayer, what, extra) -> onVideoInfo(mediaPlayer, what, extra));
            videoView.setOnCompletionListener(mediaPlayer -> onVideoCompletion(mediaPlayer));
            videoView.setOnErrorListener((mediaPlayer, what, extra) -> onVideoError(mediaPlayer, what, extra));
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "playVideo: ", e);
        }
    }

    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            // The parameter is the VideoView's own player and shadows the audio field of the same
            // name.
            mediaPlayer.setLooping(true);
        }
        if (videoView != null) {
            videoView.start();
        }
        TwsLog.info(TAG, "initVideo onPrepared !");
    }

    private boolean onVideoInfo(MediaPlayer mediaPlayer, int what, int extra) {
        TwsLog.info(TAG, "initVideo onInfo what: " + what + ", extra: " + extra);
        // Removing the still background on the first rendered frame avoids covering the video.
        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
            if (videoView != null) {
                videoView.setBackground(null);
            }
        }
        // Returning false marks the info as not handled here.
        return false;
    }

    private static void onVideoCompletion(MediaPlayer mediaPlayer) {
        TwsLog.info(TAG, "initVideo onCompletion !");
    }

    private static boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        TwsLog.info(TAG, "initVideo onError what: " + what + ", extra: " + extra);
        // Returning false leaves the error to VideoView's default handling.
        return false;
    }

    private void updateVideo(Step.VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        // 初始化视频播放器
        if (this.videoInfo == null || this.videoInfo.getEnd() != videoInfo.getEnd()) {
            this.videoInfo = videoInfo;
            playVideo();
        }
    }

    /**
     * Always reloads the path from AudioEntry.getAudioPath(), not the last path given to
     * playAudio, and then, like playAudio, resets, sets the source and prepares asynchronously.
     */
    private void restartAudio() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }

        try {
            AssetFileDescriptor afd = getAssets().openFd(AudioEntry.getAudioPath());
            mediaPlayer.reset();
            mediaPlayer.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength()
            );
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "playbackNow: ", e);
        }
    }

    private void releasePlayer() {
        // 放弃音频焦点
        abandonAudioFocus();

        // 释放媒体播放器
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes pause, resume, stop, playAudio and restartAudio return early
            // after destruction.
            mediaPlayer = null;
        }
    }

    private void abandonAudioFocus() {
        if (audioManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same focusRequest built in initAudio, which exists on these versions.
            audioManager.abandonAudioFocusRequest(focusRequest);
        } else {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * 请求音频焦点
     */
    private void requestAudioFocus() {
        int result;
        // The O and later request asks for permanent GAIN, while the legacy call asks for
        // GAIN_TRANSIENT on the music stream and has no delayed mode, so only O and later can
        // reach the DELAYED branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(
                    focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            );
        }
        TwsLog.info(TAG, "requestAudioFocus result: "+result);

        synchronized (lock) {
            // FAILED leaves audio idle until playAudio is called or a later GAIN arrives with a
            // flag set.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                // 焦点未被授予 - 不播放
                focusDelayed = false;

            } else if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // 焦点立即授予 - 播放
                focusDelayed = false;
                restartAudio();

            } else if (result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                // 焦点稍后授予 - 延迟播放
                focusDelayed = true;
            }
        }
    }

    private void setMargin(View view, int margin, boolean isTop) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only margin-capable params are changed, other types are ignored, and setLayoutParams
        // triggers the relayout.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            if (isTop) {
                marginLayoutParams.topMargin = margin;
            } else {
                marginLayoutParams.bottomMargin = margin;
            }
            view.setLayoutParams(marginLayoutParams);
        }
    }

    private void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A view without params keeps its size.
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    // 退出点击
    private void onExitClick(View v) {
        // The exit button only appears after showFinish, and it closes without asking.
        finish();
    }

    // 显示退出对话框
    private void showExitDialog() {
        // Without a presenter, back and the title button do nothing.
        if (presenter == null) {
            return;
        }
        // Once the flow has finished, back closes directly without the dialog.
        if (presenter.isFinished()) {
            finish();
            return;
        }
        // Without the permission DeviceUtils checks for, no dialog is shown and the activity stays
        // open.
        if (!DeviceUtils.hasPermission(this)) {
            return;
        }
        // The dialog is created once and reused. Its cancel action goes on with learning.
        if (exitDialog == null) {
            exitDialog = ExitConfirmDialog.newInstance();
            exitDialog.setCancelListener(() -> disconnectDevice());
        }
        // Showing an already added fragment again would throw, so repeated back presses do not
        // stack dialogs.
        if (!exitDialog.isAdded()) {
            exitDialog.show(getSupportFragmentManager(), "ExitLearningDialogFragment");
        }
    }

    private void disconnectDevice() {
        DeviceUtils.setLearningPaused(false, device);
    }

    // 返回点击
    private void onLeftButtonClick(View v) {
        // Same path as the hardware back key.
        showExitDialog();
    }
}
