/*
 * Opens HomeActivity through HomeActivityTest.openHome, with that test's AudioParameters shadow.
 * It clicks the home screen's privacy preference and builds the terms activity from the intent it
 * started. Consent is read straight from the TWS_DEVICE_PRIVACY shared preferences under the
 * earbud's address, so each press of the button can be checked as soon as it is made.
 */
package com.vivo.tws.privacy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.vivo.tws.PhoneStart;
import com.vivo.tws.settings.home.view.HomeActivity;
import com.vivo.tws.settings.home.view.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources2.ViewIds;

/**
 * The home screen's privacy row opens the general terms page for the earbud; its button gives consent
 * and a second press withdraws it, kept per earbud address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class, shadows = HomeActivityTest.AudioParametersShadow.class)
public class PrivacyTermsActivityTest {

    @Test
    public void privacyRowOpensTheTermsWhoseButtonGivesAndWithdrawsConsent() {
        HomeActivity home = HomeActivityTest.openHome();
        HomeActivityTest.fragment(home).findPreference("privacy").performClick();
        // The intent is resolved through the package manager, so the manifest must route it to
        // PrivacyTermsActivity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyTermsActivity.class.getName(),
                home.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // DEVICE holds the earbud's address, which is also the key of the stored consent below.
        String address = intent.getStringExtra("DEVICE");
        assertEquals(PhoneStart.EARBUD_ADDRESS, address);

        PrivacyTermsActivity activity = Robolectric.buildActivity(PrivacyTermsActivity.class, intent).setup().get();
        // the general terms, which tell the user what Find my earphones does with the place
        TextView terms = activity.findViewById(ViewIds.tv_privacy_detail);
        // The terms text arrives after setup, so it is awaited; the second check then needs no
        // wait.
        assertTrue(PhoneStart.await(() -> terms.getText().toString().contains("analytics")));
        assertTrue(terms.getText().toString().contains("With the phone's location permission, Find my earphones keeps"));
        activity.findViewById(ViewIds.tv_privacy_button).performClick();
        // The default is false, so this passes only if true was stored under the address.
        assertTrue(activity.getSharedPreferences("TWS_DEVICE_PRIVACY", Context.MODE_PRIVATE).getBoolean(address, false));

        activity.findViewById(ViewIds.tv_privacy_button).performClick();
        // The default is true here, so this passes only if false was actually written, not if the
        // key were merely absent.
        assertFalse(activity.getSharedPreferences("TWS_DEVICE_PRIVACY", Context.MODE_PRIVATE).getBoolean(address, true));
    }
}
