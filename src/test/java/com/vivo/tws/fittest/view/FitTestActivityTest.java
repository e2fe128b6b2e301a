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
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Scheduler;
import com.vivo.vipc.databus.utils.Schedulers;

import java.util.concurrent.Executor;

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
import standin.Earbud;

/**
 * From the phone's start: the home screen's "earphone fit test" row opens the fit test; from the
 * introduction through the wear check the test runs on the earbud (not while one earbud is out of
 * the ear), and the result page tells how the pair fits and how each ear fits, each ear in its half,
 * also when the earbuds' status answers before the screen has handed its state on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class FitTestActivityTest {

    @Test
    public void fitTestRowRunsTheTestOnTheEarbudAndShowsEachEarsResult() {
        PhoneStart.earbud().setFitResult(1, 0);
        PhoneStart.settle();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Preference row = new Preference(home);
        row.setKey("earphone_fit_test");
        new FitTestHelper(home).onPreferenceClick(row, PhoneStart.device());
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(FitTestActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sent, 0).activityInfo.name);

        FitTestActivity screen = Robolectric.buildActivity(FitTestActivity.class, sent).setup().get();
        PhoneStart.settle();
        assertFalse(screen.isFinishing());
        View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        FitTestBaseBinding binding = DataBindingUtil.bind(content);
        binding.toolbarBinding.button.performClick();
        PhoneStart.settle();
        assertEquals(View.GONE, binding.toolbarBinding.getRoot().getVisibility());
        assertTrue(binding.statusBinding.getRoot().isShown());

        PhoneStart.earbud().setEarState(Earbud.IN_EAR, Earbud.OUT);
        assertTrue(PhoneStart.await(() -> earState() == Earbud.IN_EAR));
        PhoneStart.settle();
        assertCentred(binding.statusBinding.button);
        binding.statusBinding.button.performClick();
        assertEquals(screen.getString(StringRes.vivo_wear_earphone_both), ShadowToast.getTextOfLatestToast());
        PhoneStart.earbud().setEarState(Earbud.IN_EAR, Earbud.IN_EAR);
        assertTrue(PhoneStart.await(() -> earState() == (Earbud.IN_EAR | Earbud.IN_EAR << 1)));
        PhoneStart.settle();
        binding.statusBinding.button.performClick();
        EarphoneFragmentBinding result = binding.introduceBinding;
        assertTrue(PhoneStart.await(() -> result.hintText.isShown()));
        assertEquals(FitTestUtils.getResultDesc(screen, 1), result.hintText.getText().toString());
        // the left earbud does not fit, the right one does
        assertEquals(FitTestUtils.getTipText(screen, false), tip(result.leftEarphone));
        assertEquals(FitTestUtils.getTipText(screen, true), tip(result.rightEarphone));
        // each ear's result has its half of the row, and "Test again" sits in the middle
        View left = (View) result.leftEarphone.getParent();
        View right = (View) result.rightEarphone.getParent();
        assertEquals(left.getWidth(), right.getWidth());
        assertEquals(((View) right.getParent()).getWidth(), right.getRight());
        assertCentred(result.button);
    }

    /**
     * The bus answers the status that the screen asks for on its own thread, so the answer can come
     * before the screen's next line runs; here the bus does its work at once, on the asking thread.
     * The result page still shows both earbuds (it showed the right one alone). A sandbox of its own
     * (graphics mode) gives it a fresh start: the app's GAIA link is process-wide.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statusAnsweredAtOnceStillShowsBothEarbuds() {
        // once the service holds the earbuds' status, the screen opens
        assertTrue(PhoneStart.await(() -> earState() == (Earbud.IN_EAR | Earbud.IN_EAR << 1)));
        BusConfig.init(RuntimeEnvironment.getApplication(), new BusConfig.Builder().scheduler(new Scheduler() {
            public Executor io() {
                return Runnable::run;
            }

            public Executor calculate() {
                return Schedulers.getInstance().calculate();
            }
        }));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FitTestActivity.class).putExtra("device", PhoneStart.device());
        FitTestActivity screen = Robolectric.buildActivity(FitTestActivity.class, open).setup().get();
        // the bus as the app sets it up (VipcProvider)
        BusConfig.init(RuntimeEnvironment.getApplication());
        FitTestBaseBinding binding = DataBindingUtil.bind(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        binding.toolbarBinding.button.performClick();
        PhoneStart.settle();
        binding.statusBinding.button.performClick();
        assertTrue(PhoneStart.await(() -> binding.introduceBinding.hintText.isShown()));
        assertTrue(binding.introduceBinding.leftEarphone.isShown() && binding.introduceBinding.rightEarphone.isShown());
    }

    /** The view is in the middle of its parent, with room at its sides. */
    private static void assertCentred(View view) {
        assertTrue(view.getLeft() > 0);
        assertEquals(view.getLeft(), ((View) view.getParent()).getWidth() - view.getRight());
    }

    /** Where the earbuds are, as the service holds it. */
    private static int earState() {
        return VivoAdapterService.getInstance().getStatusManager().getEarbudStatus().getEarState();
    }

    /** The tip under an ear's picture on the result page. */
    private static String tip(ViewGroup ear) {
        return ((TextView) ((ViewGroup) ear.getChildAt(0)).getChildAt(1)).getText().toString();
    }
}
