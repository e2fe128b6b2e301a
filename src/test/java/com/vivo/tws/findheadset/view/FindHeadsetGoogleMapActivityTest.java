/*
 * Builds the Google-map find screen directly, with a DEVICE extra holding the earbud from
 * PhoneStart. It then follows the consent intent that screen starts into a
 * PrivacyTermsDialogActivity built in the same test. The terms activity and the map screen exist
 * side by side: the checkbox and Agree colour are checked on the terms, then the play button on
 * the map screen, whose effect is read from PhoneStart's earbud.
 */
package com.vivo.tws.findheadset.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.vivo.tws.PhoneStart;
import com.vivo.tws.privacy.view.PrivacyTermsDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.NormalDialog;
import app.resources2.ColorRes;
import app.resources2.ViewIds;

/**
 * From the phone's start: the find-headset screen on Google's map opens for the earbud with its
 * map, asks for the location consent before anything is located when none was given for the
 * earbud (its own location terms, Agree shown disabled until the box is ticked), and its play
 * button plays the find sound on the earbud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class FindHeadsetGoogleMapActivityTest {

    @Test
    public void opensWithTheMapAsksForConsentAndPlaysTheSound() {
        // settle first, so the device passed in the extra is ready when the screen opens.
        PhoneStart.settle();
        FindHeadsetGoogleMapActivity screen = Robolectric.buildActivity(FindHeadsetGoogleMapActivity.class,
                new Intent().putExtra("DEVICE", PhoneStart.device())).setup().get();

        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(ViewIds.map) instanceof MapView);
        // The consent request is the next activity the screen started during setup, before
        // anything was located.
        Intent consent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrivacyTermsDialogActivity.class.getName(), consent.getComponent().getClassName());
        // ISLOCATION set to true marks the location consent. DEVICE here carries the earbud's
        // address string, not the device object the screen was given.
        assertTrue(consent.getBooleanExtra("ISLOCATION", false));
        assertEquals(PhoneStart.EARBUD_ADDRESS, consent.getStringExtra("DEVICE"));
        // its terms are the find screens' location terms, and Agree looks disabled until the box is ticked
        PrivacyTermsDialogActivity terms = Robolectric.buildActivity(PrivacyTermsDialogActivity.class, consent).setup().get();
        TextView text = terms.findViewById(ViewIds.tv_detail_privacy);
        // The terms text is filled in after setup, so it is awaited until it contains the
        // map-service sentence.
        assertTrue(PhoneStart.await(() -> text.getText().toString().contains("to the map service")));
        TextView agree = terms.findViewById(ViewIds.tv_postive);
        // Agree starts in the cancel colour and takes the positive colour as soon as the box is
        // ticked, with no other action between.
        assertEquals(terms.getColor(ColorRes.tws_privacy_cancel), agree.getCurrentTextColor());
        ((CheckBox) terms.findViewById(ViewIds.cb_privacy)).setChecked(true);
        assertEquals(terms.getColor(ColorRes.tws_privacy_positive), agree.getCurrentTextColor());

        // Settle again, so anything the consent screen left running is done before the map
        // screen's button is pressed.
        PhoneStart.settle();
        screen.findViewById(ViewIds.play_sound).performClick();
        // the earbuds are worn: "continue" on the take-off prompt plays anyway
        assertTrue(PhoneStart.await(() -> ShadowDialog.getLatestDialog() instanceof NormalDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((NormalDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // 1 is the earbud's find-sound state while the sound plays.
        assertTrue(PhoneStart.await(() -> PhoneStart.earbud().getFindSound() == 1));
    }
}
