/*
 * Robolectric shadows that stand in for three native JNI classes with plain Java. The level meter
 * turns 16-bit PCM into decibels and keeps the last result. The tone generator holds rate,
 * frequency, gains and phase: nativeInit and setVolume set them, and getSamples advances the
 * phase. The curve keeps a copy of the array given to setParameters, and getViewLeft and
 * getViewRight interpolate 64 points from it. All state is static, so every instance of the app's
 * classes shares it and it carries over between calls. Until setParameters runs, params is four
 * zeros, so both views return 64 zeros.
 */
package standin;

import com.vivo.audiofx.earadaptor.utils.RMSUtil;
import com.vivo.audiofx.earadaptor.utils.SineGenUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's audio-effect library native-vafx, a native library that is not on this
 * machine and is not rebuilt here. Robolectric binds the native methods of the app's JNI classes
 * (com.vivo.audiofx.earadaptor.utils, instrumented by robolectric.properties, where
 * System.loadLibrary does nothing) to these plain ones, written from their callers: the level of
 * the recorded sound (audio.NoiseDetector), the test tone (audio.SinePlayer) and the hearing
 * curve through the measured levels (EarAdaptorHelper). It lives beside the tests because
 * Robolectric's annotations are there.
 */
public final class Vafx {
    private Vafx() {
    }

    @Implements(RMSUtil.class)
    public static class Rms {
        /**
         * Shared by every RMSUtil instance, and -100 until calculate first runs, so getScoreDouble
         * reports silence before any measurement.
         */
        private static volatile double last = -100;

        @Implementation
        protected static void nativeInit(Object self) {
        }

        /** The level in dB of len 16-bit little-endian samples; silence is -100. */
        @Implementation
        protected static double calculate(byte[] data, int len) {
            double sum = 0;
            // len counts samples, not bytes, and is capped by the buffer: len 1024 with a
            // 1000-byte array reads 500 samples.
            int count = Math.min(len, data.length / 2);
            for (int i = 0; i < count; i++) {
                // The low byte is masked so its sign bit does not spread, while the high byte
                // keeps its sign through the shift and the cast; the bytes 0x00, 0x80 give -32768.
                short sample = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
                sum += (double) sample * sample;
            }
            // Normalised to the full scale of 32768, so a constant 16384 gives 0.5, which is about
            // -6 dB.
            double rms = count == 0 ? 0 : Math.sqrt(sum / count) / 32768;
            // The rms <= 0 check avoids log10(0), which would be negative infinity. Otherwise the
            // level is floored at -100: rms 0.001 gives -60 dB, and anything under 0.00001 returns
            // -100.
            last = rms <= 0 ? -100 : Math.max(-100, 20 * Math.log10(rms));
            return last;
        }

        /** The last level measured. */
        @Implementation
        protected static double getScoreDouble() {
            return last;
        }
    }

    @Implements(SineGenUtil.class)
    public static class Sine {
        /**
         * Defaults that apply if getSamples runs before nativeInit; a gain of 1 leaves samples at
         * full scale.
         */
        private static int rate = 44100;
        private static int freq = 1000;
        private static double leftGain = 1;
        private static double rightGain = 1;
        /**
         * Counts frames since the last nativeInit and carries on across getSamples calls, so
         * consecutive buffers join without a jump in the wave.
         */
        private static long phase;

        @Implementation
        protected static void nativeInit(Object self, int sampleRate, int channel, int bits, int mode, int frequency,
                                         int duration, int volume) {
            rate = sampleRate;
            freq = frequency;
            phase = 0;
        }

        /** Volumes in dB, 0 the loudest. */
        @Implementation
        protected static void setVolume(int left, int right) {
            // Converts dB to a linear factor: 0 gives 1, -6 gives about 0.501, and -20 gives 0.1.
            leftGain = Math.pow(10, left / 20.0);
            rightGain = Math.pow(10, right / 20.0);
        }

        /** Fills len 16-bit samples, left and right in turn. */
        @Implementation
        protected static int getSamples(byte[] data, int len) {
            // A frame holds two samples, so the capped sample count is halved: len 1000 with a
            // large enough array fills 500 frames, which is 2000 bytes, and returns 1000. An odd
            // len drops its last sample.
            int count = Math.min(len, data.length / 2) / 2;
            for (int i = 0; i < count; i++, phase++) {
                // At 44100 Hz and 1000 Hz, one cycle spans 44.1 frames; the phase keeps rising
                // rather than wrapping.
                double value = Math.sin(2 * Math.PI * freq * phase / rate) * 32767;
                put(data, 4 * i, (short) (value * leftGain));
                put(data, 4 * i + 2, (short) (value * rightGain));
            }
            return count * 2;
        }

        /**
         * Writes little-endian, the same order that calculate reads.
         */
        private static void put(byte[] data, int at, short sample) {
            data[at] = (byte) sample;
            data[at + 1] = (byte) (sample >> 8);
        }
    }

    @Implements(className = "com.vivo.audiofx.earadaptor.utils.EAParamsCalc")
    public static class Curve {
        /**
         * Starts as four zeros, so the band count is 0 and view leaves every point at zero.
         */
        private static int[] params = new int[4];

        @Implementation
        protected static void nativeCreate(Object self) {
        }

        @Implementation
        protected static void nativeDeinit() {
        }

        @Implementation
        protected static void nativeInit(int sampleRate) {
        }

        /** The band count, three header values, then the bands' frequencies, left and right levels. */
        @Implementation
        protected static int setParameters(int[] parameters) {
            // Cloned, so later changes the caller makes to its array do not reach view.
            params = parameters.clone();
            return 0;
        }

        @Implementation
        protected static short[] getViewLeft() {
            return view(1);
        }

        @Implementation
        protected static short[] getViewRight() {
            return view(2);
        }

        /** 64 points drawn straight between the bands' levels of one side. */
        private static short[] view(int side) {
            // Layout: index 0 is the band count, 1 to 3 are header values, and from index 4 come
            // count frequencies, then count left levels, then count right levels. Side 1 therefore
            // starts at 4 + count, and side 2 at 4 + 2 × count.
            int count = params[0];
            short[] points = new short[64];
            for (int i = 0; i < points.length && count > 0; i++) {
                // Maps point i onto the band axis: with 5 bands, point 32 sits at 2.03, between
                // bands 2 and 3, and point 63 sits exactly on band 4. With one band, every point
                // takes band 0's level.
                double at = count == 1 ? 0 : (double) i * (count - 1) / (points.length - 1);
                int band = Math.min((int) at, count - 1);
                // Clamped so the last point, which falls exactly on the last band, does not read
                // past it.
                int next = Math.min(band + 1, count - 1);
                int from = params[4 + side * count + band];
                int to = params[4 + side * count + next];
                // The interpolated level is clamped to -100 through 120, and the short cast
                // truncates the fraction toward zero.
                points[i] = (short) Math.max(-100, Math.min(120, from + (to - from) * (at - band)));
            }
            return points;
        }
    }
}
