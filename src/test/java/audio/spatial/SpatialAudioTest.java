package audio.spatial;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioFeatures;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.PhoneStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import request.ResponseCallback;
import vipc.RequestSender;

/**
 * From the phone's start, on a phone with a spatializer: spatial audio switched on reaches the
 * earbuds; when the pair becomes the phone's audio again the app reads the earbuds' spatial audio
 * back and the phone's spatializer takes it. The earbuds' features, read at the link-up, are kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class SpatialAudioTest {

    @Test
    public void theEarbudsSpatialAudioIsReadBackWhenThePairPlaysAgain() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneStart.settle();
        assertTrue(PhoneStart.await(() -> "7,1".equals(VivoAdapterService.getInstance().getStatusManager()
                .getEarbudStatus().getFeatures())));
        AudioFeatures phone = new AudioFeatures(app, null, null);
        phone.setAudioFeature("VIVO_SPATIALIZER;type=1", null);
        RequestSender.send(RequestSender.buildSettingsRequest("set_spatial_audio", PhoneStart.EARBUD_ADDRESS, "1"),
                new ResponseCallback() {
                });
        assertTrue(PhoneStart.await(() -> PhoneStart.earbud().getSetting(0x0239)[0] == 1));

        // the phone's audio went elsewhere for a while, its spatializer off; then the pair plays again
        phone.setAudioFeature("VIVO_SPATIALIZER;mode=0", null);
        app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, PhoneStart.device()));
        assertTrue(PhoneStart.await(() -> phone.getAudioFeature("VIVO_SPATIALIZER", null).contains("mode=1")));
    }
}
