/*
 * Both public methods build the same two-button NormalDialog through show and differ only in the
 * positive button's label. show dismisses previous only when it is non-null and still showing, so
 * null or an already closed dialog may be passed. The negative button is always labelled with
 * dialog_cancel.
 */
package ui;

import android.app.Activity;

import app.dialog.NormalDialog;
import app.resources2.StringRes;

/**
 * The home screen's confirmation dialogs. Each call closes the dialog it was given, if still
 * shown, and shows a new one, which the caller keeps so that it can close it later.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    public static NormalDialog createDisconnectDialog(Activity activity, NormalDialog previous,
            NormalDialog.ButtonListener listener, String title, CharSequence message) {
        return show(activity, previous, listener, title, message,
                activity.getString(StringRes.vivo_bluetooth_disconnect_device));
    }

    public static NormalDialog createUnpairDialog(Activity activity, NormalDialog previous,
            NormalDialog.ButtonListener listener, String title, CharSequence message) {
        return show(activity, previous, listener, title, message,
                activity.getString(StringRes.bluetooth_device_context_unpair));
    }

    private static NormalDialog show(Activity activity, NormalDialog previous, NormalDialog.ButtonListener listener,
            String title, CharSequence message, CharSequence positiveText) {
        if (previous != null && previous.isShowing()) {
            previous.dismiss();
        }
        NormalDialog dialog = new NormalDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveText(positiveText);
        dialog.setNegativeText(activity.getString(StringRes.dialog_cancel));
        // The listener is attached before show, so the dialog is never on screen without it.
        dialog.setButtonListener(listener);
        dialog.show();
        return dialog;
    }
}
