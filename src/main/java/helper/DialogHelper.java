/*
 * Shows an alert that the network is unavailable; its positive button opens the system wireless
 * settings and cancel just closes it.
 */
package helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.resources2.StringRes;

/**
 * The find-headset screens' network dialog: no network, with a way to its settings.
 */
public class DialogHelper {

    /**
     * Static helpers only, so no instance is ever made.
     */
    private DialogHelper() {
    }

    /**
     * The one context both shows the dialog and starts the settings activity, so it must be able
     * to do both; the dialog is shown at once, not returned.
     */
    public static void showNetworkErrorDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(StringRes.network_unavailable)
                .setMessage(StringRes.network_disconnect)
                .setPositiveButton(StringRes.network_setting_now, (dialog, which) ->
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the same dialog as showNetworkErrorDialog.
     */
    public static void notifyNetworkUnavailable(Context context) {
        showNetworkErrorDialog(context);
    }
}
