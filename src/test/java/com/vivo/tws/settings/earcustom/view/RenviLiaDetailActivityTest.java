package com.vivo.tws.settings.earcustom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.vivo.tws.bean.RenviLiaBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources2.ViewIds;
import tws.renvilia.RenviLiaConfig;
import tws.renvilia.RenviLiaRepository;

/**
 * The hearing test's result page saves the measured effect under a new name and marks it new,
 * so the effect list selects it; without a device the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class RenviLiaDetailActivityTest {
    private static final String ADDRESS = "00:11:22:33:44:66";

    @Test
    public void testResultIsSavedAsNewEffect() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        RenviLiaBean bean = new RenviLiaBean();
        bean.setName("");
        bean.setSeq(RenviLiaConfig.bandFrequencies);
        bean.setGain(new int[]{-40, -45, -50, -60, -70, -72, -66, -55});
        Intent intent = new Intent()
                .putExtra("key_type", 4)
                .putExtra("key_from_test", true)
                .putExtra("key_bluetooth", device)
                .putExtra("key_bean", bean);

        RenviLiaDetailActivity activity = Robolectric.buildActivity(RenviLiaDetailActivity.class, intent).setup().get();
        activity.findViewById(ViewIds.right_button).performClick();

        assertTrue(activity.isFinishing());
        RenviLiaRepository repository = new RenviLiaRepository(RuntimeEnvironment.getApplication(), ADDRESS);
        assertTrue(repository.hasNewEffect());
        assertEquals(1, repository.getCount());
        assertTrue(repository.getBean(0).getName().length() > 0);
    }

    @Test
    public void withoutDeviceThePageCloses() {
        Intent intent = new Intent().putExtra("key_type", 1);
        assertTrue(Robolectric.buildActivity(RenviLiaDetailActivity.class, intent).setup().get().isFinishing());
    }
}
