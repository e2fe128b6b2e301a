/*
 * Opens the feature catalogue for a named device through its action string. A tap on continue must
 * start the swiper with feature_num equal to the catalogue's row count, and the swiper's pager
 * must have that many pages.
 */
package com.vivo.tws.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources2.ViewIds;

/**
 * The feature catalogue lists the earbud's features; its continue button pages through them in
 * the swiper, one page each.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoTwsFeaturesActivityTest {
    @Test
    public void catalogueOpensSwiperOverItsFeatures() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:AA");
        shadowOf(device).setName("TWS Earbuds");
        // The device goes under the "bt_device" extra, and the intent carries the catalogue's
        // action.
        Intent intent = new Intent("vivo.tws.intent.activity.VivoTwsFeaturesActivity").putExtra("bt_device", device);
        VivoTwsFeaturesActivity catalogue = Robolectric.buildActivity(VivoTwsFeaturesActivity.class, intent).setup().get();
        assertFalse(catalogue.isFinishing());
        int count = ((ListView) catalogue.findViewById(ViewIds.catalog)).getAdapter().getCount();
        assertTrue(count > 0);

        catalogue.findViewById(ViewIds.tws_feature_continue).performClick();
        Intent swiperIntent = shadowOf(catalogue).getNextStartedActivity();
        assertEquals(VivoTwsSwiperActivity.class.getName(), swiperIntent.getComponent().getClassName());
        // The default of 0 means a missing extra fails the test, because count is above zero.
        assertEquals(count, swiperIntent.getIntExtra("feature_num", 0));

        VivoTwsSwiperActivity swiper = Robolectric.buildActivity(VivoTwsSwiperActivity.class, swiperIntent).setup().get();
        ViewPager pager = swiper.findViewById(ViewIds.viewpage);
        // One page for each row of the catalogue.
        assertEquals(count, pager.getAdapter().getCount());
    }
}
