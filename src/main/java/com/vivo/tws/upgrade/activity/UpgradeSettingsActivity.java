/*
 * Shows the "more" settings screen for one Bluetooth device passed in the intent extra
 * "bt_device". onCreate inflates the data-bound layout, sets up the title bar, and binds a
 * ZentaBexViewModel built on a SmartUpgradeListener. Without the extra, the activity finishes
 * straight away. The listener is unregistered in onDestroy.
 */
package com.vivo.tws.upgrade.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.vivo.vivotitleview.BbkTitleView;

import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.databinding.PreferenceBaseBinding;

import upgrade.SmartUpgradeListener;

import app.util2.ViewUtils;

import upgrade2.ZentaBexViewModel;

public class UpgradeSettingsActivity extends AppCompatActivity {

    private BluetoothDevice device; // 带过来的设备
    private ZentaBexViewModel presenter; // 操作者
    private Context context;
    private SmartUpgradeListener upgradeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceBaseBinding activityBinding = DataBindingUtil
                .setContentView(this, LayoutRes.activity_upgrade_settings);
        // Must be set before bindDevice, which hands it to SmartUpgradeListener.
        context = this;

        initToolBar();
        bindDevice(activityBinding);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bindDevice creates upgradeListener before any early finish, so the field is set by the
        // time this runs.
        upgradeListener.unregisterListener();
    }

    private void initToolBar() {
        BbkTitleView toolbar = (BbkTitleView) this.findViewById(ViewIds.toolbar);
        toolbar.setCenterText(this.getString(StringRes.vivo_more));// 更多
        ViewUtils.applyTextViewStyle(toolbar.getCenterView());

        toolbar.P();
        toolbar.setLeftButtonIcon(2);
        // The left title button closes the screen.
        toolbar.setLeftButtonClickListener(v -> finish());
    }

    /**
     * The view model is bound before the intent is checked, so an early finish still leaves a
     * bound layout. The listener is registered only once a device is set, and let go in onDestroy.
     */
    private void bindDevice(PreferenceBaseBinding activityBinding) {
        upgradeListener = new SmartUpgradeListener(context);
        presenter = new ZentaBexViewModel(upgradeListener);
        activityBinding.setPreference(presenter);
        final Intent otaIntent = getIntent();
        if (otaIntent != null) {
            // The extra is read once to test that it is present and again to keep it.
            if (otaIntent.getParcelableExtra("bt_device") != null) {
                device = otaIntent.getParcelableExtra("bt_device");
                presenter.setDevice(device);
                upgradeListener.registerListener();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
