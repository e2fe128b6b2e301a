/*
 * Checks, against the resource table Robolectric loads for the app, that holder classes of int
 * constants point where their names say. The first test walks FIXED_ID_CLASSES by reflection. For
 * every static int field, it compares the field name with the resource entry name and the row's
 * type with the resource type, then spot-checks a few resources by using them. The second test
 * formats strings with the arguments their callers pass. The third test compares BindingIds with
 * BindingVariables.
 */
package app.resources2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.OtaStrings;
import initHelpers.BindingIds;

/**
 * The numbers the code holds name the resources of the same name and type in the packaged table, the
 * holders read from aapt's R reach working resources, and a view model's property id is the one
 * its observer checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /** Every class holding fixed resource numbers, with the type of resource it names. */
    private static final Object[][] FIXED_ID_CLASSES = {
        {ViewIds.class, "id"}, {app.databinding2.DataBindingIds.class, "id"},
        {DrawableRes.class, "drawable"}, {app.resources.DrawableResources.class, "drawable"},
        {app.binding.DrawableIds.class, "drawable"}, {app.core.DrawableIds.class, "drawable"},
        {app.res.DrawableIds.class, "drawable"}, {com.vivo.vivotitleview.ResourceIds.class, "drawable"},
        {download.notification.DownloadNotificationDrawableIds.class, "drawable"},
        {ArrayIds.class, "array"}, {StringIds.class, "plurals"}, {app.language.LanguageIds.class, "string"},
        {download.notification.DownloadNotificationStringIds.class, "string"},
        {app.res.ids.StyleIds.class, "style"}, {app.res.ids.AttrIds.class, "attr"},
        {com.vivo.upgrade.library.R.xml.class, "xml"},
    };

    @Test
    public void fixedIdsResolveToResourcesOfTheirNameAndType() throws Exception {
        for (Object[] row : FIXED_ID_CLASSES) {
            for (Field field : ((Class<?>) row[0]).getDeclaredFields()) {
                // Only static int fields are checked; instance fields and other types are skipped.
                // A static int that is no resource id makes the lookups below throw
                // Resources.NotFoundException.
                if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Holder fields may be private, so access is opened first; getInt(null) works
                // because the field is static.
                field.setAccessible(true);
                int id = field.getInt(null);
                String where = ((Class<?>) row[0]).getName() + "." + field.getName();
                // Entry names may contain dots, which Java fields cannot, so dots become
                // underscores first: an entry a.b matches a field a_b.
                assertEquals(where, field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                assertEquals(where, row[1], res.getResourceTypeName(id));
            }
        }
        assertNotNull(context.getDrawable(DrawableRes.ic_settings));
        // The two arrays are used together as entries and values, so their lengths must match for
        // the positions to line up.
        assertEquals(res.getStringArray(ArrayIds.slide_left_entries_values).length,
                res.getStringArray(ArrayIds.slide_left_right_entries).length);
        // The first 3 picks the plural form and the second is the format argument, which must
        // appear in the text.
        assertTrue(res.getQuantityString(StringIds.tws_human_ear_delete_n_effect, 3, 3).contains("3"));
        // Under Robolectric's default English configuration, the matched language must come back
        // as en.
        assertEquals("en", app.language.LanguageHelper.getMatchLanguage(context));
    }

    @Test
    public void stringsTakeTheArgumentsTheirCallersPass() {
        // Too few arguments would throw MissingFormatArgumentException, and a wrong kind would
        // throw IllegalFormatConversionException, so each call passes what its callers pass.
        assertTrue(context.getString(StringRes.vivo_current_version, "1.2.3").contains("1.2.3"));
        String text = context.getString(OtaStrings.vivo_earbud_low_battery_notification_text, 15, 20);
        assertTrue(text, text.contains("15") && text.contains("20"));
        // Checking for 9% shows that the percent sign follows the number in this string.
        assertTrue(context.getString(OtaStrings.vivo_earbud_base_low_battery_notification_text, 9).contains("9%"));
        assertTrue(context.getString(OtaStrings.vivo_earbud_base_low_battery_notification_title, "Buds").contains("Buds"));
        // This string is fetched raw and formatted with String.format, as its callers do, so it
        // must hold a slot for the name.
        assertTrue(String.format(context.getString(StringRes.dialog_message_headset_off), "Buds").contains("Buds"));
        // Checked as greater than 0 so a dimension that resolves to zero fails.
        assertTrue(res.getDimensionPixelSize(DimenRes.vivo_dp_24) > 0);
    }

    @Test
    public void upgradeActivityObservesTheIdsTheViewModelNotifies() {
        // Each property id that the view model notifies must equal the id that the activity's
        // observer compares against, or the change would go unseen.
        assertEquals(BindingIds.installProgress, BindingVariables.G);
        assertEquals(BindingIds.mode, BindingVariables.r);
        assertEquals(BindingIds.attr, BindingVariables.F);
        assertEquals(0, BindingVariables._all);
    }
}
