/*
 * Opens the home screen through HomeActivityTest and clicks the view with id 7 to open the rename
 * dialog. A blank name leaves the confirm button disabled. A real name, once confirmed, becomes
 * the device's alias and closes the dialog.
 */
package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.vivo.tws.PhoneStart;
import com.vivo.tws.settings.home.view.HomeActivity;
import com.vivo.tws.settings.home.view.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.resources2.ViewIds;

/**
 * The home screen's edit button renames the earbud through the rename dialog; an empty name cannot
 * be confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class, shadows = HomeActivityTest.AudioParametersShadow.class)
public class RemoteDeviceNameDialogTest {

    @Test
    public void editButtonRenamesTheEarbud() {
        HomeActivity activity = HomeActivityTest.openHome();
        activity.findViewById(7).performClick();
        // Settling lets the click's work finish so the dialog exists before getLatestDialog reads
        // it.
        PhoneStart.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(ViewIds.edittext);
        View ok = dialog.findViewById(ViewIds.button_sure);
        // A single space counts as empty, so a name of only whitespace cannot be confirmed.
        field.setText(" ");
        assertFalse(ok.isEnabled());
        field.setText("My buds");
        ok.performClick();
        PhoneStart.settle();

        // The new name shows up as the alias of the device PhoneStart provides, not only in the
        // dialog's field.
        assertEquals("My buds", PhoneStart.device().getAlias());
        assertFalse(dialog.isShowing());
    }
}
