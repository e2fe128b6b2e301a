/*
 * Holds media audio focus while pinning the music stream at a fixed level with system and
 * notification sounds muted. requestFocus asks for focus and, if granted, posts message 101 so
 * guardVolume runs 100 ms later on the handler; a delayed grant arrives instead as
 * AUDIOFOCUS_GAIN. guardVolume saves the current state, applies the guard and registers a receiver
 * that resets the music volume on every volume-change broadcast. Focus loss or abandonFocus calls
 * restoreVolume, and the guarded flag pairs each save with one restore.
 */
package audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import app.util2.TwsLog;

public class VolumeGuard {
    private final AudioManager audioManager;
    private final int targetVolume;
    private final AudioFocusRequest focusRequest;
    private final AudioManager.OnAudioFocusChangeListener focusListener = this::onFocusChange;
    /**
     * Handler(Callback) binds to the constructing thread's Looper, so the guard must be built on a
     * thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler(this::handleMessage);
    private int savedVolume;
    private boolean systemMuted;
    private boolean notificationMuted;
    private boolean guarded;
    private final IntentFilter intentFilter;
    /**
     * Registered only while guarded; any volume change, by the user or another app, is answered by
     * setting music back to targetVolume.
     */
    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            TwsLog.debug(TAG, "volume changed, set to target: " + targetVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
        }
    };
    private final Context context;
    private static final String TAG = "VolumeGuard";

    public VolumeGuard(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Six steps below the device's music maximum: a maximum index of 15 gives 9.
        targetVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 6;
        TwsLog.verbose(TAG, "mTargetVolume = " + targetVolume);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        // Accepting delayed gain lets the request return AUDIOFOCUS_REQUEST_DELAYED. requestFocus
        // then returns false and posts nothing, and the guard starts when the later
        // AUDIOFOCUS_GAIN reaches onFocusChange.
        focusRequest = new AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(audioAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setWillPauseWhenDucked(false)
                .setOnAudioFocusChangeListener(focusListener)
                .build();

        intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
    }

    private void onFocusChange(int info) {
        switch (info) {
            case AudioManager.AUDIOFOCUS_GAIN:
                TwsLog.verbose(TAG, "AUDIOFOCUS_GAIN");
                guardVolume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                TwsLog.verbose(TAG, "AUDIOFOCUS_LOSS");
                restoreVolume();
                break;
            // Transient losses keep the guard in place; only a full loss restores the saved state.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                TwsLog.verbose(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                TwsLog.verbose(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;

        }
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101: {
                guardVolume();
                break;
            }
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing on a
        // plain Handler.
        return false;
    }

    /**
     * Restores whatever guardVolume last saved; does nothing while no guard is in place.
     */
    private void restoreVolume() {
        if (!guarded) {
            return;
        }
        // Cleared first, so a second call, such as AUDIOFOCUS_LOSS followed by abandonFocus,
        // returns at the check above.
        guarded = false;
        TwsLog.verbose(TAG, "pause: mSaveVolume " + savedVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        try {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, systemMuted);
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, notificationMuted);
        } catch (Exception e) {
            TwsLog.debug(TAG, "user reset the mute state, so recover state fail. ");
        }
        try {
            // Unregistering a receiver that is not registered throws; the catch covers a guard
            // whose registration failed.
            context.unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
            TwsLog.debug(TAG, "volume is already unregister.");
        }
    }

    /**
     * Saves the current state first so restoreVolume can put it back; while a guard is already
     * in place the saved state is kept.
     */
    private void guardVolume() {
        if (!guarded) {
            // These must be read before the mutes and volume below are applied, or the saved
            // values would be the guard's own.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            systemMuted = audioManager.isStreamMute((AudioManager.STREAM_SYSTEM));
            notificationMuted = audioManager.isStreamMute(AudioManager.STREAM_NOTIFICATION);
        }
        guarded = true;

        TwsLog.verbose(TAG, "resume: mSaveVolume: " + savedVolume);
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);

        try {
            context.registerReceiver(volumeReceiver, intentFilter);
        } catch (Exception e) {
            TwsLog.debug(TAG, "volume is already registed.");
        }
    }

    public boolean abandonFocus() {
        int result = audioManager.abandonAudioFocusRequest(focusRequest);
        // Removes a pending 101 from requestFocus, so a guard queued by a recent grant can't start
        // after focus is given up.
        handler.removeMessages(101);
        restoreVolume();
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
    }

    public boolean requestFocus() {
        int result = audioManager.requestAudioFocus(focusRequest);
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
            TwsLog.verbose(TAG, "request AUDIOFOCUS_REQUEST_GRANTED");
            handler.sendEmptyMessageDelayed(101, 100);
        }
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
    }
}
