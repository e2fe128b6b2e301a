/*
 * Declares one factory method that builds a dialog from an integer argument.
 */
package dialog;

import android.app.Dialog;

public interface EarphoneSettings {
    Dialog createDialog(int i);
}
