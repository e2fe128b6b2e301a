package app.resources2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.OtaStrings;
import initHelpers.BindingIds;

/**
 * The numbers the code holds name the resources of the same name in the packaged table, the
 * holders read from aapt's R reach working resources, and a view model's property id is the one
 * its observer checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void pinnedNumericIdsResolveToTheirNames() {
        assertEquals("tv_negative", res.getResourceEntryName(ViewIds.tv_negative));
        assertEquals("recycler_view", res.getResourceEntryName(ViewIds.recycler_view));
        assertEquals("ic_settings", res.getResourceEntryName(DrawableRes.ic_settings));
        assertNotNull(context.getDrawable(DrawableRes.ic_settings));
        assertEquals(res.getStringArray(ArrayIds.slide_left_entries_values).length,
                res.getStringArray(ArrayIds.slide_left_right_entries).length);
        assertTrue(res.getQuantityString(StringIds.tws_human_ear_delete_n_effect, 3, 3).contains("3"));
    }

    @Test
    public void stringsTakeTheArgumentsTheirCallersPass() {
        assertTrue(context.getString(StringRes.vivo_current_version, "1.2.3").contains("1.2.3"));
        String text = context.getString(OtaStrings.vivo_earbud_low_battery_notification_text, 15, 20);
        assertTrue(text, text.contains("15") && text.contains("20"));
        assertTrue(res.getDimensionPixelSize(DimenRes.vivo_dp_24) > 0);
    }

    @Test
    public void upgradeActivityObservesTheIdsTheViewModelNotifies() {
        assertEquals(BindingIds.installProgress, BindingVariables.G);
        assertEquals(BindingIds.mode, BindingVariables.r);
        assertEquals(BindingIds.attr, BindingVariables.F);
        assertEquals(0, BindingVariables._all);
    }
}
