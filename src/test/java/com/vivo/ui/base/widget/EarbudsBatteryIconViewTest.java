/*
 * Builds an EarbudsBatteryIconView in a plain activity and checks the text that
 * setBatteryImageLevel writes into tv_num.
 */
package com.vivo.ui.base.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources2.ViewIds;

/**
 * A battery of the device header on a phone without the OS2 layout: the level it is given is
 * shown in percent.
 */
@RunWith(RobolectricTestRunner.class)
public class EarbudsBatteryIconViewTest {

    @Test
    public void levelIsShownInPercent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EarbudsBatteryIconView battery = new EarbudsBatteryIconView(activity);
        battery.setBatteryImageLevel(42);
        // A level of 42 becomes exactly "42%": the number with a percent sign and nothing else.
        assertEquals("42%", ((TextView) battery.findViewById(ViewIds.tv_num)).getText().toString());
    }
}
