/*
 * Scales and tints a button while it is touched. A press animation shrinks it toward
 * pressScaleX/pressScaleY and tints its background toward endColor, and a release animation runs
 * back from whatever scale and color were reached. initAttributes reads sizes, durations,
 * interpolators and the end color from styled attributes into static fields, so all instances
 * share the values loaded last. onLayout may deepen the press scale and then builds the press
 * animator; the touch handler restarts it on down and builds a fresh release animator on up or
 * cancel. Animations run only while the button is enabled and either the ROM check or setAllowAnim
 * permits them.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.Button;

import java.lang.reflect.Method;

import vb.ConsoleMessageAdapter;
import vb.StyleRes;
import vb.FileUtils;

public class AnimButton extends Button {
    /**
     * The fields from here through downInterpolator are static, so every AnimButton shares one
     * set: each constructor's initAttributes overwrites them, and any instance's onLayout can
     * lower the press scales for all of them.
     */
    private static int downDuration;
    private static float normalScale = 1.0f;
    private static float pressScaleX;
    private static float pressScaleY;
    private static int startColor = -1;
    private static int endColor;
    private static int upDuration;
    private static PathInterpolator upInterpolator;
    private static PathInterpolator downInterpolator;

    /**
     * Receives the lifecycle events of the release animation's color animator, which
     * startReleaseAnim forwards; the press animation reports nothing here.
     */
    public interface AnimationListener {
        void onAnimationCancel();

        void onAnimationEnd();

        void onAnimationRepeat();

        void onAnimationStart();
    }
    /**
     * In onLayout, a button narrower than this fraction of the screen width gets the deeper 0.85
     * press scale.
     */
    private float widthRatio = 0.67f;
    /**
     * The scale and color reached by the latest press or release update. startReleaseAnim uses
     * them as its start values, so a release continues from wherever the press stopped.
     */
    private float currentScaleX;
    private float currentScaleY;
    private int currentColor;
    /**
     * Either flag enables the touch animations: callers set allowAnim, and the ROM version check
     * in initAttributes sets allowAnimByRom.
     */
    private boolean allowAnim = false;
    private boolean allowAnimByRom;
    private AnimationListener listener;
    private AnimatorSet pressAnimator;
    private AnimatorSet releaseAnimator;
    private int screenHeight;
    private int screenWidth;

    /**
     * This constructor has no attribute set, so initAttributes loads the default style values.
     */
    public AnimButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(21)
    public AnimButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    /**
     * Every constructor calls this after super, so styled values and screen size are ready before
     * the first layout builds the animators.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, FileUtils.AnimButton, 0, StyleRes.AnimButton);
        // Defaults apply when the attribute is absent from both attrs and the default style: 0.95
        // for each press scale, 250 ms up and 300 ms down.
        pressScaleX = ta.getFloat(FileUtils.AnimButton_X_SCALE, 0.95f);
        pressScaleY = ta.getFloat(FileUtils.AnimButton_Y_SCALE, 0.95f);
        // The cast assumes the referenced resource inflates to a PathInterpolator; any other
        // interpolator type throws ClassCastException here.
        upInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, ta.getResourceId(FileUtils.AnimButton_UP_INTERPOLATOR, ConsoleMessageAdapter.vigour_button_touch_up_interpolator));
        downInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, ta.getResourceId(FileUtils.AnimButton_DOWN_INTERPOLATOR, ConsoleMessageAdapter.vigour_button_touch_down_interpolator));
        upDuration = ta.getInteger(FileUtils.AnimButton_UP_DURATION, 250);
        downDuration = ta.getInteger(FileUtils.AnimButton_DOWN_DURATION, 300);
        endColor = ta.getColor(FileUtils.AnimButton_END_TINT_COLOR, -3487030);
        // Recycled only after every read; the TypedArray must not be used afterwards.
        ta.recycle();
        // If the reflective lookup below throws for any reason, this default is kept, so the ROM
        // check passes and animation stays allowed.
        float romVersion = 12.0f;
        try {
            Class clz = Class.forName("android.os.FtBuild");
            Method method = clz.getMethod("getRomVersion");
            romVersion = ((Float) method.invoke(null)).floatValue();
        } catch (Exception e) {
            // ROM version unavailable, keep the default
        }
        this.allowAnimByRom = romVersion >= 12.0f;
        Resources r = getResources();
        // Screen size is captured once, at construction. onLayout compares the button width
        // against these stored values.
        DisplayMetrics dm = r.getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
    }

    /**
     * Builds a fresh press animator from the current static scales and colors. Only the update
     * listeners push values into the view state: the color one tints the background, and the scale
     * ones record progress for startReleaseAnim.
     */
    private void initAnimators() {
        ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofArgb(this, "color", new int[]{startColor, endColor});
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", new float[]{normalScale, pressScaleX});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", new float[]{normalScale, pressScaleY});
        this.pressAnimator = new AnimatorSet();
        this.pressAnimator.setDuration((long) downDuration);
        this.pressAnimator.setInterpolator(downInterpolator);
        this.pressAnimator.playTogether(new Animator[]{backgroundColorAnimator, scaleXAnimator, scaleYAnimator});
        backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AnimButton.this.currentColor = ((Integer) animation.getAnimatedValue()).intValue();
                AnimButton.this.tintBackground(AnimButton.this.currentColor);
            }
        });
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AnimButton.this.currentScaleX = ((Float) animation.getAnimatedValue()).floatValue();
            }
        });
        scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AnimButton.this.currentScaleY = ((Float) animation.getAnimatedValue()).floatValue();
            }
        });
    }

    /**
     * Does nothing until the first layout has built pressAnimator; otherwise it cancels the
     * running press and plays it again from its first frame.
     */
    @TargetApi(21)
    public void startPressAnim() {
        if (this.pressAnimator != null) {
            this.pressAnimator.cancel();
            this.pressAnimator.start();
        }
    }

    /**
     * Cancels the press so the two sets do not drive scale at once, then animates from the last
     * recorded press values back to normal.
     */
    @TargetApi(21)
    public void startReleaseAnim() {
        if (this.pressAnimator != null) {
            this.pressAnimator.cancel();
        }
        ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofArgb(this, "color", new int[]{this.currentColor, startColor});
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", new float[]{this.currentScaleX, normalScale});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", new float[]{this.currentScaleY, normalScale});
        this.releaseAnimator = new AnimatorSet();
        // Duration scales with how far the press got. With upDuration 250 and pressScaleX 0.95, a
        // full press (currentScaleX 0.95) gives 250 ms, and a release at 0.97 gives 250 × 0.97 /
        // 0.95 ≈ 255 ms, cast down to 255.
        this.releaseAnimator.setDuration((long) ((int) ((((float) upDuration) * this.currentScaleX) / pressScaleX)));
        this.releaseAnimator.setInterpolator(upInterpolator);
        this.releaseAnimator.playTogether(new Animator[]{backgroundColorAnimator, scaleXAnimator, scaleYAnimator});
        backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AnimButton.this.currentColor = ((Integer) animation.getAnimatedValue()).intValue();
                AnimButton.this.tintBackground(AnimButton.this.currentColor);
            }
        });
        // Only the color child carries the external listener, so callers get one start, end,
        // cancel or repeat event per release rather than three.
        backgroundColorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (AnimButton.this.listener != null) {
                    AnimButton.this.listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (AnimButton.this.listener != null) {
                    AnimButton.this.listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (AnimButton.this.listener != null) {
                    AnimButton.this.listener.onAnimationCancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (AnimButton.this.listener != null) {
                    AnimButton.this.listener.onAnimationRepeat();
                }
            }
        });
        this.releaseAnimator.start();
    }

    /**
     * Keeps the existing background drawable and tints it. The call is skipped when there is no
     * background.
     */
    @TargetApi(21)
    public void tintBackground(int color) {
        Drawable background = getBackground();
        if (background != null) {
            background.setTint(color);
            // MULTIPLY combines the tint with the drawable's own colors instead of replacing them,
            // so shapes and shading in the background stay visible.
            background.setTintMode(PorterDuff.Mode.MULTIPLY);
            setBackground(background);
        }
    }

    /**
     * Runs on every layout pass, not only on size changes.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: on a 1080 px wide screen the threshold is 723.6 px, so a 600 px button switches
        // to 0.85, while a full-width button keeps the styled scale.
        if (((float) getWidth()) < this.widthRatio * ((float) this.screenWidth)) {
            pressScaleX = 0.85f;
            pressScaleY = 0.85f;
        }
        // Rebuilt after the scale adjustment so the new press animator uses the scale just chosen;
        // any previous set is replaced.
        initAnimators();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // When the animation is not allowed, control falls through to the release
            // case, which fails the same check and does nothing.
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
        // The event always reaches Button's own handling, so clicks and pressed state work whether
        // or not an animation ran.
        return super.onTouchEvent(event);
    }

    public void setAllowAnim(boolean allowAnim) {
        this.allowAnim = allowAnim;
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }
}
