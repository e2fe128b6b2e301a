/*
 * Runs the app from the phone start on a tall screen (h2000dp), so the home list lays out far
 * enough for the spatial audio row to get a view holder. It waits for features 7,1 from the
 * link-up, clicks the row's switch through the RecyclerView, and waits until the earbud's setting
 * 0x0239 reads 1. It then turns the phone's spatializer off, broadcasts an A2DP active-device
 * change for the pair, and expects the mode back at 1. A second click must bring the setting to 0.
 */
package audio.spatial;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioFeatures;

import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.PhoneStart;
import com.vivo.tws.settings.home.view.HomeActivity;
import com.vivo.tws.settings.home.view.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources2.ViewIds;

/**
 * From the phone's start, on its phone with a spatializer: the home screen's spatial audio row,
 * switched on, reaches the earbuds; when the pair becomes the phone's audio again the app reads the
 * earbuds' spatial audio back and the phone's spatializer takes it, and the row switched off
 * reaches the earbuds again. The earbuds' features, read at the link-up, are kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class, shadows = HomeActivityTest.AudioParametersShadow.class, qualifiers = "h2000dp")
public class SpatialAudioTest {

    @Test
    public void theHomeRowSwitchesTheEarbudsSpatialAudioWhichIsReadBackWhenThePairPlaysAgain() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneStart.settle();
        // The home screen is opened only after the features read at link-up have landed.
        assertTrue(PhoneStart.await(() -> "7,1".equals(VivoAdapterService.getInstance().getStatusManager()
                .getEarbudStatus().getFeatures())));
        HomeActivity home = HomeActivityTest.openHome();
        SwitchPreference row = HomeActivityTest.fragment(home).findPreference("spatial_audio_3d");
        assertNotNull("the home screen shows no spatial audio row", row);
        RecyclerView rows = HomeActivityTest.fragment(home).getListView();
        // The click goes to the sw view inside the row's bound item, as a tap on the switch would.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        rows.findViewHolderForAdapterPosition(((PreferenceGroupAdapter) rows.getAdapter()).getPreferenceAdapterPosition(row))
                .itemView.findViewById(ViewIds.sw).performClick();
        // Index 0 of setting 0x0239 on the earbud must become 1.
        assertTrue(PhoneStart.await(() -> PhoneStart.earbud().getSetting(0x0239)[0] == 1));

        // the phone's audio went elsewhere for a while, its spatializer off; then the pair plays again
        AudioFeatures phone = new AudioFeatures(app, null, null);
        // The mode is set to 0 first, so a later mode=1 can only come from the app's read-back.
        phone.setAudioFeature("VIVO_SPATIALIZER;mode=0", null);
        // The broadcast names the pair as the active A2DP device again, which starts the
        // read-back.
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, PhoneStart.device()));
        assertTrue(PhoneStart.await(() -> phone.getAudioFeature("VIVO_SPATIALIZER", null).contains("mode=1")));
        // The holder is looked up again, since the list may have rebound the row since the first
        // click.
        rows.findViewHolderForAdapterPosition(((PreferenceGroupAdapter) rows.getAdapter()).getPreferenceAdapterPosition(row))
                .itemView.findViewById(ViewIds.sw).performClick();
        assertTrue(PhoneStart.await(() -> PhoneStart.earbud().getSetting(0x0239)[0] == 0));
    }
}
