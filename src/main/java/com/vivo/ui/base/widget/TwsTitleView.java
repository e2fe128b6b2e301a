/*
 * Title view subclass; both constructors end in initTitleView, which calls the inherited method v
 * with false after the base constructor.
 */
package com.vivo.ui.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.vivotitleview.BbkTitleView;

public class TwsTitleView extends BbkTitleView {

    public TwsTitleView(Context context) {
        this(context, null);
    }

    public TwsTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitleView();
    }

    private void initTitleView() {
        v(false);
    }
}
