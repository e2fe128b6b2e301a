/*
 * Chooses status strings and shows alert dialogs with a single positive button for Bluetooth
 * connection problems. Both dialog methods get the ProfileManager instance, log and return when it
 * is null, and show a dialog only while a foreground activity is reported. Failure dialogs are not
 * kept anywhere, whereas the error dialog is held in the static field.
 */
package app.bluetooth3;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.NormalDialog;
import app.resources2.StringRes;
import app.util2.TwsLog;

public final class BluetoothDialogUtils {

    private static NormalDialog dialog;

    /**
     * States 0 to 3 map to disconnected, connecting, connected and disconnecting. Any other value
     * returns 0, which names no resource, so callers must check for it before using the id.
     */
    public static int getStateStringRes(int state) {
        switch(state) {
            case 2:
                return StringRes.vivo_bluetooth_connected_bt_settings;
            case 1:
                return StringRes.bluetooth_connecting;
            case 3:
                return StringRes.bluetooth_disconnecting;
            case 0:
                return StringRes.bluetooth_disconnected;
            default:
                return 0;
        }
    }

    static void showConnectFailedDialog(Context context, String deviceName, int extraReason) {
        ProfileManager profileManager = ProfileManager.getInstance(context);
        if (profileManager == null) {
            TwsLog.error("Utils", "Can't get LocalBluetoothManager");
            return;
        }
        String message = "";
        String title = "";
        // Reasons 1 and 2 differ only in the title and share one message formatted with
        // deviceName. Any other reason leaves message empty, so the check below returns without
        // showing a dialog.
        if (extraReason == 1) {
            title = context.getString(StringRes.pair_failed_check_remote_title);
            message = context.getString(StringRes.connect_failed_check_remote_message, deviceName);
        } else if (extraReason == 2) {
            title = context.getString(StringRes.connect_failed_check_remote_title);
            message = context.getString(StringRes.connect_failed_check_remote_message, deviceName);
        }

        if (message.isEmpty()) {
            TwsLog.warn("Utils", "show Diaglog message is empty");
            return;
        }

        if (profileManager.getForegroundActivity() != null) {
            try {
                // This local shadows the static field, so failure dialogs are not tracked and
                // repeated calls can stack several of them. Any exception while building one is
                // printed and swallowed, so the caller gets no signal.
                NormalDialog dialog = new NormalDialog(context);
                dialog.show();
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.hideNegativeButton();
                dialog.setPositiveText(context.getString(StringRes.vivo_known));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    static void showBluetoothErrorDialog(Context context, String deviceName) {
        String message = context.getString(StringRes.bluetooth_connecting_error_message, deviceName);
        ProfileManager profileManager = ProfileManager.getInstance(context);
        if (profileManager == null) {
            TwsLog.error("Utils", "Error, Can't get LocalBluetoothManager");
            return;
        }
        profileManager.getForegroundActivity();
        // The static dialog field allows only one error dialog at a time; it is reset to null
        // whenever that dialog is dismissed.
        if (profileManager.isForegroundActivity() && dialog == null) {
            dialog = new NormalDialog(context);
            dialog.show();
            dialog.setTitle(StringRes.bluetooth_error_title);
            dialog.setMessage(message);
            dialog.hideNegativeButton();
            dialog.setPositiveText(context.getString(android.R.string.ok));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The identity check stops the dismissal of an older dialog from clearing the
                    // field once a newer one holds it.
                    if (dialog == dialogInterface) {
                        dialog = null;
                    }
                }
            });
            dialog.setPositiveListener(new NormalDialog.PositiveListener() {
                @Override
                public void onPositive() {
                    // The field is cleared here as well as in the dismiss listener, so the next
                    // error can open a dialog whichever path closes this one.
                    dialog.cancel();
                    dialog = null;
                }
            });
        }
    }
}
