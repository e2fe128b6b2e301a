/*
 * Lists what the home presenter drives on the screen. It can close the page, start activities and
 * listen for their results, and refresh the device info, settings and title. It can also show the
 * rename, disconnect and unpair dialogs. onPreferenceChange returns whether the change is
 * accepted, as in androidx preferences.
 */
package contract;

import android.content.Intent;

import androidx.preference.Preference;

import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.settings.home.bean.HomeDeviceBean;

import app.bluetooth3.A2dpProfile;
import home.HomeFragment;

/**
 * What the home presenter and the row helpers ask of the home screen.
 */
public interface HomeView {
    void closePage();

    boolean onPreferenceChange(Preference preference, Object newValue);

    void startActivitySafely(Intent intent);

    void addResultListener(HomeFragment.ActivityResultListener listener);

    void onDeviceInfoChanged(HomeDeviceBean deviceBean);

    void onEarbudSettingsChanged(EarbudSettings earbudSettings);

    void refreshTitleView(String title);

    void showRemoteDeviceNameDialog(A2dpProfile a2dpProfile);

    void showDisconnectDialog(String deviceName);

    void showUnpairDialog(String deviceName);
}
