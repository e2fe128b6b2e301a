package com.vivo.tws.findheadset.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.baidu.mapapi.map.MapView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources2.StringRes;
import app.resources2.ViewIds;

/**
 * The home screen's "find earphone" row opens the find-headset screen for the earbud, with its
 * map and the play-sound button.
 */
@RunWith(RobolectricTestRunner.class)
public class FindHeadsetActivityTest {

    @Test
    public void findEarphoneRowOpensTheMapScreen() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        // what the home screen's FindEarbudsHelper sends for the "find_earphone" row
        Intent sent = new Intent("com.vivo.tws.find_headset_activity")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("DEVICE", device);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(sent, 0);
        assertEquals(FindHeadsetActivity.class.getName(), target.activityInfo.name);

        FindHeadsetActivity screen = Robolectric.buildActivity(FindHeadsetActivity.class, sent).setup().get();
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(ViewIds.baidu_map) instanceof MapView);
        assertEquals(screen.getString(StringRes.tws_pair_play_sound),
                ((Button) screen.findViewById(ViewIds.play_sound)).getText().toString());
        // what it asks for is declared, so the platform can grant it (else the screen closes)
        List<String> declared = Arrays.asList(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(screen.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String asked : shadowOf(screen).getLastRequestedPermission().requestedPermissions) {
            assertTrue(asked, declared.contains(asked));
        }
    }

    @Test
    public void withoutEarbudTheScreenCloses() {
        Intent intent = new Intent("com.vivo.tws.find_headset_activity");
        // Android goes from a finish() in onCreate straight to onDestroy
        assertTrue(Robolectric.buildActivity(FindHeadsetActivity.class, intent).create().get().isFinishing());
    }
}
