package com.vivo.tws.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources2.ViewIds;

/**
 * The home screen's touch row opens the touch screen: a press-and-slide earbud (touch
 * operation 3) gets a press tab and a slide tab, each a page of gesture rows; without an earbud
 * the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchOperationActivityTest {
    @Test
    public void pressAndSlideEarbudGetsTwoTabs() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");
        Intent intent = new Intent("com.vivo.tws.TOUCH_OPERATION")
                .putExtra("device", device)
                .putExtra("touchOperation", 3);

        TouchOperationActivity activity = Robolectric.buildActivity(TouchOperationActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        TabLayout tabs = activity.findViewById(ViewIds.touch_operation_tab);
        assertEquals(2, tabs.getTabCount());
        ViewPager pager = activity.findViewById(ViewIds.touch_operation_main_content);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void withoutEarbudTheScreenCloses() {
        Intent intent = new Intent("com.vivo.tws.TOUCH_OPERATION").putExtra("touchOperation", 3);
        assertTrue(Robolectric.buildActivity(TouchOperationActivity.class, intent).setup().get().isFinishing());
    }
}
