/*
 * Button subclass with a plain background drawable instead of the line background, black centered
 * text and a dimmed look when disabled. Every constructor funnels into the four-argument one,
 * which applies the styling after the base class has been built.
 */
package com.vivo.ui.base.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import com.vivo.vivowidget.AnimRoundRectButton;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;

import app.util2.TwsTypeFace;

public class CustomAnimRoundRectButtonNormal extends AnimRoundRectButton {
    public CustomAnimRoundRectButtonNormal(Context context) {
        this(context, null);
    }

    /**
     * Disabled buttons drop to 0.3 alpha and enabled ones return to 1.0, so enabling the button
     * again restores the full look.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.3f);
        }
    }

    public CustomAnimRoundRectButtonNormal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomAnimRoundRectButtonNormal(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomAnimRoundRectButtonNormal(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setTypeface(TwsTypeFace.getTypeface(80, Typeface.NORMAL));
        setShowLineBg(false);
        setThemeEnabled(false);
        // Replaces the background after the line background and the theme have been switched off.
        setBackgroundResource(DrawableRes.vigour_btn_normal_background);
        setGravity(Gravity.CENTER);
        setTextColor(context.getColor(ColorRes.black));
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }
}
