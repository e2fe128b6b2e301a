/*
 * Animates a text tab between a normal and a selected look and draws an underline below its
 * baseline. One progress value, fraction, runs from 0 to 1 on select and back on deselect.
 * updateAppearance turns it into a blended text color and, for typeAnim 0, a scale and a width
 * between the measured normal and selected text widths; onDraw uses it for the underline's length
 * and alpha. setSelected starts the matching animator before the selected state changes, and each
 * animator's start listener cancels the other and resumes from the current fraction. The size and
 * color setters re-measure or recompute the widths and colors these steps depend on.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

public class ButtomLineTextTab extends TextView {
    /**
     * Shared by both animators, so select and deselect ease along the same curve.
     */
    public final static PathInterpolator interpolator = new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f);
    private int duration = 300;
    /**
     * Selection progress: 0 is the normal look and 1 the selected look. Both animator update
     * listeners write it.
     */
    private float fraction = 0f;
    private ValueAnimator selectAnimator, deselectAnimator;
    /**
     * Text scale for typeAnim 0, kept between frames because onDraw also uses it for the
     * unselected underline length.
     */
    private float scaleFactor;

    private int normalColor, selectedColor, currentColor;
    private float normalSize, selectSize;
    private float density;
    private boolean rtl;

    private int lineColor = 0xFF579CF8;
    private int lineOffsetY = 0;
    private int lineWidth = 0;
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 scales the text and sizes the underline from the left. 1 keeps the text size fixed and
     * centers the underline. Both updateAppearance and onDraw branch on it.
     */
    private int typeAnim = 0;
    private Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Text widths measured at selectSize and at normalSize by updateTextSize, and the width
     * interpolated between them by updateAppearance.
     */
    float selectedTextWidth;
    float normalTextWidth;
    float currentWidth;

    public ButtomLineTextTab(Context context) {
        super(context);
        init();
    }

    public ButtomLineTextTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtomLineTextTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ButtomLineTextTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void updateAppearance() {
        // The color is blended for every typeAnim; scale and width change only for typeAnim 0.
        currentColor = blendColor(fraction, normalColor, selectedColor);
        setTextColor(currentColor);
        if (typeAnim == 0) {  //放大动效
            // The factor grows from 1 to selectSize / normalSize. With normal 36 px and selected
            // 50 px, fraction 0.5 gives 1 + 0.5 × 14 / 36 ≈ 1.19 and fraction 1 gives about 1.39,
            // while the paint itself stays at normalSize.
            scaleFactor = (1 + fraction * ((selectSize - normalSize) / normalSize));
            // The pivot sits on the leading edge at the baseline, so text grows away from the
            // start side and keeps its baseline. rtl comes from onLayout.
            setPivotX(rtl ? getWidth() : 0);
            setPivotY(getBaseline());
            setScaleX(scaleFactor);
            setScaleY(scaleFactor);
            // The view width follows the scaled text. For widths 80 and 111, fraction 0.5 gives
            // 95.5, cast to 95.
            currentWidth = normalTextWidth + fraction * (selectedTextWidth - normalTextWidth);
            setWidth((int) currentWidth);
        }
        requestLayout();
    }

    /**
     * Interpolates each ARGB channel separately after clamping v to [0, 1]. A channel going from 0
     * to 255 at v 0.5 gives 127.5, rounded to 128.
     */
    private int blendColor(float v, int beginColor, int endColor) {
        if (v < 0) {
            v = 0;
        }
        if (v > 1) {
            v = 1;
        }
        float beginA = ((beginColor >> 24) & 0xFF);
        float beginR = ((beginColor >> 16) & 0xFF);
        float beginG = ((beginColor >> 8) & 0xFF);
        float beginB = (beginColor & 0xFF);

        float endA = ((endColor >> 24) & 0xFF);
        float endR = ((endColor >> 16) & 0xFF);
        float endG = ((endColor >> 8) & 0xFF);
        float endB = (endColor & 0xFF);

        // An alpha of 255 shifted by 24 sets the sign bit, which is the usual int form of an
        // opaque color.
        return (Math.round(beginA + ((endA - beginA) * v)) << 24)
                | (Math.round(beginR + ((endR - beginR) * v)) << 16)
                | (Math.round(beginG + ((endG - beginG) * v)) << 8)
                | (Math.round(beginB + ((endB - beginB) * v)));
    }

    private ValueAnimator.AnimatorUpdateListener selectFractionListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            fraction = (float) animation.getAnimatedValue();
            updateAppearance();
        }
    };
    private ValueAnimator.AnimatorUpdateListener deselectFractionListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            fraction = (float) animation.getAnimatedValue();
            updateAppearance();
        }
    };

    /**
     * Start hooks only: they run when start() is called, before frames, which lets the other
     * animator be stopped first and this one be moved to the current progress.
     */
    private Animator.AnimatorListener selectListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (deselectAnimator != null) {
                deselectAnimator.cancel();
            }
            // Moves the 0→1 animator to the current fraction so a select that interrupts a
            // deselect carries on from the current look instead of from 0.
            selectAnimator.setCurrentFraction(fraction);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private Animator.AnimatorListener deselectListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
            if (selectAnimator != null) {
                selectAnimator.cancel();
            }
            // The deselect values run 1→0, so it starts 1 − fraction of the way through. For
            // example, fraction 0.7 starts it 30% in.
            deselectAnimator.setCurrentFraction(1 - fraction);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private void startSelectAnim() {
        // isSelected still reports the previous state here because setSelected calls super
        // afterwards. Selecting an already selected tab therefore starts nothing.
        if (isSelected()) {
            return;
        }
        selectAnimator.start();
    }

    private void startDeselectAnim() {
        if (!isSelected()) {
            return;
        }
        deselectAnimator.start();
    }

    /**
     * Sizes are given in dp and converted with the density. At density 2 the text runs from 36 px
     * to 50 px and the underline stroke is 14 px.
     */
    private void init() {
        density = getContext().getResources().getDisplayMetrics().density;
        normalSize = 18 * density;
        selectSize = 25 * density;
        linePaint.setStrokeWidth(7 * density);
        linePaint.setColor(lineColor);

        // Both colors come from the text color state list, for the enabled and the
        // enabled-plus-selected states, falling back to the current text color.
        normalColor = getTextColors().getColorForState(ENABLED_STATE_SET, getCurrentTextColor());
        selectedColor = getTextColors().getColorForState(ENABLED_SELECTED_STATE_SET, getCurrentTextColor());
        currentColor = normalColor;

        // The animators are created once, with their listeners, and take later duration changes
        // through setDuration.
        if (selectAnimator == null) {
            selectAnimator = ValueAnimator.ofFloat(0, 1);
            selectAnimator.setDuration(duration);
            selectAnimator.setInterpolator(interpolator);
            selectAnimator.addUpdateListener(selectFractionListener);
            selectAnimator.addListener(selectListener);
        }
        if (deselectAnimator == null) {
            deselectAnimator = ValueAnimator.ofFloat(1, 0);
            deselectAnimator.setDuration(duration);
            deselectAnimator.setInterpolator(interpolator);
            deselectAnimator.addUpdateListener(deselectFractionListener);
            deselectAnimator.addListener(deselectListener);
        }
    }

    /**
     * Replaces the two endpoint colors and repaints at the current fraction. The assignment to
     * currentColor is overwritten right away by the blend in updateAppearance.
     */
    public void setColors(ColorStateList colorStateList) {
        normalColor = colorStateList.getColorForState(ENABLED_STATE_SET, getCurrentTextColor());
        selectedColor = colorStateList.getColorForState(ENABLED_SELECTED_STATE_SET, getCurrentTextColor());
        currentColor = normalColor;
        updateAppearance();
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getNormalSize() {
        return normalSize;
    }

    public float getSelectSize() {
        return selectSize;
    }

    public int getLineOffsetY() {
        return lineOffsetY;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout direction is read here, so the pivot side in updateAppearance follows the last
        // layout.
        rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // New text changes both measured widths, so they are measured again on every text change.
        updateTextSize();
    }

    private void updateTextSize() {
        if (typeAnim == 0) {
            // The paint is measured at the selected size first and left at normalSize, which is
            // the size the text is actually drawn at.
            getPaint().setTextSize(selectSize);
            selectedTextWidth = getPaint().measureText(getText().toString());
            getPaint().setTextSize(normalSize);
            normalTextWidth = getPaint().measureText(getText().toString());

            // Until an animation runs, the width matches the current selection state.
            setWidth((int) (isSelected() ? selectedTextWidth : normalTextWidth));
        } else if (typeAnim == 1) {  //无动效
            // With no scale animation, the selected width equals the normal width, so selection
            // never changes the view width.
            getPaint().setTextSize(normalSize);
            normalTextWidth = getPaint().measureText(getText().toString());
            selectedTextWidth = normalTextWidth;
            setWidth((int) (normalTextWidth));
        }
        requestLayout();
    }

    /**
     * Applies to both animators straight away, including one that is already running.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        if (selectAnimator != null) {
            selectAnimator.setDuration(this.duration);
        }
        if (deselectAnimator != null) {
            deselectAnimator.setDuration(this.duration);
        }
    }

    public void setLineOffsetY(int lineOffsetY) {
        this.lineOffsetY = lineOffsetY;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(this.lineColor);
        invalidate();
    }

    public void setLineStrokeWidth(float width) {
        linePaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Only typeAnim 1 uses this. A positive value replaces the measured normalTextWidth when
     * onDraw runs.
     */
    public void setLineWidth(int width) {
        lineWidth = width;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            startSelectAnim();
        } else {
            startDeselectAnim();
        }
        // Runs after the animation start so the start methods see the previous state. If super ran
        // first, the early returns would skip every animation.
        super.setSelected(selected);
    }

    /**
     * Only the type is stored. Widths change at the next updateTextSize, and drawing follows it at
     * the next frame.
     */
    public void setTypeAnim(int type) {
        typeAnim = type;
    }

    /**
     * Changing either size re-measures both widths and resets the width to the current state.
     */
    public void setSelectSize(float size) {
        selectSize = size;
        updateTextSize();
    }

    public void setNormalSize(float size) {
        normalSize = size;
        updateTextSize();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float underlineYStart = getBaseline() + lineOffsetY;
        if (typeAnim == 0) {  //对齐左侧
            // While selected, the underline grows with fraction: for a selected text width of 100,
            // fraction 0.5 draws 50 px. Otherwise its length is scaleFactor times the selected
            // width.
            float lineWidth = (isSelected() ? fraction : scaleFactor) * selectedTextWidth;
            // Opaque while selected. Otherwise the alpha follows fraction, so fraction 0.5 during
            // a deselect gives 127.
            linePaint.setAlpha(isSelected() ? 255 : (int) (255 * fraction));
            canvas.drawLine(0, underlineYStart, lineWidth, underlineYStart, linePaint);
        } else if (typeAnim == 1) {  //对齐中心
            if (this.lineWidth > 0) {
                // The override writes into the measured width, so it stays in place until
                // updateTextSize measures again.
                normalTextWidth = this.lineWidth;
            }
            // Centers the underline. A width of 200 with a line of 80 starts at 60, and when
            // selected at fraction 0.5 it ends at 60 + 40 = 100.
            float drawLeft = (getWidth() - normalTextWidth) / 2;
            float drawRight = (isSelected() ? fraction * normalTextWidth : normalTextWidth) + drawLeft;
            linePaint.setAlpha(isSelected() ? 255 : (int) (255 * fraction));
            canvas.drawLine(drawLeft, getBaseline() + lineOffsetY, drawRight, getBaseline() + lineOffsetY, linePaint);
        }
        super.onDraw(canvas);
    }
}
