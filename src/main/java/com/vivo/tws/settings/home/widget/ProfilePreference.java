/*
 * Profile row preference whose four constructors funnel into one that picks the OS2 or classic
 * layout. On foldable devices each bind resets the row's padding.
 */
package com.vivo.tws.settings.home.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.resources2.DimenRes;
import app.resources2.LayoutRes;

import app.util2.ViewUtils;

public class ProfilePreference extends Preference {
    public ProfilePreference(Context context) {
        this(context, null);
    }

    public ProfilePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfilePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ProfilePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The layout is fixed at construction, so this device check runs once per instance.
        if (ViewUtils.isSupportedDevice()) {
            setLayoutResource(LayoutRes.preference_profile_layout_os2);
        } else {
            setLayoutResource(LayoutRes.preference_profile_layout);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        if(ViewUtils.isFoldableDevice()) {
            // Both sides read the same preference_margin_horizontal dimension, so horizontal
            // padding is symmetric, while top and bottom padding are set to zero.
            int padding_horizontal = getContext().getResources().getDimensionPixelOffset(DimenRes.preference_margin_horizontal);
            int padding_horizontal2 = getContext().getResources().getDimensionPixelOffset(DimenRes.preference_margin_horizontal);
            holder.itemView.setPadding(padding_horizontal, 0, padding_horizontal2, 0);
        }
    }
}
