/*
 * Preference item for settings screens that holds one EarphoneProfile alongside the standard
 * CustomSettingPreference behaviour; every constructor only forwards to the matching superclass
 * constructor, and the profile is attached afterwards through setProfile or bindProfile.
 */
package com.vivo.tws.settings.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.bluetooth3.EarphoneProfile;

import com.vivo.ui.base.widget.CustomSettingPreference;

public class ProfileSettingPreference extends CustomSettingPreference {
    /**
     * Stays null until setProfile or bindProfile is called, so getProfile may return null for a
     * freshly inflated preference.
     */
    private EarphoneProfile profile;

    public ProfileSettingPreference(Context context) {
        super(context);
    }

    public ProfileSettingPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ProfileSettingPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public ProfileSettingPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public EarphoneProfile getProfile() {
        return this.profile;
    }

    public void setProfile(EarphoneProfile earphoneProfile) {
        this.profile = earphoneProfile;
    }

    /**
     * Static form of setProfile; a null preference argument throws NullPointerException.
     */
    public static void bindProfile(ProfileSettingPreference profileSettingPreference, EarphoneProfile earphoneProfile) {
        profileSettingPreference.setProfile(earphoneProfile);
    }
}
