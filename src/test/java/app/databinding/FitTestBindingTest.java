/*
 * Inflates the generated layouts into a live activity and attaches a binding and an EarphoneInfo.
 * The test changes connection and fit state on the model and idles the main looper so the pending
 * bindings run. It then reads visibility and text from child views found by their positions.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fittest.FitTestRepository;
import app.fittest2.FitTestUtils;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;
import model.EarphoneInfo;

/**
 * The testing page follows the earbuds' connection through its binding: both earbuds show both
 * sides, one earbud alone shows the single view with its side; so does the result page, with that
 * earbud's own result.
 */
@RunWith(RobolectricTestRunner.class)
public class FitTestBindingTest {

    @Test
    public void testingPageFollowsTheConnectedEarbuds() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(context).inflate(LayoutRes.testing_layout, null);
        // bindings run once the root is on screen
        context.setContentView(root);
        TestingLayoutBinding binding = new TestingLayoutBinding(null, root);
        EarphoneInfo info = new EarphoneInfo(new FitTestRepository(context));
        binding.setViewModel(info);
        // Both sides are connected before the looper is idled, so the first binding pass already
        // sees two earbuds.
        info.setLeftConnected(true);
        info.setRightConnected(true);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup earbuds = root.findViewById(ViewIds.testing_earphone);
        // The views are found by index: child 0 is the single-earbud view, child 1 is the left
        // view of the pair, and child 5 holds the side label as its first child.
        View single = earbuds.getChildAt(0);
        View leftOfBoth = earbuds.getChildAt(1);
        TextView side = (TextView) ((ViewGroup) earbuds.getChildAt(5)).getChildAt(0);
        assertEquals(View.VISIBLE, leftOfBoth.getVisibility());
        assertEquals(View.GONE, single.getVisibility());

        // Disconnecting the right earbud leaves only the left one, so the single view must appear
        // and carry "L".
        info.setRightConnected(false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, leftOfBoth.getVisibility());
        assertEquals(View.VISIBLE, single.getVisibility());
        assertEquals("L", side.getText().toString());
    }

    @Test
    public void resultOfTheOneConnectedEarbudNamesItsSideAndFit() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(context).inflate(LayoutRes.test_result_layout, null);
        context.setContentView(root);
        FitTestResultBinding binding = new FitTestResultBinding(null, root);
        EarphoneInfo info = new EarphoneInfo(new FitTestRepository(context));
        binding.setInfo(info);
        // Only the right earbud is connected, with a fit result of true.
        info.setRightConnected(true);
        info.setRightFitResult(true);
        shadowOf(Looper.getMainLooper()).idle();

        // The single earbud's text group sits two levels below singleEarphone. Its first child
        // names the side, and its second holds the fit text.
        ViewGroup single = (ViewGroup) ((ViewGroup) binding.singleEarphone.getChildAt(0)).getChildAt(0);
        assertEquals("R", ((TextView) single.getChildAt(0)).getText().toString());
        // The expected fit text comes from FitTestUtils, so the test does not depend on the
        // string's wording.
        assertEquals(FitTestUtils.getTipText(context, true), ((TextView) single.getChildAt(1)).getText().toString());
    }
}
