/*
 * Static setters used by data-binding layouts. Colours go straight to the round button or text
 * view. Size and margin setters edit the view's current layout params and set them back, which
 * makes the view lay out again. A view with no layout params, or with params that carry no
 * margins, is left unchanged without any error.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.vivowidget.AnimRoundRectButton;

/**
 * Binding setters of the fit test, tutorial and upgrade layouts: a view's margins and size, and a
 * round button's fill, stroke and text colours.
 */
public class AnimButtonBindingAdapter {

    private AnimButtonBindingAdapter() {
    }

    public static void setFillColor(AnimRoundRectButton button, int color) {
        button.setBgColor(color);
    }

    public static void setStrokeColor(AnimRoundRectButton button, int color) {
        button.setBgLineColor(color);
    }

    public static void setTextColor(TextView view, int color) {
        view.setTextColor(color);
    }

    /**
     * The width is stored as a raw LayoutParams value in pixels, so MATCH_PARENT and WRAP_CONTENT
     * pass through as well.
     */
    public static void setButtonWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    public static void setButtonHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /** The button's margin above it. */
    public static void setButtonMargin(View view, int margin) {
        setTopMargin(view, margin);
    }

    public static void setTopMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (params != null) {
            params.topMargin = margin;
            view.setLayoutParams(params);
        }
    }

    public static void setBottomMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (params != null) {
            params.bottomMargin = margin;
            view.setLayoutParams(params);
        }
    }

    public static void setLeftMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (params != null) {
            // Left and right map to the start and end margins, so in a right-to-left layout a
            // "left" margin lands on the right side.
            params.setMarginStart(margin);
            view.setLayoutParams(params);
        }
    }

    public static void setRightMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (params != null) {
            params.setMarginEnd(margin);
            view.setLayoutParams(params);
        }
    }

    /**
     * Returns null unless the params carry margins, as with a plain ViewGroup.LayoutParams; every
     * margin setter then does nothing.
     */
    private static ViewGroup.MarginLayoutParams marginParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params : null;
    }
}
