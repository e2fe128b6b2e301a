/*
 * Draws a pill-shaped horizontal battery bar: a rounded background track plus a rounded fill whose
 * right edge sits at progress / maxProgress of the width. The size comes from onMeasure and
 * onSizeChanged, while progress and colors come from the setters. Each setter invalidates the view
 * so onDraw repaints. setLevel also picks the fill color from a color code and the level.
 */
package com.vivo.commonbase.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import resources.ColorResources;

@SuppressLint("AppCompatCustomView")
public class ThirdAppHorizontalBatteryView extends View {
    private int maxProgress = 100;
    /**
     * Stays -1 until the first set call, and onDraw then puts the fill's right edge at or left of
     * zero, so no fill shows.
     */
    private int progress = -1;
    private int viewWidth;
    private int viewHeight;
    private final Paint paint = new Paint();
    private final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    private int bgColor = 0;
    private int progressColor = 0;
    private int progressWidth = 0;
    private int layerId = 0;

    public ThirdAppHorizontalBatteryView(Context context) {
        this(context, null);
    }

    public ThirdAppHorizontalBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    private void initColors(Context context) {
        bgColor = context.getColor(ColorResources.color_dddddd);
        progressColor = context.getColor(ColorResources.color_29e683);
        // Clearing the background leaves only what onDraw paints.
        setBackgroundResource(0);
    }

    /**
     * Codes 0 to 7 pick the low color at level 15 or less and the normal color above it, so code 2
     * is low at level 10 and normal at level 16. Codes 8 to 13 always pick normal. Any other code
     * leaves progressColorId at 0, which keeps the current fill color.
     */
    private void updateColorForLevel(int colorId, int level) {
        int progressColorId = 0;
        switch (colorId) {
            case 0:
            case 2:
                progressColorId = level <= 15 ? ColorResources.batteryColorLevelLow :
                        ColorResources.batteryColorLevelHighNormal;
                break;
            case 1:
            case 3:
                progressColorId = level <= 15 ? ColorResources.batteryColorLevelLow :
                        ColorResources.batteryColorLevelHighNormal;
                break;
            case 4:
            case 6:
                progressColorId = level <= 15 ? ColorResources.batteryColorLevelLow :
                        ColorResources.batteryColorLevelHighNormal;
                break;
            case 5:
            case 7:
                progressColorId = level <= 15 ? ColorResources.batteryColorLevelLow :
                        ColorResources.batteryColorLevelHighNormal;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                progressColorId = ColorResources.batteryColorLevelHighNormal;
                break;
            case 12:
            case 13:
                progressColorId = ColorResources.batteryColorLevelHighNormal;
                break;
            default:
                break;
        }
        if (progressColorId != 0) {
            progressColor = getResources().getColor(progressColorId);
        }
    }

    /**
     * Clamps level to 0..maxProgress before storing it, so -5 stores 0 and 130 with a max of 100
     * stores 100. The color code is then applied to the clamped level.
     */
    public void setLevel(int level, int color) {
        if (level < 0) {
            level = 0;
        } else if (level > maxProgress) {
            level = maxProgress;
        }
        this.progress = level;
        updateColorForLevel(color, level);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rounds the filled width to the nearest pixel: width 150 at progress 33 of 100 gives 49.5
        // + 0.5, stored as 50.
        progressWidth = (int) (viewWidth * (1.0f * progress / maxProgress) + 0.5f);
        // Drawing into an offscreen layer makes the SRC_ATOP step below blend only with the track
        // drawn in this layer, not with whatever lies behind the view.
        layerId = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(bgColor);
        RectF rectF = new RectF(0, 0, viewWidth, viewHeight);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(rectF, viewHeight / 2.0f, viewHeight / 2.0f, paint);
        paint.setXfermode(xfermode);
        paint.setColor(progressColor);
        // The fill is a full-width rounded bar shifted left so its right end lands at
        // progressWidth. SRC_ATOP keeps only the part over the track, so the fill takes the
        // track's rounded left end and keeps its own rounded right end.
        rectF = new RectF(progressWidth - viewWidth, 0, progressWidth, viewHeight);
        canvas.drawRoundRect(rectF, viewHeight / 2.0f, viewHeight / 2.0f, paint);
        // The paint is reused across draws, so clearing the xfermode keeps the next background
        // track from being drawn with SRC_ATOP.
        paint.setXfermode(null);
        canvas.restoreToCount(layerId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recorded here as well as in onSizeChanged, so onDraw uses the latest measured size.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    /**
     * The stored progress is not clamped again against the new maximum.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProcessHeight(int height) {
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            this.setLayoutParams(lp);
        }
    }

    /**
     * Same clamping as setLevel, but the fill color is left unchanged.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > maxProgress) {
            progress = maxProgress;
        }
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }
}
