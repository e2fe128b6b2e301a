package com.vivo.tws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;

import app.core.BaseApp;
import core.AppContext;
import device.DeviceModeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as Android runs it: the Application named in the manifest is created, sets up
 * the main process and binds the adapter service by name.
 */
@RunWith(RobolectricTestRunner.class)
public class TwsApplicationTest {

    @Test
    public void startSetsUpTheMainProcessAndBindsTheAdapterService() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TwsApplication);
        assertSame(app, BaseApp.getAppContext());
        // main-process work: the process name equals the package name
        assertSame(app, AppContext.getContext());
        assertTrue(DeviceModeUtil.isOtaEnabled());

        Intent bound = shadowOf(app).getNextStartedService();
        assertNotNull("the start binds a service", bound);
        assertEquals(new ComponentName(app.getPackageName(), VivoAdapterService.class.getName()), bound.getComponent());
        assertTrue(shadowOf(app).getBoundServiceConnections().size() >= 1);
    }
}
