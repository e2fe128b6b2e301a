/*
 * Preference whose whole row is an arbitrary layout named by android:layout in XML. The
 * constructor reads the divider flags, inflates that layout once and swaps the preference's own
 * layout for a frame resource. Each bind then moves the single inflated view into the bound
 * FrameLayout and routes row clicks to performClick.
 */
package com.vivo.tws.settings.home.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.resources2.LayoutRes;
import resources.Styleables;

import androidx.core.content.res.TypedArrayUtils;

public class LayoutPreference extends Preference {
    private boolean allowDividerAbove;
    private boolean allowDividerBelow;

    @SuppressLint("RestrictedApi")
    private final View.OnClickListener clickListener = (view) -> {
        onLayoutClick(view);
    };

    private View layoutView;

    public LayoutPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
        initLayout(context, attrs, 0);
    }

    private void onLayoutClick(View view) {
        performClick(view);
    }

    @SuppressLint({"RestrictedApi"})
    private void initLayout(Context context, AttributeSet attrs, int defaultResId) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.Preference);

        // Both divider flags default to false when the attributes are missing.
        allowDividerAbove = TypedArrayUtils.getBoolean(attributes, Styleables.Preference_allowDividerAbove, Styleables.Preference_allowDividerAbove, false);
        allowDividerBelow = TypedArrayUtils.getBoolean(attributes, Styleables.Preference_allowDividerBelow, Styleables.Preference_allowDividerBelow, false);
        attributes.recycle();
        attributes = context.obtainStyledAttributes(attrs, Styleables.Preference, defaultResId, 0);
        int layout = attributes.getResourceId(Styleables.Preference_android_layout, 0);
        // Without a layout there is nothing to show, so construction fails with
        // IllegalArgumentException.
        if (layout == 0) {
            throw new IllegalArgumentException("LayoutPreference requires a layout to be defined");
        } else {
            attributes.recycle();
            setLayoutView(LayoutInflater.from(getContext()).inflate(layout, null, false));
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setOnClickListener(clickListener);
        boolean isSelectable = isSelectable();
        holder.itemView.setFocusable(isSelectable);
        holder.itemView.setClickable(isSelectable);
        holder.setDividerAllowedAbove(allowDividerAbove);
        holder.setDividerAllowedBelow(allowDividerBelow);
        // The row root comes from layout_preference_frame and must be a FrameLayout for this cast
        // to succeed.
        FrameLayout frameLayout = (FrameLayout) holder.itemView;
        frameLayout.removeAllViews();
        // The same inflated view is reused across binds, and a View may have only one parent. It
        // is therefore detached from its previous row first, since addView would otherwise throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) layoutView.getParent();
        if (parent != null) {
            parent.removeView(layoutView);
        }

        frameLayout.addView(layoutView);
    }

    private void setLayoutView(View view) {
        setLayoutResource(LayoutRes.layout_preference_frame);
        this.layoutView = view;
        // Keeps the custom view's children enabled even when the preference itself is disabled.
        setShouldDisableView(false);
    }
}
