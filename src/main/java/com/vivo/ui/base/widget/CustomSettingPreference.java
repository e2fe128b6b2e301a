/*
 * Builds a settings row with a title, an optional summary and a switch by inflating a layout into
 * this LinearLayout. The constructor reads title, summary, checked and enabled from XML attributes
 * into fields. bindViews then looks up the child views, applies fixed text styling and margins,
 * and passes the fields through the public setters. Those setters keep each field and its view in
 * step, and the static helpers only forward to them, so the views must be bound before any of them
 * is called.
 */
package com.vivo.ui.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources2.ColorRes;
import app.resources2.DimenRes;
import app.resources2.LayoutRes;
import resources.StyleableRes;
import app.resources2.ViewIds;

import app.util2.ViewUtils;

public class CustomSettingPreference extends LinearLayout {

    private RelativeLayout titleLayout;
    private LinearLayout widgetFrame;
    private TextView titleView;
    private TextView summaryView;
    private Switch switchView;
    /**
     * These fields mirror the view state; getTitle and getSummary return them, not the text shown
     * in the views.
     */
    private boolean checked = false;
    private boolean enabled = true;
    private String titleText;
    private String summaryText;
    private Context context;

    // Called when the switch's checked state changes
    public static interface CheckedChangeListener {
        void onPreferenceChecked(CustomSettingPreference preference, boolean isChecked);
    }

    public CustomSettingPreference(Context context) {
        this(context, null);
    }

    public CustomSettingPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSettingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomSettingPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Kept for the color and dimension lookups in bindViews.
        this.context = context;
        // Attaching the layout to this view is what lets bindViews find the children with
        // findViewById.
        LayoutInflater.from(context).inflate(LayoutRes.custom_setting_layout, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableRes.CustomSettingPreference);

        // Missing attributes give null text, unchecked and enabled.
        titleText = a.getString(StyleableRes.CustomSettingPreference_title);
        summaryText = a.getString(StyleableRes.CustomSettingPreference_summary);
        checked = a.getBoolean(StyleableRes.CustomSettingPreference_checked, false);
        enabled = a.getBoolean(StyleableRes.CustomSettingPreference_enabled, true);
        a.recycle();

        // Must run after the attributes are read, because it applies them through the setters.
        bindViews();
    }

    private void bindViews() {
        titleLayout = (RelativeLayout) findViewById(ViewIds.title_layout);
        widgetFrame = (LinearLayout) findViewById(ViewIds.widget_frame);
        titleView = (TextView) findViewById(ViewIds.title);
        summaryView = (TextView) findViewById(ViewIds.summary);
        switchView = (Switch) findViewById(ViewIds.sw);
        // Text size, color and margins are set in code and override the layout; the casts need
        // titleLayout and widgetFrame to carry LinearLayout.LayoutParams, so both must sit
        // directly inside a LinearLayout.
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        summaryView.setTextColor(ContextCompat.getColor(context, ColorRes.color_878787));
        ((MarginLayoutParams) summaryView.getLayoutParams()).topMargin = ViewUtils.getDimensionPixels(
                context, DimenRes.vivo_dp_3);
        ((LayoutParams) titleLayout.getLayoutParams()).setMarginStart(ViewUtils.getDimensionPixels(
                context, DimenRes.vivo_dp_24));
        ((LayoutParams) titleLayout.getLayoutParams()).topMargin = ViewUtils.getDimensionPixels(
                context, DimenRes.vivo_dp_12);
        ((LayoutParams) titleLayout.getLayoutParams()).bottomMargin = ViewUtils.getDimensionPixels(
                context, DimenRes.vivo_dp_12);
        ((LayoutParams) widgetFrame.getLayoutParams()).setMarginEnd(ViewUtils.getDimensionPixels(
                context, DimenRes.vivo_dp_24));

        // Applies the values read from XML; a missing summary leaves the summary view GONE.
        setTitle(titleText);
        setSummary(summaryText);
        setChecked(checked);
        setEnable(enabled);
    }

    public static void setPrefChecked(final CustomSettingPreference preference, boolean check) {
        preference.setChecked(check);
    }

    public static void setPrefEnabled(final CustomSettingPreference preference, boolean enabled) {
        preference.setEnable(enabled);
    }

    /**
     * Installs a new CompoundButton listener that replaces any earlier one and reports the row
     * itself; it also fires when setChecked changes the state in code.
     */
    public static void setCheckedChangeListener(final CustomSettingPreference preference, final CheckedChangeListener listener) {
        preference.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onPreferenceChecked(preference, isChecked);
            }
        });
    }

    public static void setPrefSummary(final CustomSettingPreference preference, final String summary) {
        preference.setSummary(summary);
    }

    public static void setPrefTitle(final CustomSettingPreference preference, final String title) {
        preference.setTitle(title);
    }

    public String getSummary() {
        return summaryText;
    }

    public CompoundButton getSwitchView() {
        return switchView;
    }

    public String getTitle() {
        return titleText;
    }

    /**
     * Updates the field and the switch; the switch notifies a listener from
     * setCheckedChangeListener only if the state actually changes.
     */
    public void setChecked(boolean check) {
        checked = check;
        switchView.setChecked(checked);
        invalidate();
    }

    /**
     * Passes the flag to the switch, the title and the summary; this LinearLayout's own enabled
     * state is left unchanged.
     */
    public void setEnable(boolean enable) {
        enabled = enable;
        switchView.setEnabled(enabled);
        titleView.setEnabled(enabled);
        summaryView.setEnabled(enabled);
        invalidate();
    }

    /**
     * Null or empty text hides the summary with GONE so it takes no space; any other text shows
     * it.
     */
    public void setSummary(String summary) {
        summaryText = summary;
        if (TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(GONE);
        } else {
            summaryView.setVisibility(VISIBLE);
        }
        summaryView.setText(summaryText);
        invalidate();
    }

    public void setTitle(String title) {
        titleText = title;
        titleView.setText(titleText);
        invalidate();
    }
}
