/*
 * Swaps the bus's io executor for one that runs each task on the calling thread while the fit test
 * opens. It then restores the app's default bus, so the remaining steps run as in the app. The
 * test waits for start-up to report both earbuds worn, through FitTestActivityTest.earState. It
 * then opens the screen with a device extra and walks the introduction and wear check to the
 * result page, where both ear views must be shown.
 */
package com.vivo.tws.fittest.view;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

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

import app.databinding.FitTestBaseBinding;
import standin.Earbud;

/**
 * From the phone's start, both earbuds worn: the fit test asks the earbuds' status as it opens, and
 * the bus answers on its own thread, so the answer can come before the screen's next line runs.
 * Here the bus answers at once, on the asking thread; the result page still shows both earbuds (it
 * showed the right one alone). A class of its own, as the app's GAIA link is one per process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class FitTestFirstStatusTest {

    @Test
    public void statusAnsweredAtOnceStillShowsBothEarbuds() {
        // No ear state is set here; both earbuds are expected worn from start-up, and the wait
        // makes sure that is the status the screen will ask for.
        assertTrue(PhoneStart.await(() -> FitTestActivityTest.earState() == (Earbud.IN_EAR | Earbud.IN_EAR << 1)));
        // Runnable::run executes each io task inline, so the status reply arrives inside the
        // screen's own request call.
        BusConfig.init(RuntimeEnvironment.getApplication(), new BusConfig.Builder().scheduler(new Scheduler() {
            public Executor io() {
                return Runnable::run;
            }

            // calculate stays the library's usual executor; only io runs inline.
            public Executor calculate() {
                return Schedulers.getInstance().calculate();
            }
        }));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FitTestActivity.class).putExtra("device", PhoneStart.device());
        // setup runs create through resume while the inline bus is in place, which is when the
        // status is asked.
        FitTestActivity screen = Robolectric.buildActivity(FitTestActivity.class, open).setup().get();
        // the bus as the app sets it up (VipcProvider)
        BusConfig.init(RuntimeEnvironment.getApplication());
        FitTestBaseBinding binding = DataBindingUtil.bind(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        binding.toolbarBinding.button.performClick();
        PhoneStart.settle();
        binding.statusBinding.button.performClick();
        // The result page's hint is awaited, and then both ear views must be shown, not only the
        // right one.
        assertTrue(PhoneStart.await(() -> binding.introduceBinding.hintText.isShown()));
        assertTrue(binding.introduceBinding.leftEarphone.isShown() && binding.introduceBinding.rightEarphone.isShown());
    }
}
