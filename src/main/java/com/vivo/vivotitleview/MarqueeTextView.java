/*
 * A TextView that, on ROM versions of 4.5 or later as reported by DeviceFeatureUtils, becomes a
 * single-line marquee and always claims focus. A TextView marquee only scrolls while the view is
 * focused or selected, so isFocused returning true keeps the text moving without real focus.
 */
package com.vivo.vivotitleview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    /**
     * Each shorter constructor forwards to the four-argument one, so the ROM check runs once per
     * instance whichever constructor inflation uses.
     */
    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (DeviceFeatureUtils.isRomVersion4Point5OrLater()) {
            setSingleLine();
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setFocusable(true);
        }
    }

    @Override
    public boolean isFocused() {
        if (DeviceFeatureUtils.isRomVersion4Point5OrLater()) {
            return true;
        }
        return super.isFocused();
    }

}
