/*
 * Checks the app's start under Robolectric with PhoneStart as the application. The first test
 * asserts the application and context singletons, OTA mode, the provider client and the adapter
 * service created by the start. It then polls with PhoneStart.await until the earbud's status
 * carries model 16, the expected address and both batteries, and until the bundled pictures have
 * been copied and flagged in preferences. The second test clears the static GattConstants folders
 * after that flag is set, as a new process would start, and checks that a fresh TwsConfigManager
 * still yields a config.
 */
package com.vivo.tws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.EarbudStatus;

import app.core.BaseApp;
import bluetooth.gatt.GattConstants;
import core.AppContext;
import device.DeviceModeUtil;
import transport.RfcommLink;
import tws.config.TwsConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's start as the phone runs it: the Application named in the manifest sets up the main
 * process and binds the adapter service, which comes up, connects the bonded earbud over GAIA and
 * reads its status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class TwsApplicationTest {

    @Test
    public void startBringsUpTheServiceWhichReadsTheConnectedEarbud() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TwsApplication);
        assertSame(app, BaseApp.getAppContext());
        // main-process work: the process name equals the package name
        assertSame(app, AppContext.getContext());
        assertTrue(DeviceModeUtil.isOtaEnabled());
        // the VIPC bus that the servers register on
        assertNotNull(app.getContentResolver().acquireContentProviderClient("com.vivo.tws.vipc"));
        VivoAdapterService service = VivoAdapterService.getInstance();
        assertNotNull("the start's bind creates the adapter service", service);

        EarbudStatus status = service.getEarbudStatusManager().getEarbudStatus();
        // The connection and the status read finish asynchronously after the bind, so the test
        // polls. Model 16 is the same number the copied picture device_16.png is named by.
        assertTrue(PhoneStart.await(() -> status.getAttr() != null && status.getAttr().getModel() == 16));
        assertTrue(RfcommLink.getInstance().isConnected());
        assertEquals(PhoneStart.EARBUD_ADDRESS, status.getAttr().getMac());
        // Both values being positive shows that a battery level was read for each side.
        assertTrue(status.getLeftBattery() > 0 && status.getRightBattery() > 0);
        // the bundled pictures were copied once: the next start skips the copy
        SharedPreferences copied = app.getSharedPreferences("tws_pair_ui_info", Context.MODE_PRIVATE);
        assertTrue(PhoneStart.await(() -> copied.getBoolean("tws_ui_assets_copied", false)));
        assertTrue(new File(app.getFilesDir(), "setting_connect/device_16.png").isFile());
    }

    @Test
    public void aLaterStartThatSkipsTheCopyStillLoadsTheConfig() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences copied = app.getSharedPreferences("tws_pair_ui_info", Context.MODE_PRIVATE);
        // Waits for the first start's copy to finish, so that init below sees the flag and takes
        // the path that skips the copy.
        assertTrue(PhoneStart.await(() -> copied.getBoolean("tws_ui_assets_copied", false)));
        // a new process starts with the resource folders unset
        GattConstants.resDir = null;
        GattConstants.flashConnectDir = null;
        GattConstants.settingConnectDir = null;
        // A new manager, rather than the application's own, so that init runs against the cleared
        // folders.
        TwsConfigManager manager = new TwsConfigManager(app);
        manager.init();
        // The wait ends once getTwsConfig returns anything other than the text "null".
        assertTrue(PhoneStart.await(() -> !"null".equals(manager.getTwsConfig())));
    }
}
