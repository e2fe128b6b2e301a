package com.vivo.tws.appupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.resources2.ViewIds;

/**
 * The companion app upgrade screen opens for the action that the home row and the notifications
 * send, and starts by checking for a new version.
 */
@RunWith(RobolectricTestRunner.class)
public class TwsAppUpgradeActivityTest {

    @Test
    public void opensForItsActionAndShowsTheCheck() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.vivo.tws.APPLICATION_UPGRADEUI").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        assertEquals(TwsAppUpgradeActivity.class.getName(), info.activityInfo.name);

        ActivityController<TwsAppUpgradeActivity> controller =
                Robolectric.buildActivity(TwsAppUpgradeActivity.class, intent).setup();
        TwsAppUpgradeActivity activity = controller.get();
        TextView appName = activity.findViewById(ViewIds.app_name);
        assertNotNull(appName);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.version_info_container).getVisibility());
    }
}
