/*
 * Builds NormalDialog in a live activity, sets its texts after showing it, and reads them back
 * through the ids in ViewIds. A click on the positive button has to reach the listener.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.BaseApp;
import app.resources2.ViewIds;

/**
 * The shared message dialog (after BaseApp.init, as the app's start does) finds its views in its layout under the ids the code holds: texts show,
 * and the positive button reaches its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalDialogTest {
    @Test
    public void showsItsTextsAndHandsThePositiveClickOn() {
        // BaseApp.init must run before the dialog is built.
        BaseApp.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NormalDialog dialog = new NormalDialog(activity);
        // A one-element array lets the lambda record the click, because a lambda cannot assign a
        // local variable.
        boolean[] positive = {false};
        dialog.setPositiveListener(() -> positive[0] = true);
        dialog.show();
        // The texts are set after show(), so the test also checks that setting them on a showing
        // dialog updates the views.
        dialog.setTitle("Stop the test?");
        dialog.setMessage("The earbud was taken out.");

        assertEquals("Stop the test?", ((TextView) dialog.findViewById(ViewIds.title_textView)).getText().toString());
        assertEquals("The earbud was taken out.", ((TextView) dialog.findViewById(ViewIds.desc_textView)).getText().toString());
        // performClick on the button returned by getPositiveButton must call the listener that was
        // set before show().
        dialog.getPositiveButton().performClick();
        assertTrue(positive[0]);
    }
}
