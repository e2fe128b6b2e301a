/*
 * Loads the string arrays for the double-click choices: labels plus left and right values, each in
 * two sets. Every getter goes through pick, which reads the overseas variant when the system
 * property check reports overseas, and the domestic one otherwise.
 */
package entries;

import android.content.Context;

import app.resources2.ArrayIds;
import app.util.SystemPropertyUtils;

/**
 * The double-click gesture choices (labels and the values sent to each earbud), in the set that
 * fits the phone's market: overseas phones get their own arrays.
 */
public final class EntryValueArrays {
    private EntryValueArrays() {
    }

    /**
     * Labels to show; the matching left and right value arrays come from getDoubleClickLeftValues
     * and getDoubleClickRightValues.
     */
    public static String[] getDoubleClickLabels(Context context) {
        return pick(context, ArrayIds.double_click_entries, ArrayIds.double_click_entries_overseas);
    }

    public static String[] getDoubleClickLeftValues(Context context) {
        return pick(context, ArrayIds.double_click_entries_values_left, ArrayIds.double_click_entries_values_left_overseas);
    }

    public static String[] getDoubleClickRightValues(Context context) {
        return pick(context, ArrayIds.double_click_entries_values_right, ArrayIds.double_click_entries_values_right_overseas);
    }

    /**
     * The getters ending in New read the double_click_press arrays instead of the double_click
     * ones, with the same market rule.
     */
    public static String[] getDoubleClickLabelsNew(Context context) {
        return pick(context, ArrayIds.double_click_press_entries, ArrayIds.double_click_press_entries_overseas);
    }

    public static String[] getDoubleClickLeftValuesNew(Context context) {
        return pick(context, ArrayIds.double_click_press_entries_values_left,
                ArrayIds.double_click_press_entries_values_left_overseas);
    }

    public static String[] getDoubleClickRightValuesNew(Context context) {
        return pick(context, ArrayIds.double_click_press_entries_values_right,
                ArrayIds.double_click_press_entries_values_right_overseas);
    }

    /**
     * The market check runs on every call, so the choice is never cached. getStringArray throws
     * when the chosen id has no array resource.
     */
    private static String[] pick(Context context, int domesticId, int overseasId) {
        return context.getResources().getStringArray(SystemPropertyUtils.isOverseas() ? overseasId : domesticId);
    }
}
