package entries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import app.resources2.ArrayIds;
import request.ResponseCallback;

/**
 * Gesture choices follow the phone's market, and an answer reaches a callback under either name
 * it implements.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryValueArraysTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        ShadowSystemProperties.reset();
    }

    @Test
    public void overseasPhonesGetTheOverseasGestureArrays() {
        assertArrayEquals(context.getResources().getStringArray(ArrayIds.double_click_entries),
                EntryValueArrays.getDoubleClickLabels(context));
        ShadowSystemProperties.override("ro.vivo.product.overseas", "yes");
        assertArrayEquals(context.getResources().getStringArray(ArrayIds.double_click_press_entries_values_right_overseas),
                EntryValueArrays.getDoubleClickRightValuesNew(context));
    }

    @Test
    public void senderAnswerReachesOnResultImplementers() {
        String[] got = new String[1];
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(String result) {
                got[0] = result;
            }
        };
        callback.onResponse("{\"state\":1}");
        assertEquals("{\"state\":1}", got[0]);
    }
}
