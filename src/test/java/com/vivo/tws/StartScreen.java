/*
 * Drives one app screen headlessly under Robolectric and records what it shows. System properties
 * pick the screen: an activity, an intent action, a home-screen row to tap, or the screen that
 * pops up by itself, followed by a list of taps to replay. Opened activities sit on a deque of
 * controllers used as a stack: the top one is the screen shown, anything it starts is pushed over
 * it while the one below pauses, and a finishing top is popped and destroyed so the one below
 * resumes. PhoneStart.settle runs after every step so queued work finishes before state is read.
 * At the end the top screen is laid out at 1080x2340, its texts are printed and it is drawn to a
 * PNG.
 */
package com.vivo.tws;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.preference.Preference;

import com.vivo.tws.settings.home.view.HomeActivity;
import com.vivo.tws.settings.home.view.HomeActivityTest;

/**
 * Opens one screen the way the phone does and shows it: the phone's start ({@link PhoneStart}:
 * the earbud bonded and connected, the Application from the manifest), then the activity. Not part of the test suite; run it
 * by name (see README):
 * -Dscreen.activity=CLASS or -Dscreen.action=ACTION, -Dscreen.extras=k=v,k=v (a value "@device"
 * is the paired earbud, true/false a boolean, digits an int, else a string),
 * -Dscreen.args=k=v,... (a Bundle under ":settings:show_fragment_args"; HomeActivity gets
 * device=@device when neither is given), -Dscreen.row=KEY (taps that row of the home screen and
 * shows the screen it opens), -Dscreen.device=MAC, -Dscreen.earbud=off (bonded, not
 * connected) or unpaired (near, not bonded: with no screen named, the one that pops up),
 * -Dscreen.tap=ID,... (taps those views in turn, on the dialog shown if any, "back" the Back key;
 * ID#N the N-th view with that id, "wait" a moment, "allow"/"deny" answer the phone's permission
 * dialog; a view in a list's row that takes no tap itself taps the row;
 * a screen that opens, also one the screen shown starts by itself, is shown over the last, which
 * pauses, and when it closes the one below resumes;
 * with -Dscreen.row the home screen is below).
 * It prints the texts on the screen and writes target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the phone takes audio parameters without the trailing ';' that Robolectric insists on; its display is
// the size the screen is drawn at (1080x2340)
@Config(application = PhoneStart.class, shadows = HomeActivityTest.AudioParametersShadow.class,
        qualifiers = "w360dp-h780dp-port-xxhdpi")
public class StartScreen {

    /**
     * Fully qualified name of the default screen, compared with activity names as plain strings;
     * it is used when neither an activity nor an action is given, and when a row's intent names no
     * component.
     */
    static final String HOME = "com.vivo.tws.settings.home.view.HomeActivity";

    static void putAll(Intent intent, Bundle bundle, String spec, BluetoothDevice device) {
        // A null or empty spec adds nothing, so callers can pass an unset property straight
        // through.
        if (spec == null || spec.isEmpty()) {
            return;
        }
        for (String pair : spec.split(",")) {
            // The limit of 2 keeps any later '=' inside the value: "url=a=b" gives key "url" and
            // value "a=b".
            String[] kv = pair.split("=", 2);
            String k = kv[0].trim();
            String v = kv.length > 1 ? kv[1].trim() : "";
            if ("@device".equals(v)) {
                if (bundle != null) bundle.putParcelable(k, device); else intent.putExtra(k, device);
            } else if ("@address".equals(v)) {
                if (bundle != null) bundle.putString(k, device.getAddress()); else intent.putExtra(k, device.getAddress());
            } else if ("true".equals(v) || "false".equals(v)) {
                if (bundle != null) bundle.putBoolean(k, Boolean.parseBoolean(v)); else intent.putExtra(k, Boolean.parseBoolean(v));
            } else if (v.matches("-?\\d{1,9}")) {
                if (bundle != null) bundle.putInt(k, Integer.parseInt(v)); else intent.putExtra(k, Integer.parseInt(v));
            } else {
                if (bundle != null) bundle.putString(k, v); else intent.putExtra(k, v);
            }
        }
    }

    /**
     * Depth-first walk that appends the text of each visible, non-empty TextView on its own
     * indented line, in child order. A view that is not VISIBLE returns before its children are
     * visited, so its whole subtree is left out.
     */
    static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("  ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The n-th view (from 1, in the order drawn) with that id, or with no id (0) the n-th shown
     * view whose text is the name, counting down n[0].
     */
    static View nth(View view, int id, String name, int[] n) {
        // With id 0 (the name is not a resource id) the match is by text instead, and isShown also
        // requires every ancestor to be visible. The countdown lives in an array so all recursive
        // calls share it: each match decrements it, and the match that brings it to zero is
        // returned. For example, n=2 skips the first pre-order match and returns the second.
        boolean named = id != 0 ? view.getId() == id
                : view.isShown() && view instanceof TextView && name.equals(((TextView) view).getText().toString());
        if (named && --n[0] == 0) {
            return view;
        }
        // Children are searched in index order after the view itself, so matches are counted in
        // pre-order. For a view that is not a group, the condition ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = nth(((ViewGroup) view).getChildAt(i), id, name, n);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shows the screen that the app started last, if any, over the one shown, which pauses. */
    @SuppressWarnings("unchecked")
    static boolean showStarted(Application app, Deque<ActivityController<? extends Activity>> screens) throws Exception {
        // Only the next queued start is taken. Callers clear the queue before each tap, so this is
        // a screen started by the latest step.
        Intent opened = shadowOf(app).getNextStartedActivity();
        if (opened == null || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(opened.getAction())) {
            // none, or the phone's permission dialog, which the taps allow and deny answer
            return false;
        }
        // The current top is paused before the push so that only the top screen is ever resumed.
        screens.peek().pause();
        // Resolves the intent through the manifest to a concrete class. setClassName then makes
        // the intent explicit for the new controller.
        String name = app.getPackageManager().resolveActivity(opened, 0).activityInfo.name;
        screens.push(open((Class<? extends Activity>) Class.forName(name), opened.setClassName(app, name)));
        // Lets the new screen's startup work finish before the caller inspects it.
        PhoneStart.settle();
        return true;
    }

    /** The intent with the Bundle of the settings sub-page, filled from k=v,... */
    static Intent homeIntent(BluetoothDevice device, String args) {
        // The args go into their own Bundle, and the whole Bundle is attached under the sub-page
        // key. With "device=@device" that Bundle holds the device as a Parcelable.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        putAll(intent, bundle, args, device);
        return intent.putExtra(":settings:show_fragment_args", bundle);
    }

    /** Starts the activity as Android does: a screen that finishes in onCreate is not resumed. */
    static ActivityController<? extends Activity> open(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // An activity that called finish() in onCreate skips start, resume and visible, as on a
        // device. Its controller is still returned so it can be pushed and reported as finishing.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    /**
     * Resolves the target screen, opens it (over the home screen when a row was tapped), replays
     * the taps and then renders whatever screen ends up on top.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The paired earbud, substituted wherever a spec says "@device" or "@address".
        BluetoothDevice device = PhoneStart.device();
        // the user opens the screen a little after the phone has started
        PhoneStart.settle();
        String row = System.getProperty("screen.row");
        String action = System.getProperty("screen.action");
        // screen.activity defaults to HOME only when no action is given. With an action it stays
        // null until the manifest lookup below fills it.
        String activity = System.getProperty("screen.activity", action == null ? HOME : null);
        Intent intent = new Intent();
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        if (row != null) {
            // the user taps the row on the home screen; the screen it opens is shown over it
            screens.push(open(HomeActivity.class, homeIntent(device, System.getProperty("screen.args", "device=@device"))));
            Activity home = screens.peek().get();
            PhoneStart.settle();
            // A preference that has been removed from its screen has no parent, so both cases
            // count as a row the home screen does not show.
            Preference preference = HomeActivityTest.fragment(home).findPreference(row);
            if (preference == null || preference.getParent() == null) {
                throw new AssertionError("the home screen shows no row " + row);
            }
            preference.performClick();
            PhoneStart.settle();
            // Whatever the row's click started, taken after the settle so that asynchronously
            // started screens are caught too.
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && ShadowToast.getTextOfLatestToast() != null) {
                // the row answered with a toast on the home screen
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                // The home intent is rebuilt, so the screen opened over the first home screen is
                // the home screen again.
                intent = homeIntent(device, System.getProperty("screen.args", "device=@device"));
            } else if (intent == null) {
                throw new AssertionError("the row " + row + " opened no screen");
            }
            // An implicit intent keeps its action for the manifest lookup below, with HOME only as
            // a placeholder. An explicit one names its class directly and clears the action.
            action = intent.getComponent() == null ? intent.getAction() : null;
            activity = intent.getComponent() == null ? HOME : intent.getComponent().getClassName();
        } else if ("unpaired".equals(System.getProperty("screen.earbud")) && System.getProperty("screen.activity") == null
                && action == null) {
            // the earbud near and not bonded: the screen is the one that pops up by itself
            Intent[] popped = new Intent[1];
            // The lambda assigns into a one-element array because it may only capture effectively
            // final locals; this keeps the intent that ended the wait.
            if (!PhoneStart.await(() -> (popped[0] = shadowOf(app).getNextStartedActivity()) != null)) {
                throw new AssertionError("no screen popped up");
            }
            intent = popped[0];
            activity = intent.getComponent().getClassName();
        }
        if (action != null) {
            // Restricting the intent to the app's own package means only this manifest can answer
            // the action.
            intent.setAction(action).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new AssertionError("no activity in the manifest takes " + action);
            }
            activity = info.activityInfo.name;
        }
        // Makes the intent explicit. An intent that came from a row or a pop-up keeps the extras
        // it already carried.
        intent.setClassName(app.getPackageName(), activity);
        String extras = System.getProperty("screen.extras");
        String args = System.getProperty("screen.args");
        // HOME opened with neither extras nor args gets the device as its sub-page args, the same
        // default the row path uses.
        if (HOME.equals(activity) && extras == null && args == null) {
            args = "device=@device";
        }
        // After a row tap, the intent already carries what the row put on it, so the command-line
        // extras and args are not added.
        if (row == null) {
            putAll(intent, null, extras, device);
            if (args != null) {
                // putExtras copies the sub-page Bundle key from the built home intent onto this
                // one.
                intent.putExtras(homeIntent(device, args));
            }
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activity);
        // Only after a row tap is there a screen below, the home screen, and it pauses here.
        if (!screens.isEmpty()) {
            screens.peek().pause();
        }
        screens.push(open(cls, intent));
        // the screen's requests are answered by the service and the earbud; one it starts is shown over it
        PhoneStart.settle();
        // Shows at most one screen that the new screen started during its own startup.
        showStarted(app, screens);
        String taps = System.getProperty("screen.tap");
        for (String id : taps == null ? new String[0] : taps.split(",")) {
            // the user presses and releases the view (on the dialog shown, if any); a screen that
            // opens then is shown over it, and when the top screen closes the one below is shown again
            shadowOf(app).clearNextStartedActivities();
            // The toast count before the tap lets only toasts caused by this tap be printed.
            int toasts = ShadowToast.shownToastCount();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // "switch#3" gives the name "switch" and n=3; without '#', n is 1.
            String[] idN = id.trim().split("#");
            // getIdentifier returns 0 for a name that is not an id, which makes nth match visible
            // text instead, so a tap can also name a label.
            int viewId = app.getResources().getIdentifier(idN[0], "id", app.getPackageName());
            int n = idN.length > 1 ? Integer.parseInt(idN[1]) : 1;
            // A showing dialog is searched first, and the top screen's window is the fallback. The
            // lookup also runs for the keywords "back", "allow", "deny" and "wait", but only the
            // plain-view branch uses its result.
            View view = dialog != null && dialog.isShowing() ? nth(dialog.getWindow().getDecorView(), viewId, idN[0], new int[]{n}) : null;
            view = view == null ? nth(screens.peek().get().getWindow().getDecorView(), viewId, idN[0], new int[]{n}) : view;
            if ("back".equals(id.trim())) {
                // the phone's Back key
                screens.peek().get().onBackPressed();
            } else if ("allow".equals(id.trim()) || "deny".equals(id.trim())) {
                // the user answers the phone's permission dialog over the screen
                Activity asking = screens.peek().get();
                // PERMISSION_GRANTED is 0, so the fresh results array already means "all granted".
                // Only "deny" overwrites it.
                ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                if ("allow".equals(id.trim())) {
                    // Granting in the shadow makes later permission checks by the app agree with
                    // the answer.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } else if ("wait".equals(id.trim())) {
                // the user waits a moment (the settle below) before the next tap
            } else if (view == null || !view.isShown()) {
                // A view that is missing or hidden fails the run, naming the tap as given.
                throw new AssertionError("the screen shows no " + id);
            } else {
                // The pressed state is held across the click, as during a real press and release.
                view.setPressed(true);
                View item = view;
                // Climbs to the ancestor directly under an AdapterView, which is the list row, or
                // to the topmost view when there is no list.
                while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
                    item = (View) item.getParent();
                }
                // performClick returns false when no click listener took the tap. In that case the
                // row's item click runs with the row's position and item id, but only if the view
                // really sits in a list row.
                if (!view.performClick() && item.getParent() instanceof AdapterView) {
                    // a view in a list's row that takes no tap itself: the row takes it
                    AdapterView<?> list = (AdapterView<?>) item.getParent();
                    int position = list.getPositionForView(item);
                    list.performItemClick(item, position, list.getItemIdAtPosition(position));
                }
                view.setPressed(false);
            }
            // Lets everything the tap triggered run before toasts, started screens and finishing
            // are checked.
            PhoneStart.settle();
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            // When the tap started nothing and the top screen is finishing, that screen is popped,
            // taken down and the one below resumed. The bottom screen is never popped, so the
            // final render can report it as finishing.
            if (!showStarted(app, screens) && screens.peek().get().isFinishing() && screens.size() > 1) {
                screens.pop().pause().stop().destroy();
                screens.peek().resume();
            }
        }
        Activity shown = screens.peek().get();
        // cls is taken from the screen on top, so the printed name and the PNG name match what is
        // shown, not what was opened first.
        cls = shown.getClass();

        View root = shown.getWindow().getDecorView();
        // 360dp by 780dp at xxhdpi's factor of 3, matching the qualifiers in @Config.
        int width = 1080;
        int height = 2340;
        // EXACTLY specs force the full screen size, whatever size the root view would ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // a frame before the one shown: a view may take its text while it draws (the upgrade screen's button)
        root.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + cls.getName() + (shown.isFinishing() ? " (finishing)" : "") + ", texts:");
        System.out.print(texts);
        // A fresh bitmap starts transparent, so it is filled white first and the saved picture has
        // an opaque background.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // screen.out overrides the folder. mkdirs also creates missing parent folders.
        File dir = new File(System.getProperty("screen.out", "target/screens"));
        dir.mkdirs();
        // Named by the activity's simple class name, so a later run of the same screen overwrites
        // it.
        File png = new File(dir, cls.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }
}
