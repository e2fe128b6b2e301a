/*
 * Compound view showing a logo, a horizontal battery bar and a percentage label, all inflated into
 * this ConstraintLayout. Its setters forward to child views found by id and return this, so size
 * and style calls can be chained. The progress calls update the bar and the label together. Each
 * setter checks its child for null, so a layout without that id turns the call into a no-op.
 */
package com.vivo.commonbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources2.ViewIds;
import resources.LayoutResources;

public class ThirdAppEarbudsBatteryViewGroup extends ConstraintLayout {
    private ImageView logoView;
    private ThirdAppHorizontalBatteryView batteryView;
    private TextView progressText;


    public ThirdAppEarbudsBatteryViewGroup(Context context) {
        this(context, null);
    }

    public ThirdAppEarbudsBatteryViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThirdAppEarbudsBatteryViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true, the inflated children are added to this group and the returned
        // view is this group, so the lookups below search its children.
        View view = layoutInflater.inflate(LayoutResources.third_app_earbuds_battery_three_view,
                this, true);
        logoView = view.findViewById(ViewIds.ivLeftLogo);
        batteryView = view.findViewById(ViewIds.batteryProcess);
        progressText = view.findViewById(ViewIds.tvProcess);
    }

    /**
     * Passes the color code on to the bar, which clamps the level to its maximum and may recolor
     * the fill. The label shows batteryLevel as passed, so 120 reads "120%" while the bar stops at
     * full.
     */
    public void setBatteryProgress(int batteryLevel, int color) {
        if (batteryView != null) {
            batteryView.setLevel(batteryLevel, color);
        }
        if (progressText != null) {
            progressText.setText(batteryLevel + "%");
        }
    }

    public ThirdAppEarbudsBatteryViewGroup setLogoResource(int resId) {
        if (logoView != null) {
            logoView.setImageResource(resId);
        }
        return this;
    }

    /**
     * Takes effect only once the logo has layout params; reassigning those params requests a new
     * layout.
     */
    public ThirdAppEarbudsBatteryViewGroup setLogoSize(int widthPx, int heightPx) {
        if (logoView != null) {
            ViewGroup.LayoutParams lp = logoView.getLayoutParams();
            if (lp != null) {
                lp.width = widthPx;
                lp.height = heightPx;
                logoView.setLayoutParams(lp);
            }
        }
        return this;
    }

    /**
     * Applies only when the logo's layout params support margins; the end margin is changed on the
     * existing params object.
     */
    public ThirdAppEarbudsBatteryViewGroup setImageMargin(int marginPx) {
        if (logoView != null && logoView.getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) logoView.getLayoutParams()).setMarginEnd(marginPx);
        }
        return this;
    }

    public ThirdAppEarbudsBatteryViewGroup setBarHeight(int heightPx) {
        if (batteryView != null) {
            batteryView.setProcessHeight(heightPx);
        }
        return this;
    }

    /**
     * TextView.setTextSize with a single argument takes the size in scaled-pixel units.
     */
    public ThirdAppEarbudsBatteryViewGroup setProgressTextSize(int textSizeSp) {
        if (progressText != null) {
            progressText.setTextSize(textSizeSp);
        }
        return this;
    }

    /**
     * Returns -1 when there is no bar; the bar itself also reports -1 until a level or progress is
     * set.
     */
    public int getProcess() {
        return batteryView == null ? -1 : batteryView.getProgress();
    }

    /**
     * Unlike setBatteryProgress, this leaves the bar color unchanged.
     */
    public void setProcess(int process) {
        if (batteryView != null) {
            batteryView.setProgress(process);
        }
        if (progressText != null) {
            progressText.setText(process + "%");
        }
    }
}
