/*
 * Version row preference. The constructors chain down to the four-argument one, which selects the
 * OS2 or classic layout with its arrow widget, and each bind writes versionText into the
 * version_desc view.
 */
package com.vivo.tws.settings.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import app.util2.ViewUtils;

public class StatusPreference extends Preference {
    private String summaryText = "";
    private TextView summaryExView;
    /**
     * Starts empty, so a bound row shows blank version text by default.
     */
    private String versionText = "";
    private TextView versionDescView;

    public StatusPreference(Context context) {
        this(context, null);        
    }

    public StatusPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);        
    }

    public StatusPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);        
    }

    public StatusPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
       super(context, attrs, defStyleAttr, defStyleRes);
       if (ViewUtils.isSupportedDevice()) {
           setLayoutResource(LayoutRes.preference_version_layout_os2);
           setWidgetLayoutResource(LayoutRes.btn_arrow_os2);
       } else {
           setLayoutResource(LayoutRes.preference_version_layout);
           setWidgetLayoutResource(LayoutRes.btn_arrow);
       }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // View references are refreshed on every bind because the preference can be bound to a
        // different row each time; the version text is reapplied for the same reason.
        versionDescView = (TextView)holder.findViewById(ViewIds.version_desc);
        summaryExView = (TextView)holder.findViewById(ViewIds.summary_ex);
        versionDescView.setText(versionText);
    }
}
