/*
 * Draws a button as a rounded-rectangle outline, optionally over a filled rounded rectangle, in
 * place of the normal background, and on touch shrinks it while thinning the outline. One progress
 * value, animFraction, runs from 0 to 1 on press and back on release. applyScale maps it to the
 * stroke width and the view scale, and the press and release animators pick up from the current
 * value when they interrupt each other. Each time the view becomes visible, applyTheme may replace
 * the outline color and corner radius from theme resources, unless setBgLineColor has fixed the
 * color. onLayout picks the pressed scale from the button's width relative to the screen.
 */
package com.vivo.vivowidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import java.lang.reflect.Method;

public class AnimRoundRectButton extends Button {
    /**
     * Shared by both animators, so press and release ease along the same curve.
     */
    public static final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    private boolean allowAnim = true;
    private boolean allowAnimByRom = true;
    /**
     * Press progress: 0 is at rest and 1 is fully pressed. Written only by the animator listener
     * and read by applyScale and the animator starts.
     */
    private float animFraction = 0.0f;
    private int bgColor = 167772160;
    private int bgLineColor = -11035400;

    /**
     * cornerSize is the radius actually drawn. defaultCornerSize is the fallback applyTheme
     * restores when the theme fillet is not used.
     */
    private float cornerSize;
    private float defaultCornerSize;
    private float density;
    /**
     * Shared by both animators: each frame stores the animated value and reapplies scale and
     * stroke width.
     */
    private ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            animFraction = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            applyScale();
        }
    };
    /**
     * Once true, applyTheme no longer replaces bgLineColor or the text color with the theme color.
     */
    private boolean lineColorCustomized = false;
    private float lineMaxWidth;
    private float lineMinWidth;
    private float lineWidth;
    private Paint paint;
    /**
     * pressAnimator runs 0→1 and releaseAnimator 1→0, so either one writes animFraction on the
     * same scale.
     */
    private ValueAnimator pressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    private ValueAnimator releaseAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
    private float scale = 1.0f;
    private boolean showLineBg = true;
    private boolean showRoundRectBg = false;
    /**
     * Scale at full press. onLayout sets it to 0.9 or 0.95.
     */
    private float targetScale = 1.0f;
    private boolean themeEnabled = true;

    public AnimRoundRectButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AnimRoundRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimRoundRectButton(Context context) {
        super(context);
        init();
    }

    /**
     * Also used by the setters as a redraw path, because it ends with invalidate.
     */
    private void applyScale() {
        float f = 1.0f;
        // Thins the outline linearly from lineMaxWidth to lineMinWidth. At density 2, max 6 and
        // min 4, a fraction of 0.5 gives 6 − 2 × 0.5 = 5 px.
        this.lineWidth = this.lineMaxWidth - ((this.lineMaxWidth - this.lineMinWidth) * this.animFraction);
        // Interpolates scale from 1 at rest to targetScale at full press. For a target of 0.9, a
        // fraction of 0.5 gives 0.9 + 0.1 × 0.5 = 0.95.
        this.scale = this.targetScale + ((f - this.targetScale) * (f - this.animFraction));
        // Pivot is reset to the center on every frame so the button shrinks toward its middle,
        // even if its size has changed since the last frame.
        setPivotX((float) (getWidth() / 2));
        setPivotY((float) (getHeight() / 2));
        setScaleX(this.scale);
        setScaleY(this.scale);
        invalidate();
    }

    private int withAlpha(int color, float alpha) {
        // Scales only the alpha byte and keeps the low 24 colour bits. An opaque colour with alpha
        // 0.3 gets 255 × 0.3 = 76.5, truncated to 76.
        return (((int) (((float) Color.alpha(color)) * alpha)) << 24) | (16777215 & color);
    }

    private void init() {
        // The default applies when the reflective lookup fails, which leaves the ROM check
        // passing.
        float romVersion = 13.0f;
        try {
            Class clz = Class.forName("android.os.FtBuild");
            Method method = clz.getMethod("getRomVersion");
            romVersion = ((Float) method.invoke(null)).floatValue();
        } catch (Exception e) {
            // ROM version unavailable, keep the default
        }
        this.allowAnimByRom = romVersion >= 13.0f;
        this.density = getContext().getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted with the display density. At density 2 the outline
        // runs from 6 px down to 4 px and the corner radius is 60 px.
        this.lineWidth = 3.0f * this.density;
        this.lineMaxWidth = this.lineWidth;
        this.lineMinWidth = 2.0f * this.density;
        this.cornerSize = 30.0f * this.density;
        this.defaultCornerSize = this.cornerSize;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.paint.setColor(this.bgLineColor);
        this.pressAnimator.setDuration(200);
        this.pressAnimator.setInterpolator(interpolator);
        this.pressAnimator.addUpdateListener(this.animatorListener);
        this.releaseAnimator.setDuration(250);
        this.releaseAnimator.setInterpolator(interpolator);
        this.releaseAnimator.addUpdateListener(this.animatorListener);
        // The background is removed because onDraw paints the outline and fill itself.
        setBackground(null);
    }

    /**
     * Called on each change to VISIBLE. It re-reads theme resources, so a theme change shows up
     * the next time the view is shown.
     */
    private void applyTheme() {
        if (this.themeEnabled) {
            int primaryColor;
            int id;
            if (!this.lineColorCustomized) {
                id = getResources().getIdentifier("theme_custom_primary_color", "color", "vivo");
                // getIdentifier returns 0 when the resource is absent, and the current color is
                // then kept.
                if (id != 0) {
                    primaryColor = getResources().getColor(id);
                    if (primaryColor != -1) {
                        this.bgLineColor = primaryColor;
                        // The text follows the outline color, faded to 30% alpha while the button
                        // is disabled.
                        setTextColor(!isEnabled() ? withAlpha(primaryColor, 0.3f) : primaryColor);
                    }
                }
            }
            id = getResources().getIdentifier("theme_custom_fillet", "dimen", "vivo");
            if (id != 0) {
                int filletSize = getResources().getDimensionPixelSize(id);
                int level = -1;
                try {
                    Class clz = Class.forName("com.vivo.framework.themeicon.ThemeIconManager");
                    Method getMethod = clz.getDeclaredMethod("getInstance");
                    getMethod.setAccessible(true);
                    Object manager = getMethod.invoke(clz);
                    Method levelMethod = manager.getClass().getDeclaredMethod("getSystemFilletLevel");
                    levelMethod.setAccessible(true);
                    // level stays −1 if any reflective step fails.
                    level = ((Integer) levelMethod.invoke(manager)).intValue();
                } catch (Exception e) {
                    // fillet level unavailable, keep -1
                }
                // && binds tighter than ||, so the theme fillet is used when level is 0, or when
                // it exceeds the default radius and level is above 1. At density 2 (default 60
                // px), level 0 takes any fillet, level 2 with 80 px takes 80, and level 2 with 40
                // px, level 1 or −1 keep 60.
                if (((float) filletSize) > this.defaultCornerSize && level > 1 || level == 0) {
                    this.cornerSize = (float) filletSize;
                } else {
                    this.cornerSize = this.defaultCornerSize;
                }
            }
            invalidate();
        }
    }

    /**
     * Stops a running release and starts the press at the current progress, so the press does not
     * jump back to rest.
     */
    public void startPressAnim() {
        if (this.releaseAnimator != null && this.releaseAnimator.isRunning()) {
            this.releaseAnimator.cancel();
        }
        if (this.pressAnimator != null) {
            // setCurrentFraction exists only from API 22. On API 21 and below the press plays from
            // its beginning.
            if (Build.VERSION.SDK_INT > 21) {
                this.pressAnimator.setCurrentFraction(this.animFraction);
            }
            this.pressAnimator.start();
        }
    }

    public void startReleaseAnim() {
        if (this.pressAnimator != null && this.pressAnimator.isRunning()) {
            this.pressAnimator.cancel();
        }
        if (this.releaseAnimator != null) {
            if (Build.VERSION.SDK_INT > 21) {
                // The release values run 1→0, so it starts 1 − animFraction of the way through.
                // For example, animFraction 0.7 starts it 30% in.
                this.releaseAnimator.setCurrentFraction(1.0f - this.animFraction);
            }
            this.releaseAnimator.start();
        }
    }

    public void setThemeEnabled(boolean themeEnabled) {
        this.themeEnabled = themeEnabled;
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public int getBgLineColor() {
        return this.bgLineColor;
    }

    public float getLineMaxWidth() {
        return this.lineMaxWidth;
    }

    public float getLineMinWidth() {
        return this.lineMinWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both shapes are inset by half the maximum stroke width so the widest outline stays
        // inside the view bounds. The inset does not follow the thinner animated stroke.
        float centerLineWidth = this.lineMaxWidth / 2.0f;
        if (this.showRoundRectBg) {
            this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Fill and stroke share one Paint, so style and color are set again before each shape.
            this.paint.setColor(isEnabled() ? this.bgColor : withAlpha(this.bgColor, 0.3f));
            canvas.drawRoundRect(centerLineWidth, centerLineWidth, ((float) getWidth()) - centerLineWidth, ((float) getHeight()) - centerLineWidth, this.cornerSize, this.cornerSize, this.paint);
        }
        if (this.showLineBg) {
            // The text color is set on each draw so it matches the outline, including the 30%
            // alpha used while disabled.
            setTextColor(isEnabled() ? this.bgLineColor : withAlpha(this.bgLineColor, 0.3f));
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setColor(isEnabled() ? this.bgLineColor : withAlpha(this.bgLineColor, 0.3f));
            this.paint.setStrokeWidth(this.lineWidth);
            canvas.drawRoundRect(centerLineWidth, centerLineWidth, ((float) getWidth()) - centerLineWidth, ((float) getHeight()) - centerLineWidth, this.cornerSize, this.cornerSize, this.paint);
        }
        // Called last so the text is drawn on top of the fill and outline.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On a 1080 px wide screen the threshold is 723.6 px, so a 600 px button presses to 0.9
        // and a wider one to 0.95.
        this.targetScale = ((float) getWidth()) < ((float) getResources().getDisplayMetrics().widthPixels) * 0.67f ? 0.9f : 0.95f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whatever branch runs, the event then goes to Button's handler, so clicks work without
        // animation.
        switch (event.getAction()) {
            // When the animation is not allowed, control falls through to the release
            // case, which repeats the check and does nothing.
            case MotionEvent.ACTION_DOWN:
                if (isEnabled() && (this.allowAnimByRom || this.allowAnim)) {
                    startPressAnim();
                    break;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isEnabled() && (this.allowAnimByRom || this.allowAnim)) {
                    startReleaseAnim();
                    break;
                }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 0 is View.VISIBLE, so the theme is reapplied only when the view becomes visible.
        if (visibility == 0) {
            applyTheme();
        }
    }

    /**
     * These setters redraw through applyScale, which also reapplies the current scale and stroke
     * width.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        applyScale();
    }

    public void setBgLineColor(int bgLineColor) {
        this.bgLineColor = bgLineColor;
        applyScale();
        // Marks the color as chosen by the caller so applyTheme stops overriding it.
        this.lineColorCustomized = true;
    }

    /**
     * Sets both radii, but a later applyTheme can still replace cornerSize with the theme fillet.
     */
    public void setDefaultCornerSize(float size) {
        this.cornerSize = size;
        this.defaultCornerSize = size;
        invalidate();
    }

    public void setLineMaxWidth(float lineMaxWidth) {
        this.lineMaxWidth = lineMaxWidth;
        applyScale();
    }

    public void setLineMinWidth(float lineMinWidth) {
        this.lineMinWidth = lineMinWidth;
        applyScale();
    }

    public void setShowLineBg(boolean showLineBg) {
        this.showLineBg = showLineBg;
        applyScale();
    }

    public void setShowRoundRectBg(boolean showRoundRectBg) {
        this.showRoundRectBg = showRoundRectBg;
        applyScale();
    }
}
