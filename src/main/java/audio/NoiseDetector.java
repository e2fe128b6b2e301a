/*
 * Samples the microphone on a background thread and keeps the last 30 levels, which getNoiseLevel
 * averages into decibels. start and resume launch one RecordThread under the lock. pause and stop
 * ask it to end and drop it, and stop also returns a score from RMSUtil. The recording thread
 * writes the history through pushLevel while callers read it through getNoiseLevel.
 */
package audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.vivo.audiofx.earadaptor.utils.NativeObjectFactory;
import com.vivo.audiofx.earadaptor.utils.RMSUtil;

import java.io.File;

import app.util2.TwsLog;

public class NoiseDetector {
    /**
     * Newest level at index 0, oldest at 29. Slots are averaged as stored, so pushed values must
     * share units with the starting floor.
     */
    private final double[] levelHistory;

    private final boolean ready;
    private boolean running;
    private double lastScore;
    private RecordThread recordThread;
    private final RMSUtil rmsUtil;
    private final Context context;
    private final Object lock = new Object();

    private static final String TAG = "EnviNoiseDetect";

    // The level every history slot starts at, held there as 10^(level/10), which getNoiseLevel
    // turns back into this level.
    private static final double NOISE_FLOOR_DB = -60.0;

    public NoiseDetector(Context context) {
        this.context = context;
        running = false;
        lastScore = 0.0;
        recordThread = null;
        rmsUtil = NativeObjectFactory.createRmsUtil();
        levelHistory = new double[30];
        for (int i = 0; i < 30; i++) {
            levelHistory[i] = Math.pow(10.0, NOISE_FLOOR_DB / 10.0);
        }
        ready = false;
    }

    private void pushLevel(double level) {
        // Moves each slot one place toward the end, dropping index 29, so index 0 is free for the
        // newest level.
        for (int j = 29; j > 0; j--) {
            levelHistory[j] = levelHistory[j - 1];
        }
        levelHistory[0] = level;
    }

    /** 10*log10 of the average of the last 30 recorded levels. */
    public double getNoiseLevel() {
        // Example: one slot at 1e-3 and 29 at the floor's 1e-6 sum to 1.029e-3. Divided by 30 that
        // is about 3.43e-5, and 10*log10 of it is about -44.6.
        double sum = 0.0;
        for (double v : levelHistory) {
            sum += v;
        }
        // Before the first recorded level every slot holds the floor's power, so this reads -60.
        return 10.0 * Math.log10(sum / 30.0);
    }

    public void pause() {
        if (!running) {
            return;
        }

        TwsLog.verbose(TAG, "pause");
        running = false;
        synchronized (lock) {
            if (recordThread != null) {
                recordThread.requestStop();
                recordThread = null;
            }
        }
    }

    public void resume() {
        if (running) {
            return;
        }
        TwsLog.verbose(TAG, "resume");
        running = true;
        synchronized (lock) {
            if (recordThread == null) {
                recordThread = new RecordThread();
                recordThread.start();
            }
        }
    }

    /**
     * Unlike resume, it doesn't return early when already running; the null check under the lock
     * still keeps it to one thread.
     */
    public void start() {
        TwsLog.verbose(TAG, "start");
        running = true;
        synchronized (lock) {
            if (recordThread == null) {
                recordThread = new RecordThread();
                recordThread.start();
            }
        }
    }

    public double stop() {
        running = false;
        lastScore = RMSUtil.getScoreDouble();
        TwsLog.verbose(TAG, "stop: " + lastScore);
        synchronized (lock) {
            if (recordThread != null) {
                // requestStop doesn't wait. The thread ends after its current read returns, then
                // stops and releases the recorder itself.
                recordThread.requestStop();
                recordThread = null;
            }
        }
        return lastScore;
    }

    class RecordThread extends Thread {
        /**
         * volatile so the flag set by requestStop on another thread is seen by the loop.
         */
        private volatile boolean stopRequested = false;

        private void recordLoop() {
            byte[] audioData = new byte[2048];
            // This is 16 kHz mono 16-bit PCM, so each 2048-byte read holds 1024 samples, about 64
            // ms, which is the count passed to RMSUtil.calculate.
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 2048);
            audioRecord.startRecording();
            while (!stopRequested && !isInterrupted()) {
                audioRecord.read(audioData, 0, 2048);
                double rms = RMSUtil.calculate(audioData, 1024);
                pushLevel(rms);
            }
            audioRecord.stop();
            audioRecord.release();
        }

        @Override
        public void run() {
            TwsLog.verbose(TAG, "AudioRecordThread start");
            recordLoop();
            try {
                // Once recording ends, removes ea_rec.pcm from the app's files directory if
                // present; failures are only printed.
                File file = new File(context.getFilesDir() + "/ea_rec.pcm");
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TwsLog.verbose(TAG, "AudioRecordThread end");
        }

        public synchronized void requestStop() {
            try {
                TwsLog.verbose(TAG, "AudioRecordThread: closeThread");
                stopRequested = true;
                interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
