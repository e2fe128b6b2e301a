/*
 * Button subclass that applies fixed styling after the base constructor: a typeface from
 * TwsTypeFace, a line color, centered text, a text color state list and no scroll bars.
 */
package com.vivo.ui.base.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import com.vivo.vivowidget.AnimRoundRectButton;

import app.resources2.ColorRes;

import app.util2.TwsTypeFace;

public class CustomAnimRoundRectButton extends AnimRoundRectButton {
    public CustomAnimRoundRectButton(Context context) {
        this(context, null);
    }

    public CustomAnimRoundRectButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each shorter constructor passes 0 for the missing style values and ends in the four-argument
     * one, so views inflated from XML get the same styling.
     */
    public CustomAnimRoundRectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomAnimRoundRectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setTypeface(TwsTypeFace.getTypeface(80, Typeface.NORMAL));
        setBgLineColor(context.getColor(ColorRes.color_app));
        setGravity(Gravity.CENTER);
        // A color state list, so the text color changes with the view's state.
        setTextColor(getResources().getColorStateList(ColorRes.vigour_btn_hightlight_text_custom, null));
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }
}
