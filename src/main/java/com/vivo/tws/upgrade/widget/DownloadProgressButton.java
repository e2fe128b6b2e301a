/*
 * A round-rect button that doubles as a download progress bar. In state 2, drawBackground paints a
 * track in secondColor and fills the finished part in firstColor, or with a firstEndColor shader,
 * clipped to the track. It then outlines the track, and drawText paints the percentage on top. In
 * other states the text goes through the normal Button text. Progress arrives as whole percents in
 * refreshProgress, which animates jumps larger than one percent, and is stored as a 0..1 fraction.
 * Changes don't invalidate directly; they post message 1 through ProgressHandler, which
 * invalidates 16 ms later.
 */
package com.vivo.tws.upgrade.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.vivo.ui.base.widget.CustomAnimRoundRectButton;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.NumberFormat;

import resources.StyleableRes;
import app.resources2.ColorRes;
import app.resources2.DimenRes;

import app.util2.TwsLog;

public class DownloadProgressButton extends CustomAnimRoundRectButton {

    /**
     * Holds the view only weakly, so a pending redraw message doesn't keep a detached button
     * reachable. Messages that arrive after the view is gone are dropped.
     */
    static class ProgressHandler extends Handler {
        private WeakReference<DownloadProgressButton> viewRef;

        private ProgressHandler(DownloadProgressButton view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            WeakReference<DownloadProgressButton> weakReference = this.viewRef;
            if (!(weakReference == null || weakReference.get() == null)) {
                Button downloadProgressButton = (DownloadProgressButton) this.viewRef.get();
                if (message.what == 1) {
                    downloadProgressButton.invalidate();
                }
            }
        }
    }

    /**
     * Static entry points that route to setState, to updateText with a redraw, and to
     * refreshProgress.
     */
    public static void applyState(DownloadProgressButton downloadProgressButton, int state) {
        downloadProgressButton.setState(state);
    }

    public static void applyText(DownloadProgressButton downloadProgressButton, CharSequence text) {
        downloadProgressButton.updateText(text, true);
    }

    public static void applyProgress(DownloadProgressButton downloadProgressButton, int progress) {
        downloadProgressButton.refreshProgress(progress);
    }

    /**
     * Update listeners are removed before cancel(), so the cancelled animation can't push another
     * value into setProgressValue. The field is then cleared so refreshProgress can tell that no
     * animation is running.
     */
    private void cancelAnimator() {
        this.animator.removeAllUpdateListeners();
        this.animator.removeAllListeners();
        this.animator.cancel();
        this.animator = null;
    }

    // replaces the alpha channel with a fixed value of about 10%
    private int withAlpha(int color) {
        return (Math.min(255, Math.max(0, (int) 25.5f)) << 24) + (color & 16777215);
    }

    /**
     * Formats progress as a locale percentage, for example 0.42 becomes "42%". Negative progress
     * is written back as 0 before formatting. If formatting throws, the previous currentText is
     * kept, and an empty result comes back as "".
     */
    private CharSequence getProgressString() {
        NumberFormat format = NumberFormat.getPercentInstance();
        if (this.progress < 0.0f) {
            this.progress = 0.0f;
        } else if (this.progress > 1.0f) {
            this.progress = 100.0f;
        }
        try {
            this.currentText = format.format((double) this.progress);
        } catch (Exception exception) {
            TwsLog.errorWithThrowable("DownloadProgressButton", "format Percent error", exception);
        }
        if (TextUtils.isEmpty(this.currentText)) {
            return "";
        }
        return this.currentText;
    }

    /**
     * Starts as the second-colour attribute; updateFirstColor later replaces it with firstColor at
     * low alpha.
     */
    private int firstColorAlpha;
    private int textColorValue;
    /**
     * Last whole percent passed to refreshProgress, used as the base for deciding whether the next
     * value is animated.
     */
    private int lastProgress;

    private RectF bounds;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint strokePaint;
    /**
     * Starts at -1, so the constructor's setState(0) always counts as a change and schedules the
     * first redraw.
     */
    private int state = -1;
    /**
     * Share of the download done, as a fraction fed from refreshProgress.
     */
    private float progress;
    private float radius;
    private float textSize;
    private float strokeWidthPx;
    private CharSequence currentText;
    private int viewHeight;
    private int viewWidth;
    private ProgressHandler handler;
    private LinearGradient gradient;

    private int firstColor;
    /**
     * -1 turns off the gradient shader in state 2, leaving plain firstColor.
     */
    private int firstEndColor = -1;
    private int secondColor;

    private int strokeColor;
    private boolean strokeEnabled = false;
    /**
     * Default width in pixels, used when the attribute is absent.
     */
    private int strokeWidth = 9;
    ValueAnimator animator;
    private LinearInterpolator linearInterpolator;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In layout preview the constructor stops after super, leaving handler and paints unset;
        // onDraw also skips custom drawing in edit mode.
        if (isInEditMode()) {
            return;
        }

        initAttributes(context, attrs);
    }

    /**
     * Reads the styled attributes, each falling back to a colour or dimension resource, then
     * creates the paints and enters state 0. The TypedArray is recycled in finally even if a
     * lookup throws.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        setNightModeReflect(0);
        handler = new ProgressHandler(this);
        setClickable(true);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.DownloadProgressButton);
        try {
            firstColor = array.getColor(StyleableRes.DownloadProgressButton_progress_btn_background_color,
                    getResources().getColor(ColorRes.download_button_bg_rom13, null));
            firstColorAlpha = array.getColor(StyleableRes.DownloadProgressButton_progress_btn_background_second_color,
                    getResources().getColor(ColorRes.download_button_bg_rom13, null));
            secondColor = firstColorAlpha;
            firstEndColor = array.getColor(
                    StyleableRes.DownloadProgressButton_progress_btn_background_first_end_color,
                    getResources().getColor(ColorRes.download_button_progress_color_rom13, null));
            radius = array.getDimension(StyleableRes.DownloadProgressButton_progress_btn_radius, 0.0f);
            textColorValue = array.getColor(StyleableRes.DownloadProgressButton_progress_btn_text_color,
                    context.getColor(ColorRes.vigour_btn_hightlight_text));

            textSize = array.getDimension(StyleableRes.DownloadProgressButton_progress_btn_text_size,
                    getResources().getDimension(DimenRes.text_size_16));

            strokeEnabled = array.getBoolean(
                    StyleableRes.DownloadProgressButton_progress_btn_stroke_enable, strokeEnabled);
            strokeWidth = array.getDimensionPixelSize(
                    StyleableRes.DownloadProgressButton_progress_btn_stoke_width, strokeWidth);
            strokeColor = context.getColor(ColorRes.vigour_btn_hightlight_text);
            strokeColor = array.getColor(StyleableRes.DownloadProgressButton_progress_btn_stoke_color,
                    strokeColor);
            strokeWidthPx = strokeWidth;
            radius = getResources().getDimension(DimenRes.vivo_dp_30);
            strokeEnabled = true;
        } finally {
            array.recycle();
        }
        progress = 0.0f;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        // The software layer gives the view its own bitmap, so the SRC_ATOP fill in drawBackground
        // blends with what this view has drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, textPaint);
        bounds = new RectF();
        setState(0);
        scheduleRedraw();
    }

    public void updateTextColor(int textColor, boolean updateUI) {
        textColorValue = textColor;
        if (updateUI) {
            scheduleRedraw();
        }
    }

    /**
     * Press and release animations are skipped while the button isn't clickable. drawBackground
     * turns clickable off in states 1 to 4, so these only run in other states, and only after a
     * draw has applied the state.
     */
    @Override
    public void startPressAnim() {
        if (!isClickable()) {
            return;
        }
        super.startPressAnim();
    }

    @Override
    public void startReleaseAnim() {
        if (!isClickable()) {
            return;
        }
        super.startReleaseAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()) {
            drawBackground(canvas);
            drawText(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is cached for drawText, which centres and shrinks the text by viewWidth.
        viewWidth = w;
        viewHeight = h;
        bounds.left = 0.0f;
        bounds.top = 0.0f;
        bounds.right = (float) w;
        bounds.bottom = (float) h;
        gradient = new LinearGradient(0, 0, w, 0, Color.RED, Color.GREEN, Shader.TileMode.CLAMP);
    }

    public void scheduleRedraw() {
        handler.sendEmptyMessageDelayed(1, 16);
    }

    /**
     * Bounds are refilled from the measured size on every draw before the state decides what to
     * paint.
     */
    private void drawBackground(Canvas canvas) {
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            bounds.left = (float) getMeasuredWidth();
            bounds.top = (float) getMeasuredHeight();
            bounds.right = 0.0f;
            bounds.bottom = 0.0f;
        } else {
            bounds.left = 0.0f;
            bounds.top = 0.0f;
            bounds.right = (float) getMeasuredWidth();
            bounds.bottom = (float) getMeasuredHeight();
        }
        // state 2 draws the progress bar; states 1, 3 and 4 are not clickable
        switch (state) {
            case 2:
                setClickable(false);
                fillPaint.setShader(null);
                fillPaint.setColor(secondColor);
                canvas.save();
                canvas.drawRoundRect(bounds, radius, radius, fillPaint);
                // The fill width scales the right edge by the fraction. For example, width 300 and
                // progress 0.4 give 120.
                float left = bounds.right * progress;
                // SRC_ATOP paints only where the track is already drawn, so the square-cornered
                // fill takes on the track's rounded ends.
                PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
                fillPaint.setColor(firstColor);
                fillPaint.setXfermode(porterDuffXfermode);
                if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    left = bounds.left * (1 - progress);
                }
                if (firstEndColor != -1) {
                    gradient = new LinearGradient(0, 0, left, 0, firstEndColor, firstEndColor, Shader.TileMode.CLAMP);
                    fillPaint.setShader(gradient);
                }
                canvas.drawRoundRect(bounds.left, bounds.top, left, bounds.bottom, 0, 0, fillPaint);
                canvas.restore();
                // Shader and xfermode are reset so the next track draw starts plain.
                fillPaint.setShader(null);
                fillPaint.setXfermode(null);
                drawStroke(canvas);
                break;
            case 1:
            case 3:
            case 4:
                setClickable(false);
                break;
            default:
                setClickable(true);
                break;
        }
    }

    /**
     * Insets by half the stroke so the outline stays inside the padded area. strokeWidth / 2 is
     * integer division, so 9 gives 4. The stroke paint is created once, on first use.
     */
    private void drawStroke(Canvas canvas) {
        if (strokeEnabled) {
            if (strokePaint == null) {
                strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidthPx);
            float left = (float) (getPaddingStart() + (strokeWidth / 2));
            float top = (float) (getPaddingTop() + (strokeWidth / 2));
            float right = (float) (getWidth() - getPaddingEnd() - (strokeWidth / 2));
            float bottom = (float) ((getHeight() - getPaddingBottom()) - (strokeWidth / 2));
            canvas.drawRoundRect(left, top, right, bottom, radius, radius, strokePaint);
        }
    }

    private void drawText(Canvas canvas) {
        textPaint.setTextSize(textSize);

        // This baseline centres the text vertically: half the height minus the midpoint of descent
        // and ascent. Ascent is negative, so the baseline moves down.
        float y = ((float) (canvas.getHeight() >> 1)) - ((textPaint.descent() / 2.0f) + (textPaint.ascent() / 2.0f));
        if (currentText == null) {
            currentText = "";
        }
        float measureText = textPaint.measureText(currentText.toString());
        // shrink the text so that it fits into the view width
        float newSize = Math.min(textSize, (textSize * ((float) viewWidth)) / measureText);
        if (newSize != textSize) {
            textPaint.setTextSize(newSize);
            measureText = textPaint.measureText(currentText.toString());
        }
        // Outside state 2 the text is handed to the Button's own text drawing, and no progress
        // text is painted.
        if (state != 2) {
            setText(currentText.toString());
            return;
        }

        textPaint.setShader(null);
        textPaint.setColor(textColorValue);
        // Centred horizontally, using the width measured at the final text size.
        canvas.drawText(currentText.toString(), ((float) viewWidth - measureText) / 2.0f, y, textPaint);
    }

    public void setCurrentText(CharSequence text) {
        updateText(text, true);
    }

    public void setCurrentText(int resId) {
        setCurrentText(getContext().getResources().getText(resId));
    }

    /**
     * Equal values are ignored. Outside state 2 the fraction is only stored; in state 2 the
     * percent text is rebuilt and a redraw is posted.
     */
    public void setProgressValue(float value) {
        if (progress != value) {
            progress = value;
            if (state == 2) {
                setCurrentText(getProgressString());
                scheduleRedraw();
            }
        }
    }

    /**
     * For example, lastProgress 10 and progress 40 start a 200 ms linear animation over 11 to 40,
     * with each step divided by 100 and passed to setProgressValue. A step from 10 to 11, or any
     * decrease, sets the value at once. A new call first cancels any running animation.
     */
    public void refreshProgress(int progress) {
        TwsLog.debug("DownloadProgressButton", "refreshProgress :" + progress);
        if (animator != null) {
            cancelAnimator();
        }
        if (progress - lastProgress > 1) {
            animator = ValueAnimator.ofInt(lastProgress + 1, progress);
            if (null == linearInterpolator) {
                linearInterpolator = new LinearInterpolator();
            }
            animator.setInterpolator(linearInterpolator);
            animator.setDuration(200L);
            animator.addUpdateListener(animation -> {
                handleAnimationUpdate(animation);
            });
            animator.start();
        } else {
            TwsLog.debug("DownloadProgressButton", "refreshProgress normal:" + progress);
            setProgressValue(progress / 100.0f);
        }
        // Stored even while an animation is still running, so the next call compares against the
        // requested value, not the one drawn.
        lastProgress = progress;
    }

    private void handleAnimationUpdate(ValueAnimator animation) {
        TwsLog.debug("DownloadProgressButton", "onAnimationUpdate:" + animation.getAnimatedValue());
        setProgressValue(((Integer) animation.getAnimatedValue()).intValue() / 100.0f);
    }

    /**
     * Only a real change has any effect. Entering state 1 resets progress to 0 and the text to the
     * zero-percent string; other states keep progress and text.
     */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            if (state == 1) {
                progress = 0.0f;
                setCurrentText(getProgressString());
            }
            scheduleRedraw();
        }
    }

    /**
     * These setters pass updateUI false, so they only store the value. A redraw waits for
     * scheduleRedraw or another update.
     */
    public void setBackgroundFirstColor(int firstColor) {
        updateFirstColor(firstColor, false);
    }

    public void setBackgroundFirstEndColor(int firstColor) {
        updateFirstEndColor(firstColor, false);
    }

    public void setBackgroundSecondColor(int secondColor) {
        updateSecondColor(secondColor, false);
    }

    @Override
    public void setTextColor(int textColor) {
        updateTextColor(textColor, false);
    }

    public void setButtonRadius(float radius) {
        updateRadius(radius, false);
    }

    /**
     * Also derives firstColorAlpha from the new colour through withAlpha.
     */
    public void updateFirstColor(int firstColor, boolean updateUI) {
        this.firstColor = firstColor;
        firstColorAlpha = withAlpha(firstColor);
        if (updateUI) {
            scheduleRedraw();
        }
    }

    public void updateFirstEndColor(int firstEndColor, boolean updateUI) {
        this.firstEndColor = firstEndColor;
        if (updateUI) {
            scheduleRedraw();
        }
    }

    public void updateSecondColor(int secondColor, boolean updateUI) {
        this.secondColor = secondColor;
        if (updateUI) {
            scheduleRedraw();
        }
    }

    public void updateRadius(float radius, boolean updateUI) {
        this.radius = radius;
        if (updateUI) {
            scheduleRedraw();
        }
    }

    public void updateText(CharSequence text, boolean updateUI) {
        this.currentText = text;
        if (updateUI) {
            scheduleRedraw();
        }
    }

    /**
     * Calls View's hidden setNightMode(int) through reflection. If the method is missing or can't
     * be invoked, the exception is only logged as a warning.
     */
    private void setNightModeReflect(int mode) {
        try {
            Method setNightMode = View.class.getDeclaredMethod("setNightMode", int.class);
            setNightMode.setAccessible(true);
            setNightMode.invoke(this, mode);
        } catch (Exception exception) {
            TwsLog.warnWithThrowable("DownloadProgressButton", "setNightMode failed", exception);
        }
    }
}
