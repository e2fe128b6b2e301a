/*
 * Wraps NameInputDialog in a DialogFragment. The profile lives only in a field set by newInstance,
 * not in the fragment's arguments, so it does not survive a recreation of the fragment.
 */
package remote;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.bluetooth3.A2dpProfile;
import ui.dialog.NameInputDialog;

/**
 * Renames the remote device: the home screen's edit button shows the rename dialog with the
 * current name, and a confirmed, non-empty name becomes the device's alias.
 */
public class RemoteDeviceNameDialog extends DialogFragment {
    /**
     * Null when the fragment was built by the system rather than by newInstance. onCreateDialog
     * checks for that before it touches the profile.
     */
    private A2dpProfile profile;

    public static RemoteDeviceNameDialog newInstance(A2dpProfile profile) {
        RemoteDeviceNameDialog dialog = new RemoteDeviceNameDialog();
        dialog.profile = profile;
        return dialog;
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        NameInputDialog dialog = new NameInputDialog(requireContext());
        // A dialog restored by the system has lost its device; it closes itself.
        if (profile == null) {
            dismissAllowingStateLoss();
            return dialog;
        }
        dialog.setName(profile.getName());
        dialog.setListener((d, input) -> {
            // An input of "  Buds " becomes "Buds". Input of only spaces, or null, trims to empty
            // and skips the rename, but the dialog still closes.
            String name = input == null ? "" : input.trim();
            if (!name.isEmpty()) {
                profile.setName(name);
            }
            dismiss();
        });
        return dialog;
    }
}
