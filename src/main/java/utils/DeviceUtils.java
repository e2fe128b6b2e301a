/*
 * init must run before the step getters; until then, and after release, getStep returns null and
 * getStepCount returns 0. EVENTS, TEXTS and VIDEOS are parallel arrays, and index i of each builds
 * step i + 1. Commands go through RequestSender with the device's address and the payload
 * unchanged, and they take no lock. Only the step state is guarded by the class lock.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import app.core.BaseApp;
import app.playback.Step;
import app.resources2.DrawableRes;
import app.resources2.MiscRes;
import app.resources2.StringRes;
import app.util2.TwsLog;
import vipc.RequestSender;

/**
 * The gesture tutorial's side of the earbuds: its steps (one gesture each, recognised by the
 * event the earbuds report), and the fast_learning commands sent to the background service.
 */
public class DeviceUtils {

    /** The package whose VIPC server (the background service) answers the tutorial. */
    private static final String SERVER = "com.vivo.tws";
    /**
     * Indexes 0 to 2 become steps 1 to 3. A gesture added here needs a matching row in TEXTS and
     * VIDEOS, or init throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] EVENTS = {"pinch", "pinch_twice", "swipe_up"};
    /**
     * Each row holds the title string, then the tip string.
     */
    private static final int[][] TEXTS = {
            {StringRes.fast_learning_pinch, StringRes.fast_learning_pinch_tips},
            {StringRes.fast_learning_pinch_twice, StringRes.fast_learning_pinch_twice_tips},
            {StringRes.fast_learning_swipe_up, StringRes.fast_learning_swipe_up_tips}};
    /** Each step's clip and its still: the press ones for the pinches, the slide ones for the swipe up. */
    private static final int[][] VIDEOS = {
            {MiscRes.earphone_touch_press_twsdpd2039_moment, DrawableRes.earphone_touch_press_twsdpd2039_moment},
            {MiscRes.earphone_touch_press_twsdpd2039_moment, DrawableRes.earphone_touch_press_twsdpd2039_moment},
            {MiscRes.earphone_touch_slide_twsdpd2039_moment, DrawableRes.earphone_touch_slide_twsdpd2039_moment}};
    /**
     * null before init and after release; read and written only in the synchronized methods.
     */
    private static SparseArray<Step> steps;

    private DeviceUtils() {
    }

    public static String getServerName() {
        return SERVER;
    }

    /**
     * Same value as getServerName: both give the SERVER package.
     */
    public static String getServiceName() {
        return SERVER;
    }

    /** Builds the steps, keys from 1: one gesture each, one item each with its clip and still. */
    public static synchronized void init() {
        Context context = BaseApp.getAppContext();
        // A new map replaces any earlier one, so a second init rebuilds every step with strings
        // read again from the context.
        steps = new SparseArray<>();
        for (int i = 0; i < EVENTS.length; i++) {
            SparseArray<Step.Item> items = new SparseArray<>();
            Step.Item item = new Step.Item(context.getString(TEXTS[i][0]), context.getString(TEXTS[i][1]), 1, false,
                    EVENTS[i]);
            item.setVideo(new Step.VideoInfo(VIDEOS[i][0], VIDEOS[i][1]));
            // Each step holds a single item, under key 1.
            items.put(1, item);
            // The second argument is true for every step but the last. With three events, steps 1
            // and 2 get true, and step 3 gets false since 3 < 3 fails.
            steps.put(i + 1, new Step(i + 1, i + 1 < EVENTS.length, items));
        }
    }

    public static synchronized void release() {
        steps = null;
    }

    /** The step with this key, or null. */
    public static synchronized Step getStep(int key) {
        // Keys start at 1, so getStep(0) is null; valid keys run from 1 to getStepCount().
        return steps == null ? null : steps.get(key);
    }

    public static synchronized int getStepCount() {
        return steps == null ? 0 : steps.size();
    }

    /**
     * Takes the earbuds out of (true) or puts them into (false) the tutorial's learning mode, in
     * which they report the gestures they recognise.
     */
    public static void setLearningPaused(boolean paused, BluetoothDevice device) {
        sendCommand("fast_learning_set_model", device, paused ? "00" : "01");
    }

    /** Sends a fast_learning command with its payload (hex) for the device; the answer is not awaited. */
    public static void sendCommand(String command, BluetoothDevice device, String payload) {
        // A null device is logged and dropped; nothing is sent.
        if (device == null) {
            TwsLog.error("DeviceUtils", "sendCommand " + command + ": device is null");
            return;
        }
        RequestSender.send(RequestSender.buildRequest("fast_learning", command, device.getAddress(), payload), null);
    }

    public static boolean isActivityAlive(Activity activity) {
        // False for a null activity as well as for one that is finishing or destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Whether the app may talk to the earbuds (Bluetooth connect permission). */
    public static boolean hasPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    /** The left earbud's picture; every model shows the same. */
    public static int getLeftImageRes(int model) {
        return DrawableRes.ic_earbuds_left;
    }

    /**
     * The model is ignored here too.
     */
    public static int getRightImageRes(int model) {
        return DrawableRes.ic_earbuds_right;
    }
}
