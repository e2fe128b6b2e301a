package com.vivo.tws.privacy.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources2.ViewIds;

/**
 * The home screen's privacy row opens the terms page for the earbud; its button gives consent
 * and a second press withdraws it, kept per earbud address.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTermsActivityTest {
    private static final String ADDRESS = "00:11:22:33:44:99";

    @Test
    public void buttonGivesAndWithdrawsConsent() {
        Intent intent = new Intent("com.vivo.tws.tws_earphone_privacy_terms").putExtra("DEVICE", ADDRESS);
        PrivacyTermsActivity activity = Robolectric.buildActivity(PrivacyTermsActivity.class, intent).setup().get();

        activity.findViewById(ViewIds.tv_privacy_button).performClick();
        assertTrue(activity.getSharedPreferences("TWS_DEVICE_PRIVACY", Context.MODE_PRIVATE).getBoolean(ADDRESS, false));

        activity.findViewById(ViewIds.tv_privacy_button).performClick();
        assertFalse(activity.getSharedPreferences("TWS_DEVICE_PRIVACY", Context.MODE_PRIVATE).getBoolean(ADDRESS, true));
    }
}
