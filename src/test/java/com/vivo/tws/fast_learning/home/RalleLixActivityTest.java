/*
 * Opens the tutorial for PhoneStart's connected earbud, and its three steps follow each other as
 * the earbud model sends gestures. Each step is checked by its title, its "step n of 3" text, and
 * its clip and still. A long wait on step two must bring up the timeout dialog without stopping
 * the next gesture. Under native graphics on a 360 by 780 dp, xxhdpi screen, the end's tip is then
 * checked for its margins and centring.
 */
package com.vivo.tws.fast_learning.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.PhoneStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.resources2.DrawableRes;
import app.resources2.MiscRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

/**
 * From the phone's start: the gesture tutorial, opened for the earbud as the wear check opens it,
 * shows its first step and puts the earbuds in learning mode; the wearer's gestures on the earbuds
 * take it through its three steps to its end, each step showing its gesture's clip and still.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class RalleLixActivityTest {

    /** The step's clip is set in the video area, with its still shown until the clip draws. */
    private static void assertPicture(RalleLixActivity tutorial, int clip, int still) {
        VideoView video = tutorial.findViewById(ViewIds.video_view);
        assertEquals("android.resource://" + tutorial.getPackageName() + "/" + clip, shadowOf(video).getVideoURIString());
        assertEquals(still, shadowOf(video.getBackground()).getCreatedFromResId());
    }

    @Test
    // the phone's display, where the texts take their widths
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h780dp-port-xxhdpi")
    public void theEarbudsGesturesTakeTheTutorialThroughItsThreeSteps() {
        // once the earbuds' link-up reads are in
        assertTrue(PhoneStart.await(() -> VivoAdapterService.getInstance().getStatusManager().getEarbudStatus()
                .getLeftSw() == 10205));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RalleLixActivity.class)
                .putExtra("device", PhoneStart.device());
        // setup runs the activity to resumed. settle then lets its start-up work run before the
        // first step is read.
        RalleLixActivity tutorial = Robolectric.buildActivity(RalleLixActivity.class, intent).setup().get();
        PhoneStart.settle();
        TextView title = tutorial.findViewById(ViewIds.tv_title);
        TextView step = tutorial.findViewById(ViewIds.tv_step);
        assertEquals(tutorial.getString(StringRes.fast_learning_pinch), title.getText().toString());
        // The step text is formatted with 1 of 3. Later steps use 2 of 3 and 3 of 3.
        assertEquals(tutorial.getString(StringRes.fast_learning_step, 1, 3), step.getText().toString());
        assertPicture(tutorial, MiscRes.earphone_touch_press_twsdpd2039_moment, DrawableRes.earphone_touch_press_twsdpd2039_moment);

        // the wearer pinches once the earbuds are in learning mode
        assertTrue(PhoneStart.await(() -> PhoneStart.earbud().gesture(1)));
        assertTrue(PhoneStart.await(() -> tutorial.getString(StringRes.fast_learning_step, 2, 3).equals(step.getText().toString())));
        assertEquals(tutorial.getString(StringRes.fast_learning_pinch_twice), title.getText().toString());
        // The second step shows the same press clip and still as the first.
        assertPicture(tutorial, MiscRes.earphone_touch_press_twsdpd2039_moment, DrawableRes.earphone_touch_press_twsdpd2039_moment);
        // the wearer lingers on the step while its sound loops: the tutorial's 20 s timeout asks on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(tutorial.getSupportFragmentManager().findFragmentByTag("TimeoutDialogFragment") != null);
        assertTrue(PhoneStart.await(() -> PhoneStart.earbud().gesture(2)));                    // pinch twice
        assertTrue(PhoneStart.await(() -> tutorial.getString(StringRes.fast_learning_step, 3, 3).equals(step.getText().toString())));
        assertEquals(tutorial.getString(StringRes.fast_learning_swipe_up), title.getText().toString());
        // Only the third step switches to the slide clip and still.
        assertPicture(tutorial, MiscRes.earphone_touch_slide_twsdpd2039_moment, DrawableRes.earphone_touch_slide_twsdpd2039_moment);
        assertTrue(PhoneStart.await(() -> PhoneStart.earbud().gesture(3)));                    // swipe up
        // The exit button becomes visible once the last gesture is done, which marks the
        // tutorial's end.
        assertTrue(PhoneStart.await(() -> tutorial.findViewById(ViewIds.btn_exit).getVisibility() == View.VISIBLE));
        // the end's tip keeps a margin from the edges, its lines centred as the title is
        PhoneStart.settle();
        TextView tips = tutorial.findViewById(ViewIds.tv_tips);
        // Both edges must lie strictly inside the parent, so the text may touch neither side.
        assertTrue(tips.getLeft() > 0 && tips.getRight() < ((View) tips.getParent()).getWidth());
        // Masking keeps only the horizontal gravity bits, so any vertical gravity on the text does
        // not affect the check.
        assertEquals(Gravity.CENTER_HORIZONTAL, tips.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }
}
