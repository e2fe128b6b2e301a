package com.vivo.tws.fittest.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.databinding.FitTestBaseBinding;
import app.earbuds.helper.FitTestHelper;

/**
 * The home screen's "earphone fit test" row opens the fit test, whose layout binds through the
 * app's binding mappers: the introduction's button leads on to the start page.
 */
@RunWith(RobolectricTestRunner.class)
public class FitTestActivityTest {

    @Test
    public void fitTestRowOpensTheBoundScreen() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Preference row = new Preference(home);
        row.setKey("earphone_fit_test");
        new FitTestHelper(home).onPreferenceClick(row, device);
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(FitTestActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sent, 0).activityInfo.name);

        FitTestActivity screen = Robolectric.buildActivity(FitTestActivity.class, sent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.isFinishing());
        View content = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        FitTestBaseBinding binding = DataBindingUtil.bind(content);
        assertEquals(View.VISIBLE, binding.toolbarBinding.getRoot().getVisibility());

        binding.toolbarBinding.button.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, binding.toolbarBinding.getRoot().getVisibility());
        assertEquals(View.VISIBLE, binding.statusBinding.getRoot().getVisibility());
    }
}
