/*
 * Opens TouchOperationActivity from the intent TouchOperationHelper starts. It finds, among the
 * activity's fragments, the TouchOperationFragment that holds the double-click rows. It checks the
 * setting both ways: row changes reach the earbud's setting 0x0202, and a request sent through
 * RequestSender shows in the right row's summary. Labels and values come from EntryValueArrays, so
 * every index here refers to those arrays.
 */
package com.vivo.tws.touch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.vivo.tws.PhoneStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.earbuds.helper.TouchOperationHelper;
import app.resources2.ViewIds;
import earbud.touch.TouchOperationFragment;
import entries.EntryValueArrays;
import request.ResponseCallback;
import vipc.RequestSender;

/**
 * From the phone's start: the home screen's touch row opens the touch screen (a touch tab and a
 * slide tab for the bundled earbud); its double-tap rows show the earbud's choices, each ear's
 * choice reaches that ear on the earbud, and a change on the earbud shows. Without an earbud the
 * screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class TouchOperationActivityTest {
    @Test
    public void touchRowSendsEachEarsChoiceAndShowsTheEarbuds() {
        PhoneStart.settle();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Preference row = new Preference(home);
        row.setKey("touch_operation");
        // the bundled config's touch_operation
        new TouchOperationHelper(home).onPreferenceClick(row, PhoneStart.device(), 1, null);
        // The helper's recorded intent is used unchanged, so the activity gets exactly the extras
        // the helper set.
        TouchOperationActivity activity = Robolectric.buildActivity(TouchOperationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertFalse(activity.isFinishing());
        // Two tabs and two pager pages for this earbud: touch and slide.
        assertEquals(2, ((TabLayout) activity.findViewById(ViewIds.touch_operation_tab)).getTabCount());
        assertEquals(2, ((ViewPager) activity.findViewById(ViewIds.touch_operation_main_content)).getAdapter().getCount());
        PhoneStart.settle();

        TouchOperationFragment touch = null;
        // Both tabs can hold a TouchOperationFragment, so the type alone does not pick one; the
        // fragment with a double_click_left row is the touch tab. If none matches, touch stays
        // null and findPreference below throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TouchOperationFragment
                    && ((TouchOperationFragment) fragment).findPreference("double_click_left") != null) {
                touch = (TouchOperationFragment) fragment;
            }
        }
        ListPreference left = touch.findPreference("double_click_left");
        ListPreference right = touch.findPreference("double_click_right");
        String[] labels = EntryValueArrays.getDoubleClickLabels(activity);
        // the earbud's own values (6 left, 22 right) are choices of their rows
        assertTrue(PhoneStart.await(() -> labels[0].equals(String.valueOf(left.getSummary()))
                && labels[0].equals(String.valueOf(right.getSummary()))));

        // callChangeListener runs the rows' listeners directly, without the choice dialog. The
        // left row gets index 2 of its values and the right row index 3.
        left.callChangeListener(EntryValueArrays.getDoubleClickLeftValues(activity)[2]);
        right.callChangeListener(EntryValueArrays.getDoubleClickRightValues(activity)[3]);
        // Waits until the right byte reads 25. The array check then covers both ears, with left
        // first: 8, then 25.
        assertTrue(PhoneStart.await(() -> PhoneStart.earbud().getSetting(0x0202)[1] == 25));
        assertArrayEquals(new byte[]{8, 25}, PhoneStart.earbud().getSetting(0x0202));

        // another screen changes the right ear on the earbud: its notice shows here
        RequestSender.send(RequestSender.buildSettingsRequest("set_double_click", PhoneStart.EARBUD_ADDRESS, "23"),
                new ResponseCallback() {
                });
        // The right summary must change to labels[1] with nothing done on this screen, so the
        // screen follows the earbud's change notices.
        assertTrue(PhoneStart.await(() -> labels[1].equals(String.valueOf(right.getSummary()))));
    }

    @Test
    public void withoutEarbudTheScreenCloses() {
        // The action and the touchOperation extra are present but no device is, so setup must end
        // with the activity finishing.
        Intent intent = new Intent("com.vivo.tws.TOUCH_OPERATION").putExtra("touchOperation", 3);
        assertTrue(Robolectric.buildActivity(TouchOperationActivity.class, intent).setup().get().isFinishing());
    }
}
