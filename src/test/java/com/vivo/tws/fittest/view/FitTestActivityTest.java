/*
 * Opens the fit test the way the home screen does: a preference keyed earphone_fit_test goes to
 * FitTestHelper, and the intent it started is resolved and built. The layout is reached through
 * data binding on the content view's first child. Its toolbar, status and introduce bindings are
 * walked in that order by pressing their buttons. Ear state is set on PhoneStart's earbud and read
 * back through the service by earState, which FitTestFirstStatusTest also uses. assertCentred and
 * tip read the laid-out views.
 */
package com.vivo.tws.fittest.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.preference.Preference;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.PhoneStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.databinding.EarphoneFragmentBinding;
import app.databinding.FitTestBaseBinding;
import app.earbuds.helper.FitTestHelper;
import app.fittest2.FitTestUtils;
import app.resources2.StringRes;
import app.resources2.ViewIds;
import standin.Earbud;

/**
 * From the phone's start: the home screen's "earphone fit test" row opens the fit test; from the
 * introduction through the wear check the test runs on the earbud (not while one earbud is out of
 * the ear), and the result page tells how the pair fits and how each ear fits, each ear named in
 * the middle of its half.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class FitTestActivityTest {

    /**
     * Native graphics and a fixed 360 by 780 dp xxhdpi screen give the views real sizes, which the
     * width, centring and top checks below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h780dp-port-xxhdpi")
    public void fitTestRowRunsTheTestOnTheEarbudAndShowsEachEarsResult() {
        // The fit result is set before start-up. Its first value is the one whose description the
        // result page must show, through getResultDesc with 1.
        PhoneStart.earbud().setFitResult(1, 0);
        PhoneStart.settle();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Preference row = new Preference(home);
        row.setKey("earphone_fit_test");
        new FitTestHelper(home).onPreferenceClick(row, PhoneStart.device());
        Intent sent = shadowOf(home).getNextStartedActivity();
        // Resolving through the package manager checks that the manifest routes the sent intent to
        // FitTestActivity, not only that some intent was sent.
        assertEquals(FitTestActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sent, 0).activityInfo.name);

        FitTestActivity screen = Robolectric.buildActivity(FitTestActivity.class, sent).setup().get();
        PhoneStart.settle();
        assertFalse(screen.isFinishing());
        View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // bind returns the binding for the screen's own root view, so each page is reached through
        // a binding field.
        FitTestBaseBinding binding = DataBindingUtil.bind(content);
        binding.toolbarBinding.button.performClick();
        PhoneStart.settle();
        // Pressing the introduction's button hides that page and shows the wear check.
        assertEquals(View.GONE, binding.toolbarBinding.getRoot().getVisibility());
        assertTrue(binding.statusBinding.getRoot().isShown());

        PhoneStart.earbud().setEarState(Earbud.IN_EAR, Earbud.OUT);
        // earState holds the left ear in the low position and the right shifted left by one, and
        // IN_EAR alone is the value expected for left worn, right out. Awaiting it makes sure the
        // press below meets that state.
        assertTrue(PhoneStart.await(() -> earState() == Earbud.IN_EAR));
        PhoneStart.settle();
        assertCentred(binding.statusBinding.button);
        binding.statusBinding.button.performClick();
        // With one earbud out, the wear check does not go on; it shows the both-earbuds toast
        // instead.
        assertEquals(screen.getString(StringRes.vivo_wear_earphone_both), ShadowToast.getTextOfLatestToast());
        PhoneStart.earbud().setEarState(Earbud.IN_EAR, Earbud.IN_EAR);
        // Both worn gives IN_EAR | IN_EAR << 1, the state the second press needs to reach the
        // result page.
        assertTrue(PhoneStart.await(() -> earState() == (Earbud.IN_EAR | Earbud.IN_EAR << 1)));
        PhoneStart.settle();
        binding.statusBinding.button.performClick();
        EarphoneFragmentBinding result = binding.introduceBinding;
        assertTrue(PhoneStart.await(() -> result.hintText.isShown()));
        // The result page's hint must be the description for fit result 1.
        assertEquals(FitTestUtils.getResultDesc(screen, 1), result.hintText.getText().toString());
        // the left earbud does not fit, the right one does
        assertEquals(FitTestUtils.getTipText(screen, false), tip(result.leftEarphone));
        // getTipText takes whether that ear fits: false for the left and true for the right,
        // matching the result set at the start.
        assertEquals(FitTestUtils.getTipText(screen, true), tip(result.rightEarphone));
        // each ear's result has its half of the row, and "Test again" sits in the middle
        View left = (View) result.leftEarphone.getParent();
        View right = (View) result.rightEarphone.getParent();
        // Equal widths, and the right half ending at its parent's right edge, mean the two halves
        // split the row.
        assertEquals(left.getWidth(), right.getWidth());
        assertEquals(((View) right.getParent()).getWidth(), right.getRight());
        assertCentred(result.button);
        // each ear's view names its ear, in the middle of its half (the left one, its tip on two
        // lines, fills it), and the two stand at the same height
        TextView leftName = result.leftEarphone.findViewById(ViewIds.left_earphone_name);
        TextView rightName = result.rightEarphone.findViewById(ViewIds.right_earphone_name);
        assertEquals(screen.getString(StringRes.vivo_left_ear), leftName.getText().toString());
        assertEquals(screen.getString(StringRes.vivo_right_ear), rightName.getText().toString());
        // Only the right ear view is checked for centring, because the left one's tip wraps to two
        // lines and fills its half.
        assertCentred(result.rightEarphone);
        assertEquals(left.getTop(), right.getTop());
    }

    /** The view is in the middle of its parent (to a pixel), with room at its sides. */
    private static void assertCentred(View view) {
        // A view flush to the left edge of a full-width parent would also pass the margin check
        // below, so a positive left is required too.
        assertTrue(view.getLeft() > 0);
        // The left margin must equal the parent's width minus right, within a delta of 1. For
        // example, a view from 480 to 600 in a 1080 parent has margins of 480 and 480.
        assertEquals(view.getLeft(), ((View) view.getParent()).getWidth() - view.getRight(), 1);
    }

    /** Where the earbuds are, as the service holds it. */
    static int earState() {
        // Read through the service's status manager, so it reflects what the app has received
        // rather than the value set on the earbud.
        return VivoAdapterService.getInstance().getStatusManager().getEarbudStatus().getEarState();
    }

    /** The tip under an ear's picture on the result page. */
    private static String tip(ViewGroup ear) {
        // The tip is the second child of the ear view's first child, so this relies on that layout
        // order.
        return ((TextView) ((ViewGroup) ear.getChildAt(0)).getChildAt(1)).getText().toString();
    }
}
