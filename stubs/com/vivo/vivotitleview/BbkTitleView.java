package com.vivo.vivotitleview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the vendor title-bar widget (a ROM library not served anywhere): a row with a left
 * button, a centred title, icon menu items keyed by an id, and a right button, over a thin
 * divider. Only the members the app calls; the one-letter names are the library's shrunk ones.
 */
public class BbkTitleView extends LinearLayout {
    /** Left-button style that the app passes for "back". */
    private static final int ICON_BACK = 2;

    private final Button leftButton;
    private final TextView centerView;
    private final LinearLayout menuLayout;
    private final Button rightButton;
    private final View divider;
    private final SparseArray<ImageView> menuItems = new SparseArray<>();

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new Button(context);
        leftButton.setVisibility(GONE);
        centerView = new MarqueeTextView(context, null, 0);
        centerView.setGravity(Gravity.CENTER);
        centerView.setTextSize(18);
        centerView.setTextColor(Color.BLACK);
        menuLayout = new LinearLayout(context);
        menuLayout.setVisibility(GONE);
        rightButton = new Button(context);
        rightButton.setVisibility(GONE);
        row.addView(leftButton);
        row.addView(centerView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(menuLayout);
        row.addView(rightButton);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setCenterText(CharSequence text) {
        centerView.setText(text);
    }

    public TextView getCenterView() {
        return centerView;
    }

    public Button getRightButton() {
        return rightButton;
    }

    /** Shows the left button. */
    public void P() {
        leftButton.setVisibility(VISIBLE);
    }

    /** Shows the right button. */
    public void Q() {
        rightButton.setVisibility(VISIBLE);
    }

    /** Hides the right button. */
    public void G() {
        rightButton.setVisibility(GONE);
    }

    /** Shows the menu items. */
    public void I() {
        menuLayout.setVisibility(VISIBLE);
    }

    /** Adds (or changes) the icon of the menu item with this id. */
    public void t(int id, int iconRes) {
        ImageView item = menuItems.get(id);
        if (item == null) {
            item = new ImageView(getContext());
            item.setId(id);
            menuItems.put(id, item);
            menuLayout.addView(item);
        }
        item.setImageResource(iconRes);
    }

    /** Click listener of the menu item with this id. */
    public void M(int id, View.OnClickListener listener) {
        ImageView item = menuItems.get(id);
        if (item != null) {
            item.setOnClickListener(listener);
        }
    }

    /** Shows or hides the menu item with this id. */
    public void O(int id, boolean visible) {
        ImageView item = menuItems.get(id);
        if (item != null) {
            item.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** Shows or hides the divider under the bar. */
    public void v(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The back style shows the word "Back" in place of the library's arrow art. */
    public void setLeftButtonIcon(int style) {
        if (style == ICON_BACK) {
            leftButton.setText("Back");
        }
    }

    public void setLeftButtonText(CharSequence text) {
        leftButton.setText(text);
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
