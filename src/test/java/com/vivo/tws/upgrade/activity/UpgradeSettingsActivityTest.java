package com.vivo.tws.upgrade.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.vivo.tws.PhoneStart;
import com.vivo.ui.base.widget.CustomSettingPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.util3.PrefsUtils;
import request.ResponseCallback;
import vipc.RequestSender;

/**
 * The smart-upgrade switch of the upgrade settings screen shows the service's setting for the
 * connected earbud, also when it is changed elsewhere (the upgrade screen skips the smart upgrade).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class UpgradeSettingsActivityTest {

    @Test
    public void switchFollowsTheSettingChangedElsewhere() {
        PhoneStart.settle();
        Intent intent = new Intent("com.vivo.tws.UPGRADE_SETTINGS")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("bt_device", PhoneStart.device());
        UpgradeSettingsActivity activity = Robolectric.buildActivity(UpgradeSettingsActivity.class, intent).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        CustomSettingPreference smart = (CustomSettingPreference) screen.getChildAt(1);
        assertTrue(PhoneStart.await(() -> smart.getSwitchView().isChecked()));    // on for this model

        switchSmartUpgrade(false);
        assertTrue(PhoneStart.await(() -> !smart.getSwitchView().isChecked()));
        switchSmartUpgrade(true);
        assertTrue(PhoneStart.await(() -> smart.getSwitchView().isChecked()));
    }

    @Test
    public void switchStopsFollowingTheSettingOnceTheScreenIsClosed() {
        Context app = RuntimeEnvironment.getApplication();
        PhoneStart.settle();
        PrefsUtils.putIntMultiProcess(app, PhoneStart.EARBUD_ADDRESS, 1, "smart_upgrade");
        Intent intent = new Intent("com.vivo.tws.UPGRADE_SETTINGS")
                .setPackage(app.getPackageName())
                .putExtra("bt_device", PhoneStart.device());
        ActivityController<UpgradeSettingsActivity> controller =
                Robolectric.buildActivity(UpgradeSettingsActivity.class, intent).setup();
        ViewGroup screen = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        CustomSettingPreference smart = (CustomSettingPreference) screen.getChildAt(1);
        assertTrue(PhoneStart.await(() -> smart.getSwitchView().isChecked()));

        // the user leaves the screen, then the setting is changed elsewhere
        controller.pause().stop().destroy();
        PrefsUtils.putIntMultiProcess(app, PhoneStart.EARBUD_ADDRESS, 0, "smart_upgrade");
        PhoneStart.settle();
        // the closed screen's bindings take no change from it
        DataBindingUtil.bind(screen).executePendingBindings();
        assertTrue(smart.getSwitchView().isChecked());
    }

    private static void switchSmartUpgrade(boolean on) {
        RequestSender.send(RequestSender.buildOtaRequest("switch_smart_ota", PhoneStart.EARBUD_ADDRESS,
                Boolean.toString(on)), new ResponseCallback() {
            @Override
            public void onResponse(String response) {
            }
        });
    }
}
