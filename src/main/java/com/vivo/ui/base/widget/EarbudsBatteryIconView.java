/*
 * Composite view that inflates a layout holding a battery icon, an earbuds image and a percentage
 * label, then forwards charging, level and image calls to those children. Each setter checks its
 * child for null, so a layout missing one of the ids just skips that part.
 */
package com.vivo.ui.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

public class EarbudsBatteryIconView extends RelativeLayout {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private VerticalBatteryIconView batteryIcon;
    private ImageView earbudsIcon;
    private TextView levelText;

    public EarbudsBatteryIconView(Context context) {
        this(context, null);
    }

    public EarbudsBatteryIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EarbudsBatteryIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(LayoutRes.earbuds_battery_layout, this, true);
        batteryIcon = rootView.findViewById(ViewIds.biv);
        earbudsIcon = rootView.findViewById(ViewIds.iv_earbuds);
        levelText = rootView.findViewById(ViewIds.tv_num);
    }

    public void setCharging(boolean charging) {
        if (batteryIcon != null) {
            batteryIcon.setCharging(charging);
        }
    }

    /**
     * Sets state code 4 before the level, which gives the plain background without the charging
     * layer and uses the low color at 15 or below. The label shows the raw value, so 120 prints as
     * 120% while the icon clamps to 100.
     */
    public void setBatteryImageLevel(int level) {
        if (batteryIcon != null) {
            batteryIcon.setImageResource(4);
            batteryIcon.setImageLevel(level);
        }
        if (levelText != null) {
            levelText.setText(level + "%");
        }
    }

    public void setEarbudsImageRes(int res) {
        if (earbudsIcon != null) {
            earbudsIcon.setImageResource(res);
        }
    }

    /**
     * Overload for a decoded bitmap instead of a resource id.
     */
    public void setEarbudsImageRes(Bitmap bitmap) {
        if (earbudsIcon != null) {
            earbudsIcon.setImageBitmap(bitmap);
        }
    }
}
