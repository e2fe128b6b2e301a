/*
 * Plays a generated stereo tone through an AudioTrack on a background thread, one tone at a time.
 * play records the ear volumes and replaces any running PlaybackThread with a new one for the
 * given mode and duration, and stop asks the current thread to end. The thread clamps the volumes
 * and sets up SineGenUtil. It then loops, filling a buffer and writing it to the track until asked
 * to stop, optionally copying each buffer to sinep.pcm, and finally frees the track.
 */
package audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.vivo.audiofx.earadaptor.utils.NativeObjectFactory;
import com.vivo.audiofx.earadaptor.utils.SineGenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util2.TwsLog;

public class SinePlayer {
    private final int sampleRate = 44100;
    private Context context;
    private int frequency = 400;
    private int phase = 50;
    private int leftVolume = 0;
    private int rightVolume = 0;
    private PlaybackThread playbackThread;
    private int bufferSize;
    private int chunkSize;
    /**
     * 12 and 2 are AudioFormat.CHANNEL_OUT_STEREO and ENCODING_PCM_16BIT, the format used both for
     * the minimum buffer size and for the AudioTrack.
     */
    private int channelConfig = 12;
    private int encoding = 2;
    private boolean playing= false;
    private boolean saveToFile = false;

    private static final String TAG = "SinePlayer";

    public SinePlayer(Context context) {
        this.context = context;
        this.playing = false;
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        // bufferSize is in bytes; at two bytes per 16-bit value, half of it is the number of
        // values one buffer holds, which is passed to getSamples.
        chunkSize = bufferSize / 2;
        TwsLog.verbose(TAG, "SinePlayer: playBufSize = " + bufferSize);
    }

    public void play(int mode, int leftVolume, int rightVolume, int duration) {
        TwsLog.verbose(TAG, "play: " + mode + ", " + leftVolume + ", " + rightVolume + ", " + duration);
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        // The old thread is only asked to stop, not waited on; it releases its own AudioTrack
        // while the new one starts.
        if (playbackThread != null) {
            TwsLog.verbose(TAG, "already have a play, close it");
            playbackThread.requestStop();
            playbackThread = null;
        }
        // Always true here, as the block above clears any previous thread.
        if (playbackThread == null) {
            this.playing = true;
            playbackThread = new PlaybackThread(mode, duration);
            playbackThread.start();
        }
    }

    /** Stops playback and lets the worker thread release the AudioTrack. */
    public void stop() {
        TwsLog.verbose(TAG, "stop");
        if (playbackThread != null) {
            playing = false;
            playbackThread.requestStop();
            playbackThread = null;
        }
    }

    class PlaybackThread extends Thread {
        private final int duration;
        private final int mode;
        private volatile boolean stopRequested = false;

        PlaybackThread(int mode, int duration) {
            this.mode = mode;
            this.duration = duration;
        }

        public synchronized void requestStop() {
            try {
                TwsLog.verbose(TAG, "PlaybackThread: closeThread");
                stopRequested = true;
                interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            FileOutputStream out = null;
            if (saveToFile) {

                try {
                    File file = new File(context.getFilesDir() + "/sinep.pcm");
                    if (file.exists()) {
                        file.delete();
                    }
                    out = new FileOutputStream(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both volumes are clamped into -90..0 first, and the generator then gets the larger
            // of the two: left -20 and right -40 pass -20.
            leftVolume = clampVolume(leftVolume);
            rightVolume = clampVolume(rightVolume);
            // Stereo 16-bit, as the AudioTrack below plays it; the volumes are set per ear before each write.
            NativeObjectFactory.createSineGenUtil(sampleRate, 2, 16, mode, frequency, duration, Math.max(leftVolume, rightVolume));

            TwsLog.debug(TAG, frequency + "," + sampleRate + "," + mode + "," + leftVolume
                    + "," + rightVolume + "," + duration + "," + phase);

            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, bufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
            byte[] sample = new byte[bufferSize];
            for (int i = 0; i < sample.length; i++) {
                sample[i] = 0;
            }

            // Each pass sets the ear volumes, fills the whole buffer and writes it. In stream mode
            // this write blocks until the track takes the data, which paces the loop.
            while (!stopRequested && !isInterrupted()) {
                try {
                    SineGenUtil.setVolume(leftVolume, rightVolume);
                    SineGenUtil.getSamples(sample, chunkSize);
                    audioTrack.write(sample, 0, sample.length);
                    if (saveToFile && out != null) {
                        try {
                            out.write(sample);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            // Pausing then flushing drops audio still queued in the track, so sound ends at once
            // instead of draining the buffer.
            audioTrack.pause();
            audioTrack.flush();
            if (saveToFile && out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            audioTrack.stop();
            audioTrack.release();
        }
    }

    /**
     * Keeps a volume within -90..0: 5 becomes 0, -120 becomes -90, and -30 stays.
     */
    private int clampVolume(int volume) {
        if (volume > 0) {
            return 0;
        }
        if (volume < -90) {
            return -90;
        }
        return volume;
    }
}
