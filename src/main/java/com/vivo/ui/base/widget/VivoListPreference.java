/*
 * List preference whose click can be switched off: onClick returns before the stock handling while
 * clickEnabled is false.
 */
package com.vivo.ui.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import app.util2.TwsLog;

public class VivoListPreference extends ListPreference {
    private boolean clickEnabled = true;
    private boolean dialogMode = false;

    public VivoListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoListPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        if (!clickEnabled) {
            return;
        }
        super.onClick();
    }

    /**
     * Logs each change; the flag is read on the next click, so a dialog that is already open stays
     * open.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
        TwsLog.info("VivoListPreference", clickEnabled + "");
    }

    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }
}
