/*
 * Shows a ChoiceListDialog in a plain activity with three entries. It checks the rows' selected
 * states and what the selection listener receives, collected in a list.
 */
package com.vivo.ui.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.resources2.ViewIds;

/**
 * The choice dialog behind the list preferences: one row per entry, the current value checked,
 * a new choice reported once, and a tap on the current one only closing the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceListDialogTest {

    @Test
    public void newChoiceIsReportedAndCurrentChoiceOnlyCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChoiceListDialog dialog = new ChoiceListDialog(activity);
        List<String> chosen = new ArrayList<>();
        // Every reported id is appended, so the list's size counts how many times a choice was
        // reported.
        dialog.setOnItemSelectListener(chosen::add);

        dialog.show();
        // Items are set after show, so the rows are built on a dialog that is already showing.
        // Auto's empty id "" is what drops its row.
        dialog.setItems(Arrays.asList("Off", "On", "Auto"), Arrays.asList("0", "1", ""), "Off");
        // Selecting by id "0" marks the Off row.
        dialog.setSelectedItem("0");
        LinearLayout list = dialog.findViewById(ViewIds.ll_list);

        assertEquals("an entry without id gets no row", 2, list.getChildCount());
        View off = list.getChildAt(0);
        View on = list.getChildAt(1);
        assertTrue(off.isSelected());
        assertFalse(on.isSelected());

        // A new choice reports its id "1" once, moves the selection and keeps the dialog open.
        on.performClick();
        assertEquals(Arrays.asList("1"), chosen);
        assertTrue(on.isSelected());
        assertFalse(off.isSelected());
        assertTrue(dialog.isShowing());

        // Tapping the current choice again reports nothing and dismisses the dialog.
        on.performClick();
        assertEquals(1, chosen.size());
        assertFalse(dialog.isShowing());
    }
}
