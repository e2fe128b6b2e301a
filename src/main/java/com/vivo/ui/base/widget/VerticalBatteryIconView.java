/*
 * Draws a vertical battery icon with a level bar over an ImageView. setImageResource treats its
 * int as a state code that picks a plain or a two-layer charging drawable and sets the bar span
 * startY..endY. setImageLevel clamps and stores the percentage, setCharging stores a flag, and
 * each setter requests a redraw. onDraw fills the bar in a color chosen from the code and the
 * level, then erases the unfilled top of the bar. No bar is drawn until setImageResource has set a
 * nonzero endY.
 */
package com.vivo.ui.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.vivo.tws.settings.home.utils.HomeUtils;

import app.resources2.ColorRes;
import app.resources2.DrawableRes;
import app.util2.TwsLog;

@SuppressLint("AppCompatCustomView")
public class VerticalBatteryIconView extends ImageView {
    /**
     * Bar span in drawable pixels; an endY of 0 means no bar.
     */
    private int startY;
    private int endY;
    private int imageResource = -1;
    /**
     * Percentage 0..100 after setImageLevel; the initial -1 leaves the bar fully erased.
     */
    private int imageLevel = -1;

    private boolean charging;

    private RectF levelRect;
    private Paint fillPaint;
    private Paint clearPaint;
    private PorterDuffXfermode clearXfermode;

    private Drawable batteryBackground;
    private Drawable chargingDrawable;

    public VerticalBatteryIconView(Context context) {
        this(context, null);
    }

    public VerticalBatteryIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        levelRect = new RectF();
        clearPaint = new Paint();
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        batteryBackground = getResources().getDrawable(DrawableRes.ic_battery_background, null);
        chargingDrawable = getResources().getDrawable(DrawableRes.ic_battery_charging, null);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Codes outside these cases, including -1, get only the background; code 4, for example, gives
     * startY 0 and endY equal to the background height.
     */
    private void setLayerDrawable(int image) {
        Drawable[] drawables = new Drawable[]{
                batteryBackground,
                null
        };

        // These states show the charging icon.
        switch (image) {
            case 2:
            case 3:
            case 6:
            case 7:
            case 10:
            case 11:
                drawables[1] = chargingDrawable;
                break;
            default:
                break;
        }

        if (drawables[1] == null) {
            setImageDrawable(batteryBackground);
            // Spans are in fourteenths of the background height, so a 28 px background gives 0 and
            // 28.
            startY = batteryBackground.getIntrinsicHeight() * 0 / 14;
            endY = batteryBackground.getIntrinsicHeight() * 14 / 14;
            invalidate();
            return;
        }

        // Charging state: the charging icon is added as a second layer.
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setLayerGravity(0, Gravity.RIGHT);
        layerDrawable.setLayerInset(1, 0, batteryBackground.getIntrinsicHeight(), 0, 0);
        setImageDrawable(layerDrawable);
        startY = drawables[1].getIntrinsicHeight() + batteryBackground.getIntrinsicHeight() * 0 / 14;
        endY = drawables[1].getIntrinsicHeight() + batteryBackground.getIntrinsicHeight() * 14 / 14;
        invalidate();
    }

    /**
     * Called on every draw, so the color follows the latest level. Codes 0 to 7 turn to the low
     * color at 15 or below, codes 8 to 13 always use the normal color, and other codes keep the
     * paint's previous color.
     */
    private void setLevelPaintColor(int image) {
        // A level of 15 or less is drawn in the low battery color.
        switch (image) {
            case 0:
            case 2:
                if (imageLevel <= 15) {
                    fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelLow, null));
                } else {
                    fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelHighNormal, null));
                }
                break;

            case 1:
            case 3:
                if (imageLevel <= 15) {
                    fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelLow, null));
                } else {
                    fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelHighNormal, null));
                }
                break;
            case 4:
            case 6:
                if (imageLevel <= 15) {
                    fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelLow, null));
                } else {
                    if (HomeUtils.isNightModeEnabled(getContext())) {
                        fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelHighNormal, null));
                    } else {
                        fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelHighNormal, null));
                    }
                }
                break;
            case 5:
            case 7:
                if (imageLevel <= 15) {
                    fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelLow, null));
                } else {
                    if (HomeUtils.isNightModeEnabled(getContext())) {
                        fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelHighNormal, null));
                    } else {
                        fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelHighNormal, null));
                    }
                }
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelHighNormal, null));
                break;
            case 12:
            case 13:
                fillPaint.setColor(getResources().getColor(ColorRes.batteryColorLevelHighNormal, null));
                break;
            default:
                break;
        }
    }

    /**
     * Stores the flag and redraws; the charging layer itself is chosen from the code passed to
     * setImageResource.
     */
    public void setCharging(boolean charging) {
        this.charging = charging;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (endY != 0) {
            TwsLog.debug("VerticalBatteryIconView", "battery level: startY:" + startY + ", endY:" + endY);
            setLevelPaintColor(imageResource);

            // The offscreen layer keeps the CLEAR erase below inside the bar, so the icon drawn by
            // super.onDraw is kept; restoreToCount composites the layer back.
            int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                    null, Canvas.ALL_SAVE_FLAG);

            levelRect.left = 0 * getWidth() / 4;
            levelRect.top = startY;
            levelRect.right = 4 * getWidth() / 4;
            levelRect.bottom = endY;
            // The radius is 4/14 of the bar height using integer math: a 28 px bar gives 8.
            float rx = 4 * (endY - startY) / 14;
            float ry = rx;

            canvas.drawRoundRect(levelRect, rx, ry, fillPaint);

            clearPaint.setXfermode(clearXfermode);

            // Clears from startY down to top, leaving the bottom level percent filled: startY 0,
            // endY 28 and level 50 give top 14, so the lower half stays. Level 100 clears nothing,
            // while 0 and the initial -1 clear the whole bar.
            float top = endY - (endY - startY) * imageLevel / 100;
            canvas.drawRect(levelRect.left, levelRect.top, levelRect.right, top, clearPaint);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setImageLevel(int level) {
        // Clamped, so 120 becomes 100 and -5 becomes 0; super.setImageLevel is not called.
        if (level > 100) {
            level = 100;
        } else if (level < 0) {
            level = 0;
        }
        imageLevel = level;
        invalidate();
    }

    /**
     * The int is a state code for the two switches, not a resource to load; super.setImageResource
     * is not called.
     */
    @Override
    public void setImageResource(int resId) {
        imageResource = resId;

        setLayerDrawable(resId);
    }
}
