package com.android.vivo.tws.caltavo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vivo.tws.caltavo.view.TwsCaltaVoActivity;
import com.android.vivo.tws.vivotws.R;
import com.android.vivo.tws.vivotws.service.AdapterServices;
import com.android.vivo.tws.vivotws.service.VivoAdapterService;

import earphone.ConfigApplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The fast-pair pop-up: the background service's fast-pair server scans, takes an earbuds'
 * advertisement for a model of its config, starts the pop-up's service, which opens the sheet with
 * the earbuds' state; the sheet's button goes back to the server, which starts looking for the
 * earbuds to pair.
 */
@RunWith(RobolectricTestRunner.class)
public class CaltaVoPopupTest {

    /** The earbuds' advertisement: TWS v1, pairing, both earbuds in the open case. */
    private static final byte[] RECORD = {
            0x02, 0x01, 0x06,
            0x15, (byte) 0xFF, 0x37, 0x08, 0x08, 0x01, 0, 0, 0, 0, 0, 0,
            0x0B, 0x00, 80, 60, 70, 17, 1, 2, 3, 4};

    /** Runs the main thread's tasks until done, for at most about ten seconds of real time. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void advertisementOpensSheetAndItsButtonStartsPairing() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        VivoAdapterService adapterService = AdapterServices.create().get();
        // The service's start copies the bundled frames and reads the bundled config (model 16: TWS
        // earbuds with a case).
        idleUntil(() -> adapterService.getTwsConfigManager().getTwsConfigByModel("16") != null);
        // The pop-up's presenter may subscribe after that load: the bundled config is read again, as
        // on a config update, so that it reaches the presenter before the earbuds are seen.
        ConfigApplier.loadConfig(adapterService.getTwsConfigManager(), app, false);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(app).clearStartedServices();
        ScanResult scan = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(RECORD), -50, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettingsCallbackType.ALL, scan);
        }

        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertNotNull("the pop-up's service was not started", started[0]);
        assertEquals(new ComponentName(app, TwsCaltaVoService.class), started[0].getComponent());
        TwsCaltaVoService service = Robolectric.buildService(TwsCaltaVoService.class, started[0]).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(started[0].getComponent(), service.onBind(started[0]));

        Intent[] sheet = new Intent[1];
        idleUntil(() -> (sheet[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("the sheet was not opened", sheet[0]);
        assertEquals(new ComponentName(app, TwsCaltaVoActivity.class), sheet[0].getComponent());
        TwsCaltaVoActivity activity = Robolectric.buildActivity(TwsCaltaVoActivity.class, sheet[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the sheet closed although there are earbuds to show", activity.isFinishing());
        // The earbuds' frames are loaded for their model and the sheet draws them with its title.
        TextView title = activity.findViewById(R.id.title_text);
        idleUntil(() -> title.getText().length() > 0);
        assertEquals("TWS Neo", title.getText().toString());
        ImageView earbuds = activity.findViewById(R.id.first_battery_view).findViewById(R.id.earbuds_image_view);
        assertTrue("the earbuds are not drawn", earbuds.getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.confirm_button).performClick();
        idleUntil(adapter::isDiscovering);
        assertTrue("the button did not start looking for the earbuds", adapter.isDiscovering());
    }

    private static final class ScanSettingsCallbackType {
        static final int ALL = 1;
    }
}
