/*
 * Switch preference that drives its own CompoundButton. The checked field mirrors the state, and
 * setChecked pushes it to both the bound switch and SwitchPreference. Each bind reattaches the
 * listeners and restores the switch from the field. Changes reach the change listener from
 * onCheckedChanged rather than through the row click, which is left empty.
 */
package com.vivo.tws.settings.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import app.util2.TwsLog;
import app.util2.ViewUtils;

public class VivoSwitchPreference extends SwitchPreference implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private CompoundButton switchView;
    private boolean checked = false;

    public VivoSwitchPreference(Context context) {        
        this(context, null);
    }

    public VivoSwitchPreference(Context context, AttributeSet attrs) {        
        this(context, attrs, 0);
    }

    public VivoSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {        
        this(context, attrs, defStyleAttr, 0);
    }

    public VivoSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The layout is chosen by the foldable check, not by the supported-device check the other
        // widgets here use.
        if (ViewUtils.isFoldableDevice()) {
            setLayoutResource(LayoutRes.preference_switch_layout_os2);
        }else {
            setLayoutResource(LayoutRes.preference_switch_layout);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // The log records the previous value, since the field is updated only afterwards.
        TwsLog.info("VivoSwitchPreference", "setChecked , mChecked == " + this.checked);
        this.checked = checked;
        if (switchView != null) {
            switchView.setChecked(checked);
        }
        super.setChecked(checked);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        switchView = (CompoundButton) holder.findViewById(ViewIds.sw);
        switchView.setOnCheckedChangeListener(this);
        switchView.setOnClickListener(this);
        TwsLog.info("VivoSwitchPreference", "onBindViewHolder , mChecked == " + this.checked);
        switchView.setChecked(this.checked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preference.OnPreferenceChangeListener onPreferenceChangeListener = getOnPreferenceChangeListener();
        if (onPreferenceChangeListener != null) {
            TwsLog.info("VivoSwitchPreference", "onCheckedChanged , isChecked == " + isChecked);
            onPreferenceChangeListener.onPreferenceChange(this, isChecked);
        }        
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.sw) {
            TwsLog.info("VivoSwitchPreference", "onClick , mChecked == " + this.checked);
            setChecked(!this.checked);
        }        
    }

    // Toggling is handled by the switch view itself, not by a click on the row.
    @Override
    protected void onClick() {
    }
}
