/*
 * Draws a two-state switch and animates it: a progress value from 0 (off) to 1 (on) drives the
 * thumb position, the thumb radius and colors blended from resource ColorStateLists, and every
 * change ends in invalidate. ValueAnimators move progress or the thumb radii, and their update
 * listeners recompute the layout fields that onDraw reads. onTouchEvent tells taps from horizontal
 * drags past a scaled slop. A tap or drag flips checked, starts the matching animator at a play
 * time taken from the current progress, and sets notifyPending, which the animator's end listener
 * turns into an OnCheckedChangeListener call. With androidVersion fixed at 13 in the constructor,
 * layout and drawing take the updateDarkLayout and drawDarkStyle branches. Reflection reaches a
 * View night-mode setter, a vibrator method and SystemProperties, and each reflective failure is
 * caught.
 */
package com.vivo.vivowidget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Checkable;
import android.widget.ImageView;

import java.lang.reflect.Method;

import vb.Colors;
import vb.Dimens;
import vb.Styles;

/**
 * Keeps the Checkable state in the checked field; setChecked and toggle change it without
 * animation or a listener call, while touches and performClick animate and notify.
 */
public class BbkMoveBoolButton extends ImageView implements Checkable {
    private boolean checked;
    /**
     * 0 means idle, 1 means pressed but not yet dragged, 2 means dragging; ACTION_DOWN sets 1, a
     * move past touchSlop sets 2, and notifyCheckedChanged and ACTION_CANCEL reset it to 0.
     */
    private int touchState;

    private int touchSlop;
    private float touchDownX;
    /**
     * Position between off (0) and on (1); the overshoot interpolator can push it outside that
     * range, so most consumers clamp it before use.
     */
    private float progress;
    private float thumbMinRadius;
    private float thumbMaxRadius;
    /**
     * Light-layout thumb radius at progress 0; thumbEndRadius is the radius at progress 1, and the
     * press and release animators move each of them toward a feedback radius.
     */
    private float thumbStartRadius;
    private float thumbEndRadius;
    private float thumbRadius;
    private float radiusBeginX;
    private float radiusEndX;
    private float thumbCenterX;
    private int bgBeginColor;
    private int bgEndColor;
    private int bgColor;
    private int thumbBeginColor;
    private int thumbEndColor;
    private int thumbColor;
    private int ringBeginColor;
    private int ringEndColor;
    private ColorStateList bgBeginColorList;
    private ColorStateList bgEndColorList;
    private ColorStateList thumbBeginColorList;
    private ColorStateList thumbEndColorList;
    private ColorStateList ringBeginColorList;
    private ColorStateList ringEndColorList;
    private Vibrator vibrator;
    /**
     * Set when checked has changed and the listener still has to be told; the end listeners of the
     * progress and release animators deliver the call once the animation finishes.
     */
    private boolean notifyPending;
    /**
     * Checked value at the end of the last completed gesture; ACTION_UP and ACTION_CANCEL compare
     * it with checked to decide whether a change occurred.
     */
    private boolean lastCheckedState;
    private boolean isRtl;
    float bitmapScaleY;
    private OnCheckedChangeListener checkedChangeListener;
    private ValueAnimator uncheckAnimator;
    private ValueAnimator checkAnimator;
    private ValueAnimator pressOffAnimator;
    private ValueAnimator pressOnAnimator;
    private ValueAnimator releaseOffAnimator;
    private ValueAnimator releaseOnAnimator;
    /**
     * True between start and end or cancel of any animator that carries checkAnimListener or
     * uncheckAnimListener; setChecked does nothing while it is set.
     */
    private boolean animating;
    private int bgOnHeight;
    private int bgOffHeight;
    private int bgCurrentHeight;
    private int bgOffWidth;
    private int thumbAlpha;
    private Bitmap thumbBitmap;
    private int ringSizeOuter;
    float bitmapScaleX;
    private int[] gradientColors;
    private float onFeedbackRadius;
    private float offFeedbackRadius;
    /**
     * Read once when the class loads; it is true only when the property equals "1", and it gates
     * the haptic calls in onTouchEvent.
     */
    private static boolean lraEnabled = "1".equals(getSystemProperty("persist.vivo.support.lra", "0"));
    private int topInset;
    private int bottomInset;
    private int horizontalPadding;
    private int leftInset;
    private float strokeWidth;
    private boolean darkStyle;
    private float androidVersion;
    private float clampedProgress;
    private float trackHeight;
    private float darkThumbMinRadius;
    private float darkThumbMaxRadius;
    private float darkThumbRadius;
    private int thumbCircleColor;
    private float ringStrokeWidth;
    private int ringColor;
    /**
     * Drag-derived position between 0 and 1 that the 0.4 and 0.6 thresholds in ACTION_MOVE compare
     * against; it is separate from progress, which only the animators move.
     */
    private float dragProgress;
    private float dragStartX;
    private String tag = "VivoMoveBoolButton";
    private boolean loading = false;
    /**
     * Static initializers run in textual order, so the lookup cached while lraEnabled was
     * initialized is reset to null here and is done again on the next getSystemProperty call.
     */
    private static Method systemPropsGetter = null;
    private boolean forceDraw = false;
    /**
     * onDraw draws the switch when this is 0 even while loading is set.
     */
    private int loadingState;
    private boolean isAndroid12;
    private boolean isAndroid13;
    private OvershootInterpolator overshootInterpolator;
    private PathInterpolator pathInterpolator;
    private int animDuration;
    Paint paint;
    private Animator.AnimatorListener checkAnimListener;
    private Animator.AnimatorListener uncheckAnimListener;
    private ValueAnimator.AnimatorUpdateListener offRadiusListener;
    private ValueAnimator.AnimatorUpdateListener onRadiusListener;
    private ValueAnimator.AnimatorUpdateListener progressListener;
    private float density;
    /**
     * While set, onTouchEvent ignores events and setChecked does nothing; notifyCheckedChanged
     * clears it.
     */
    private boolean togglePending;

    public BbkMoveBoolButton(Context context) {
        this(context, null);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // Supplies the library default style resource, so every shorter constructor ends in the
        // four-argument one.
        this(context, attrs, defStyleAttr, Styles.MoveBoolButtonStyle);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The switch starts checked; initDimensions sets the matching state_checked image state,
        // and lastCheckedState is copied from this value below.
        this.checked = true;
        this.togglePending = false;
        this.loadingState = 0;
        this.pathInterpolator = new PathInterpolator(0.2f, 0.4f, 0.2f, 1.0f);
        this.overshootInterpolator = new OvershootInterpolator(1.8f);
        this.animDuration = 250;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.checkAnimListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                BbkMoveBoolButton.this.animating = true;
                // Restores the full end radius so the thumb grows back to thumbMaxRadius even if a
                // press animation left it at the feedback radius.
                BbkMoveBoolButton.this.thumbEndRadius = BbkMoveBoolButton.this.thumbMaxRadius;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                BbkMoveBoolButton.this.animating = false;
                // A drag swaps in the overshoot interpolator; restoring the path interpolator here
                // keeps later taps and clicks from overshooting.
                BbkMoveBoolButton.this.checkAnimator.setInterpolator(BbkMoveBoolButton.this.pathInterpolator);
                // Checked already holds the new value when the animation ends, so the listener
                // sees the final state only after the thumb has settled.
                if (BbkMoveBoolButton.this.notifyPending) {
                    BbkMoveBoolButton.this.notifyCheckedChanged();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                BbkMoveBoolButton.this.animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        this.uncheckAnimListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                BbkMoveBoolButton.this.animating = true;
                // Resets the start radius so the off thumb ends at thumbMinRadius after a press
                // animation changed it.
                BbkMoveBoolButton.this.thumbStartRadius = BbkMoveBoolButton.this.thumbMinRadius;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                BbkMoveBoolButton.this.animating = false;
                BbkMoveBoolButton.this.uncheckAnimator.setInterpolator(BbkMoveBoolButton.this.pathInterpolator);
                if (BbkMoveBoolButton.this.notifyPending) {
                    BbkMoveBoolButton.this.notifyCheckedChanged();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                BbkMoveBoolButton.this.animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        // Drives thumbStartRadius from the off-side press and release animators, then recomputes
        // the layout so the radius change is redrawn.
        this.offRadiusListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BbkMoveBoolButton.this.thumbStartRadius = (Float) animation.getAnimatedValue();
                if (BbkMoveBoolButton.this.isAndroid13) {
                    BbkMoveBoolButton.this.updateDarkLayout();
                } else {
                    BbkMoveBoolButton.this.updateLightLayout();
                }
            }
        };
        // Same as offRadiusListener, but writes thumbEndRadius for the on-side press and release
        // animators.
        this.onRadiusListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BbkMoveBoolButton.this.thumbEndRadius = (Float) animation.getAnimatedValue();
                if (BbkMoveBoolButton.this.isAndroid13) {
                    BbkMoveBoolButton.this.updateDarkLayout();
                } else {
                    BbkMoveBoolButton.this.updateLightLayout();
                }
            }
        };
        // Shared by checkAnimator and uncheckAnimator; each frame writes progress and rebuilds the
        // layout, so two progress animators running at once would overwrite each other, which is
        // why onTouchEvent cancels one before starting the other.
        this.progressListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                BbkMoveBoolButton.this.progress = (Float) animation.getAnimatedValue();
                if (BbkMoveBoolButton.this.isAndroid13) {
                    BbkMoveBoolButton.this.updateDarkLayout();
                } else {
                    BbkMoveBoolButton.this.updateLightLayout();
                }
            }
        };
        this.darkStyle = false;
        // Fixed here rather than read from the platform, so isAndroid12, isAndroid13 and the
        // version checks elsewhere in the class all evaluate against 13.
        this.androidVersion = 13.0f;
        this.isAndroid12 = this.androidVersion >= 12.0f;
        this.isAndroid13 = this.androidVersion >= 13.0f;
        // Must run before the listener fields are used: it measures sizes, sets padding and builds
        // every animator, and those animators take the listeners assigned above.
        initDimensions(context);
        if (Build.VERSION.SDK_INT >= 23) {
            this.vibrator = getContext().getSystemService(Vibrator.class);
        }
        this.lastCheckedState = isChecked();
        try {
            // The checked exception from the reflective call is swallowed so the view is still
            // constructed on a platform without the method.
            applyNightMode(View.class, this, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the pixel sizes, resolves colors, and builds the six animators: two progress animators
     * for checking and unchecking, and four radius animators that shrink or grow the thumb on
     * press and restore it on release.
     */
    private void initAnimators() {
        this.ringSizeOuter = getResources().getDimensionPixelSize(Dimens.moveboolbutton_ring_size_outer);
        this.bgOffWidth = getResources().getDimensionPixelSize(Dimens.moveboolbutton_bg_off_width);
        this.radiusBeginX = getResources().getDimensionPixelSize(Dimens.moveboolbutton_radius_beginX);
        this.radiusEndX = getResources().getDimensionPixelSize(Dimens.moveboolbutton_radius_endX);
        this.bgOffHeight = getResources().getDimensionPixelSize(Dimens.moveboolbutton_bg_off_height);
        this.bgOnHeight = getResources().getDimensionPixelSize(Dimens.moveboolbutton_bg_on_height);
        this.thumbMinRadius = getResources().getDimensionPixelSize(Dimens.moveboolbutton_thumb_minR);
        this.thumbMaxRadius = getResources().getDimensionPixelSize(Dimens.moveboolbutton_thumb_maxR);
        this.thumbStartRadius = this.thumbMinRadius;
        this.thumbEndRadius = this.thumbMaxRadius;
        this.offFeedbackRadius = getResources().getDimensionPixelSize(Dimens.moveboolbutton_thumb_off_feedback_radius);
        this.onFeedbackRadius = getResources().getDimensionPixelSize(Dimens.moveboolbutton_thumb_on_feedback_radius);
        // Colors must be loaded after ringSizeOuter is read, because refreshColors may render the
        // thumb bitmap at that size.
        loadColorStateLists();
        refreshColors();
        // Both progress animators run for animDuration (250 ms); onTouchEvent seeks them with
        // setCurrentPlayTime so a toggle continues from the current progress.
        this.uncheckAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        this.uncheckAnimator.setInterpolator(this.pathInterpolator);
        this.uncheckAnimator.setDuration(this.animDuration);
        this.uncheckAnimator.addUpdateListener(this.progressListener);
        this.uncheckAnimator.addListener(this.uncheckAnimListener);
        this.checkAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.checkAnimator.setInterpolator(this.pathInterpolator);
        this.checkAnimator.setDuration(this.animDuration);
        this.checkAnimator.addUpdateListener(this.progressListener);
        this.checkAnimator.addListener(this.checkAnimListener);
        // The release animators carry the check and uncheck listeners as well, so a drag that ends
        // through a release animation still delivers the pending notification.
        this.releaseOnAnimator = ValueAnimator.ofFloat(this.onFeedbackRadius, this.thumbMaxRadius);
        this.releaseOnAnimator.setInterpolator(this.pathInterpolator);
        this.releaseOnAnimator.setDuration(this.animDuration);
        this.releaseOnAnimator.addUpdateListener(this.onRadiusListener);
        this.releaseOnAnimator.addListener(this.checkAnimListener);
        // Press animators have no lifecycle listener, so starting or cancelling them leaves the
        // animating flag and pending notifications untouched.
        this.pressOnAnimator = ValueAnimator.ofFloat(this.thumbMaxRadius, this.onFeedbackRadius);
        this.pressOnAnimator.setInterpolator(this.pathInterpolator);
        this.pressOnAnimator.setDuration(this.animDuration);
        this.pressOnAnimator.addUpdateListener(this.onRadiusListener);
        this.releaseOffAnimator = ValueAnimator.ofFloat(this.offFeedbackRadius, this.thumbMinRadius);
        this.releaseOffAnimator.setInterpolator(this.pathInterpolator);
        this.releaseOffAnimator.setDuration(this.animDuration);
        this.releaseOffAnimator.addUpdateListener(this.offRadiusListener);
        this.releaseOffAnimator.addListener(this.uncheckAnimListener);
        this.pressOffAnimator = ValueAnimator.ofFloat(this.thumbMinRadius, this.offFeedbackRadius);
        this.pressOffAnimator.setInterpolator(this.pathInterpolator);
        this.pressOffAnimator.setDuration(this.animDuration);
        this.pressOffAnimator.addUpdateListener(this.offRadiusListener);
    }

    /**
     * Used after the enabled state or the style changes, because the resolved colors depend on
     * getDrawableState and the dark flag.
     */
    private void updateDrawing() {
        refreshColors();
        if (this.isAndroid13) {
            updateDarkLayout();
        } else {
            updateLightLayout();
        }
    }

    /**
     * Looks up a declared setNightMode(int) on the given class, makes it accessible and invokes it
     * on the target; a missing method or a failing call propagates as an exception to the caller.
     */
    public static void applyNightMode(Class<?> cls, Object workspace, int mode) throws Exception {
        Method method = cls.getDeclaredMethod("setNightMode", Integer.TYPE);
        method.setAccessible(true);
        method.invoke(workspace, Integer.valueOf(mode));
    }

    private void refreshColors() {
        // A state that matches no entry in a list resolves to 0, which is fully transparent.
        this.bgBeginColor = this.bgBeginColorList.getColorForState(getDrawableState(), 0);
        this.bgEndColor = this.bgEndColorList.getColorForState(getDrawableState(), 0);
        this.thumbBeginColor = this.thumbBeginColorList.getColorForState(getDrawableState(), 0);
        this.thumbEndColor = this.thumbEndColorList.getColorForState(getDrawableState(), 0);
        this.ringBeginColor = this.ringBeginColorList.getColorForState(getDrawableState(), 0);
        this.ringEndColor = this.ringEndColorList.getColorForState(getDrawableState(), 0);
        if (!this.isAndroid13) {
            // The gradient thumb bitmap is only drawn by the light style, so it is rebuilt here
            // only on that path.
            this.thumbBitmap = createThumbBitmap(this.ringSizeOuter);
        }
    }

    // Calls the vendor-specific "vibratorPro" method when haptic feedback is enabled.
    private void vibrateFeedback() {
        if (this.vibrator == null) {
            return;
        }
        // The setting defaults to 1 when absent, so missing settings count as enabled; only an
        // explicit 0 suppresses the vibration.
        if (!(Settings.System.getInt(getContext().getContentResolver(), "haptic_feedback_enabled", 1) != 0)) {
            return;
        }
        Class clazz = this.vibrator.getClass();
        try {
            // The lookup is made on the runtime vibrator class; an absent method raises an
            // exception that is caught below, and the arguments are passed through as given.
            Method method = clazz.getDeclaredMethod("vibratorPro", Integer.TYPE, Long.TYPE, Integer.TYPE);
            if (method != null) {
                method.invoke(this.vibrator, 113, -1, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap scaleThumbBitmap(Bitmap bitmap) {
        float size;
        // The bitmap side scales with the thumb radius; with thumbRadius equal to thumbMaxRadius
        // the result is ringSizeOuter pixels, and at half that radius it is half that size.
        size = (this.thumbRadius * this.ringSizeOuter) / this.thumbMaxRadius;
        this.bitmapScaleY = size;
        this.bitmapScaleX = size;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Dividing by the source size turns the target size into scale factors, so the output is
        // bitmapScaleX by bitmapScaleY pixels whatever the input size.
        matrix.postScale(this.bitmapScaleX / width, this.bitmapScaleY / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Interpolates each ARGB channel separately after clamping fraction to 0..1; for example
     * fraction 0.5 between 0xFF000000 and 0xFFFFFFFF gives 127.5 per color channel, rounded to
     * 128, i.e. 0xFF808080.
     */
    private int blendColor(float fraction, int startColor, int endColor) {
        if (fraction < 0.0f) {
            fraction = 0.0f;
        }
        if (fraction > 1.0f) {
            fraction = 1.0f;
        }
        float startA = (float) ((startColor >> 24) & 255);
        float startR = (float) ((startColor >> 16) & 255);
        float startG = (float) ((startColor >> 8) & 255);
        float startB = (float) (startColor & 255);
        float endA = (float) ((endColor >> 24) & 255);
        float endR = (float) ((endColor >> 16) & 255);
        float endG = (float) ((endColor >> 8) & 255);
        float endB = (float) (endColor & 255);
        float red = ((endR - startR) * fraction) + startR;
        float green = ((endG - startG) * fraction) + startG;
        // Each rounded channel lies in 0..255, so shifting it into its own byte and OR-ing cannot
        // carry into a neighbouring channel.
        return (Math.round(((endB - startB) * fraction) + startB) | (Math.round(((endA - startA) * fraction) + startA) << 24)) | (Math.round(red) << 16) | (Math.round(green) << 8);
    }

    private void updateLightLayout() {
        // Thumb center moves linearly with unclamped progress, e.g. radiusBeginX 10, radiusEndX 30
        // and progress 0.25 give 15, while the alpha and radius below use the clamped value.
        this.thumbCenterX = this.radiusBeginX + ((this.radiusEndX - this.radiusBeginX) * this.progress);
        this.bgColor = blendColor(this.progress, this.bgBeginColor, this.bgEndColor);
        this.thumbColor = blendColor(this.progress, this.thumbBeginColor, this.thumbEndColor);
        this.thumbAlpha = (int) ((this.progress < 0.0f ? 0.0f : this.progress > 1.0f ? 1.0f : this.progress) * 255.0f);
        // Track height interpolates from bgOffHeight to bgOnHeight; the cast truncates, so the
        // height grows in whole pixels.
        this.bgCurrentHeight = (int) (((float) this.bgOffHeight) + (((float) (this.bgOnHeight - this.bgOffHeight)) * this.progress));
        this.thumbRadius = this.thumbStartRadius + ((this.thumbEndRadius - this.thumbStartRadius) * (this.progress < 0.0f ? 0.0f : this.progress > 1.0f ? 1.0f : this.progress));
        invalidate();
    }

    private void updateDarkLayout() {
        float f = this.progress;
        this.ringColor = blendColor(this.progress, this.ringBeginColor, this.ringEndColor);
        // Dark thumb radius grows from darkThumbMinRadius (8.5 dp) when off to darkThumbMaxRadius
        // (10 dp) when on.
        this.darkThumbRadius = this.darkThumbMinRadius + ((this.darkThumbMaxRadius - this.darkThumbMinRadius) * (f < 0.0f ? 0.0f : f > 1.0f ? 1.0f : f));
        this.thumbCircleColor = blendColor(this.progress, this.thumbBeginColor, this.thumbEndColor);
        invalidate();
    }

    /**
     * Renders a filled circle of diameter size whose fill is a linear gradient between the two
     * ring colors; the colors are also stored in gradientColors.
     */
    private Bitmap createThumbBitmap(int size) {
        int[] colors = new int[]{this.ringBeginColor, this.ringEndColor};
        this.gradientColors = colors;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap createBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        int[] shaderColors = this.gradientColors;
        // The gradient runs from (ringSizeOuter, 0) to (0, ringSizeOuter), a top-right to
        // bottom-left diagonal, and CLAMP keeps the end colors beyond it.
        paint.setShader(new LinearGradient((float) this.ringSizeOuter, 0.0f, 0.0f, (float) this.ringSizeOuter, shaderColors, new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawCircle((float) (size / 2), (float) (size / 2), (float) (size / 2), paint);
        return createBitmap;
    }

    @SuppressLint("ResourceAsColor")
    private void drawLightStyle(Canvas canvas) {
        this.paint.setColor(this.bgColor);
        // Track is a rounded rectangle of width bgOffWidth starting at horizontalPadding,
        // vertically centered, with corner radius half its current height so the ends are
        // semicircles.
        canvas.drawRoundRect((float) this.horizontalPadding, (float) ((getHeight() - this.bgCurrentHeight) / 2), (float) (this.horizontalPadding + this.bgOffWidth), (float) ((getHeight() + this.bgCurrentHeight) / 2), (float) (this.bgCurrentHeight / 2), (float) (this.bgCurrentHeight / 2), this.paint);
        // Opaque white is set first so that only the alpha below affects the bitmap draw;
        // thumbAlpha is 0 when off and 255 when on, so the gradient bitmap fades in as the switch
        // turns on.
        this.paint.setColor(-1);
        this.paint.setAlpha(this.thumbAlpha);
        canvas.drawBitmap(scaleThumbBitmap(this.thumbBitmap), ((((float) this.horizontalPadding) + this.thumbCenterX) - (this.bitmapScaleX / 2.0f)), (((float) getHeight()) - this.bitmapScaleY) / 2.0f, this.paint);
        // Setting a color replaces the alpha set above, so the solid thumb uses thumbColor's own
        // alpha and is drawn over the centered gradient bitmap.
        this.paint.setColor(this.thumbColor);
        canvas.drawCircle(((float) this.horizontalPadding) + this.thumbCenterX, (float) (getHeight() / 2), this.thumbRadius, this.paint);
    }

    private void setDarkStyle(boolean isDarkStyle) {
        // The dark flag only selects which color resources loadColorStateLists reads;
        // updateDrawing then resolves and redraws them.
        this.darkStyle = isDarkStyle;
        loadColorStateLists();
        updateDrawing();
    }

    private void setLoadingState(boolean isLoading) {
        // Starting or stopping only affects an AnimationDrawable image; other drawables are left
        // as they are.
        if (isLoading) {
            Drawable drawable = getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
                return;
            }
            return;
        }
        Drawable drawable2 = getDrawable();
        if (drawable2 instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable2).stop();
        }
        // A negated state id marks it as not set.
        setImageState(new int[]{(this.checked ? 1 : -1) * android.R.attr.state_checked}, true);
    }

    private void drawDarkStyle(Canvas canvas) {
        float fillAlpha;
        // Stored so the drawing below uses progress limited to 0..1 even while the overshoot
        // interpolator pushes progress past the ends.
        float clamped = this.progress < 0.0f ? 0.0f : this.progress > 1.0f ? 1.0f : this.progress;
        this.clampedProgress = clamped;
        int centerY = getHeight() / 2;
        float halfTrack = this.trackHeight / 2.0f;
        float halfBg = (float) (this.bgOnHeight / 2);
        this.paint.setStyle(Paint.Style.FILL);
        // The filled on-track fades in over the first half of the travel, e.g. clampedProgress
        // 0.25 gives alpha 0.5, and is fully opaque from 0.5 on.
        if (this.clampedProgress < 0.5f) {
            fillAlpha = 2.0f * this.clampedProgress;
        } else {
            fillAlpha = 1.0f;
        }
        this.paint.setColor(withAlpha(this.bgEndColor, fillAlpha));
        // Fill width is bgOffWidth times the larger of 0.5 and clampedProgress, so it covers at
        // least half the track and reaches the full width at 1.
        canvas.drawRoundRect((float) this.horizontalPadding, ((float) centerY) - halfBg, ((float) this.horizontalPadding) + (((float) this.bgOffWidth) * (this.clampedProgress < 0.5f ? 0.5f : this.clampedProgress)), ((float) centerY) + halfBg, halfBg, halfBg, this.paint);
        this.paint.setColor(withAlpha(this.bgBeginColor, 1.0f - this.clampedProgress));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        // Outlined off-track starts at the smaller of 0.5 and clampedProgress times bgOffWidth,
        // e.g. 0.25 starts it a quarter in, and its alpha falls as 1 - clampedProgress.
        canvas.drawRoundRect(((float) this.horizontalPadding) + ((this.clampedProgress > 0.5f ? 0.5f : this.clampedProgress) * ((float) this.bgOffWidth)), ((float) centerY) - halfTrack, (float) (this.horizontalPadding + this.bgOffWidth), ((float) centerY) + halfTrack, halfTrack, halfTrack, this.paint);
        // Thumb center travels from darkThumbMinRadius to bgOffWidth - darkThumbMaxRadius past the
        // padding; raw progress is used, so an overshoot carries the thumb slightly beyond either
        // end.
        float thumbX = ((float) this.horizontalPadding) + this.darkThumbMinRadius + (this.progress * (((float) this.bgOffWidth) - this.darkThumbMinRadius - this.darkThumbMaxRadius));
        this.paint.setColor(this.thumbCircleColor);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(thumbX, (float) centerY, this.darkThumbRadius, this.paint);
        // Redraws the same circle as a stroke in the ring color, giving the thumb a colored
        // outline over its fill.
        this.paint.setStrokeWidth(this.ringStrokeWidth);
        this.paint.setColor(this.ringColor);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(thumbX, (float) centerY, this.darkThumbRadius, this.paint);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable must report a positive intrinsic width and height, because
        // Bitmap.createBitmap rejects zero or negative sizes.
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // An OPAQUE drawable needs no alpha channel, so the cheaper
        // RGB_565 config is used.
        Bitmap createBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return createBitmap;
    }

    private void notifyCheckedChanged() {
        // Clears the busy flag before calling out and returns the touch state to idle afterwards,
        // so the next gesture starts fresh.
        this.togglePending = false;
        if (this.checkedChangeListener != null) {
            this.checkedChangeListener.onCheckedChanged(this, this.checked);
        }
        this.touchState = 0;
    }

    private int withAlpha(int color, float alpha) {
        // Scales the color's existing alpha rather than replacing it, e.g. alpha 255 times 0.5
        // gives 127 after truncation, and the low 24 bits keep the RGB.
        return (((int) (((float) Color.alpha(color)) * alpha)) << 24) | (16777215 & color);
    }

    // Reads a system property through the hidden SystemProperties API, falling back to the default.
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            // The reflective Method is cached in a static field so later calls skip Class.forName;
            // any failure, including an absent class, returns defaultValue.
            if (systemPropsGetter == null) {
                systemPropsGetter = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class, String.class});
            }
            return (String) systemPropsGetter.invoke(null, new Object[]{key, defaultValue});
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private void initDimensions(Context context) {
        // Drags must exceed one and a half times the platform touch slop before the switch counts
        // them as a drag rather than a tap.
        this.touchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5f);
        this.density = getContext().getResources().getDisplayMetrics().density;
        // Insets are fixed in density units: 4 dp left and right and 6 dp top and bottom, so at
        // density 2 they are 8 and 12 pixels.
        this.leftInset = (int) (this.density * 4.0f);
        this.horizontalPadding = this.leftInset;
        this.bottomInset = (int) (this.density * 6.0f);
        this.topInset = this.bottomInset;
        setPadding(this.leftInset, this.topInset, this.leftInset, this.bottomInset);
        this.strokeWidth = this.density * 2.5f;
        this.ringStrokeWidth = this.density * 3.0f;
        this.trackHeight = this.density * 17.5f;
        this.darkThumbMinRadius = this.density * 8.5f;
        this.darkThumbMaxRadius = this.density * 10.0f;
        // Always taken with androidVersion at 13, so the image starts in the checked state to
        // match checked.
        if (this.androidVersion >= 9.0f) {
            setImageState(new int[]{android.R.attr.state_checked}, true);
        }
        initAnimators();
    }

    private void loadColorStateLists() {
        // Chooses between the dark and normal resource sets; refreshColors must run afterwards to
        // resolve the new lists against the current drawable state.
        if (this.darkStyle) {
            this.bgBeginColorList = getResources().getColorStateList(Colors.vigour_switch_bg_begin_color_dark);
            this.bgEndColorList = getResources().getColorStateList(Colors.vigour_switch_bg_end_color_dark);
            this.thumbBeginColorList = getResources().getColorStateList(Colors.vigour_switch_thumb_begin_color_dark);
            this.thumbEndColorList = getResources().getColorStateList(Colors.vigour_switch_thumb_end_color_dark);
            this.ringBeginColorList = getResources().getColorStateList(Colors.vigour_switch_ring_begin_color_dark);
            this.ringEndColorList = getResources().getColorStateList(Colors.vigour_switch_ring_end_color_dark);
            return;
        }
        this.bgBeginColorList = getResources().getColorStateList(Colors.vigour_switch_bg_begin_color);
        this.bgEndColorList = getResources().getColorStateList(Colors.vigour_switch_bg_end_color);
        this.thumbBeginColorList = getResources().getColorStateList(Colors.vigour_switch_thumb_begin_color);
        this.thumbEndColorList = getResources().getColorStateList(Colors.vigour_switch_thumb_end_color);
        this.ringBeginColorList = getResources().getColorStateList(Colors.vigour_switch_ring_begin_color);
        this.ringEndColorList = getResources().getColorStateList(Colors.vigour_switch_ring_end_color);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Drawing is skipped only while loading is set and loadingState is non-zero, leaving just
        // the ImageView content from super.onDraw.
        if (this.forceDraw || !this.loading || this.loadingState == 0) {
            if (this.isRtl) {
                // Mirrors the canvas about the view's vertical center, so the same left-to-right
                // drawing code shows the on position at the left in RTL layouts.
                canvas.translate((float) getWidth(), 0.0f);
                canvas.scale(-1.0f, 1.0f);
            }
            if (this.isAndroid13) {
                drawDarkStyle(canvas);
            } else {
                drawLightStyle(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: width is 40 dp plus both horizontal insets and height is 24
        // dp plus top and bottom insets, so at density 2 the view is 96 by 72 pixels.
        setMeasuredDimension((int) ((40.0f * this.density) + ((float) this.horizontalPadding) + ((float) this.leftInset)), ((int) (24.0f * this.density)) + this.topInset + this.bottomInset);
        // Each measure pass sets progress to the end value of the current checked state and
        // recomputes the layout from it.
        if (this.checked) {
            this.progress = 1.0f;
        } else {
            this.progress = 0.0f;
        }
        if (this.isAndroid13) {
            updateDarkLayout();
        } else {
            updateLightLayout();
        }
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL; the flag feeds the mirroring in onDraw
        // and the drag sign in ACTION_MOVE.
        this.isRtl = getLayoutDirection() == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to other views while the switch is disabled, busy or
        // loading.
        if (!isEnabled() || this.togglePending || this.loading) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture cancels any pending notification not yet delivered from an earlier
                // one.
                this.notifyPending = false;
                playSoundEffect(SoundEffectConstants.CLICK);
                // On press the thumb animates toward the feedback radius: from thumbMaxRadius to
                // onFeedbackRadius when checked, or from thumbMinRadius to offFeedbackRadius when
                // not.
                if (this.checked) {
                    this.thumbStartRadius = this.thumbMinRadius;
                    this.pressOnAnimator.start();
                } else {
                    this.thumbEndRadius = this.thumbMaxRadius;
                    this.pressOffAnimator.start();
                }
                float downX = event.getX();
                if (isEnabled()) {
                    this.touchState = 1;
                    this.touchDownX = downX;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A completed drag: the drag itself may already have started a progress animation,
                // and a release radius animation is only needed when no progress animator is
                // running.
                if (this.touchState == 2) {
                    this.pressOffAnimator.cancel();
                    this.pressOnAnimator.cancel();
                    if (!this.uncheckAnimator.isRunning() && !this.checkAnimator.isRunning()) {
                        if (this.progress == 0.0f) {
                            // Seeks the release by how far the press got: when thumbStartRadius
                            // already equals offFeedbackRadius the numerator is 0 and the release
                            // plays from its start, and halfway between the two radii it starts at
                            // 125 ms of 250.
                            this.releaseOffAnimator.setCurrentPlayTime((long) (((float) this.animDuration) * (this.offFeedbackRadius - this.thumbStartRadius) / (this.offFeedbackRadius - this.thumbMinRadius)));
                            this.releaseOffAnimator.start();
                            this.checked = false;
                        } else if (this.progress == 1.0f) {
                            this.releaseOnAnimator.setCurrentPlayTime((long) (((float) this.animDuration) * (this.thumbEndRadius - this.onFeedbackRadius) / (this.thumbEndRadius - this.thumbMaxRadius)));
                            this.releaseOnAnimator.start();
                            this.checked = true;
                        }
                    }
                    // Only a real change since the previous gesture is reported; the end listener
                    // of the running animator delivers it.
                    if (this.checked != this.lastCheckedState) {
                        this.notifyPending = true;
                    }
                    if (this.lastCheckedState != this.checked && lraEnabled) {
                        vibrateFeedback();
                    }
                    this.lastCheckedState = this.checked;
                    // Hands touch interception back to the parent, which the drag took away when
                    // it began.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                // A tap flips the state; the opposite progress animator and both press animators
                // are cancelled first so only one animator writes progress and radii.
                if (this.checked) {
                    this.checkAnimator.cancel();
                    this.pressOffAnimator.cancel();
                    this.pressOnAnimator.cancel();
                    // Seeks the uncheck animation to the travel already done, e.g. progress 0.4
                    // gives (1 - 0.4) × 250 = 150 ms, so it continues from where the thumb is
                    // rather than jumping to the checked end.
                    this.uncheckAnimator.setCurrentPlayTime((long) ((1.0f - this.progress) * ((float) this.animDuration)));
                    this.uncheckAnimator.start();
                    this.checked = false;
                    this.lastCheckedState = this.checked;
                    if (lraEnabled) {
                        vibrateFeedback();
                    }
                } else {
                    this.uncheckAnimator.cancel();
                    this.pressOffAnimator.cancel();
                    this.pressOnAnimator.cancel();
                    this.checkAnimator.setCurrentPlayTime((long) (this.progress * ((float) this.animDuration)));
                    this.checkAnimator.start();
                    this.checked = true;
                    this.lastCheckedState = this.checked;
                    if (lraEnabled) {
                        vibrateFeedback();
                    }
                }
                // A tap always flips checked, so a notification is always scheduled for the end of
                // the animation.
                this.notifyPending = true;
                if (lraEnabled) {
                    vibrateFeedback();
                }
                this.lastCheckedState = this.checked;
                return true;
            case MotionEvent.ACTION_MOVE:
                switch (this.touchState) {
                    case 1:
                        float x = event.getX();
                        // Only horizontal movement counts; once it passes touchSlop the gesture
                        // becomes a drag and the reference x is reset so drag offsets start from
                        // zero there.
                        if (Math.abs(x - this.touchDownX) > ((float) this.touchSlop)) {
                            this.touchState = 2;
                            // Stops a scrolling parent from taking over the horizontal drag.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            this.touchDownX = x;
                            this.dragStartX = x;
                            return true;
                        }
                        break;
                    case 2:
                        this.touchDownX = event.getX();
                        if (this.androidVersion >= 9.0f) {
                            // Offset is positive when the finger moves toward the on side:
                            // rightward in LTR, leftward in RTL, where the sign is flipped.
                            float dragOffset = (isRtl ? 1 : -1) * (this.dragStartX - event.getX());
                            if (dragOffset >= 0.0f && dragOffset <= this.radiusEndX) {
                                // Unchecked with radiusEndX 40, a 20 px move toward on gives
                                // dragProgress 0.5; checked, any move toward on pins it at 1, and
                                // moves toward off map onto 1 down to 0.
                                this.dragProgress = this.checked ? 1.0f : dragOffset / this.radiusEndX;
                            } else if (dragOffset < 0.0f && dragOffset >= (-this.radiusEndX)) {
                                this.dragProgress = this.checked ? (dragOffset / this.radiusEndX) + 1.0f : 0.0f;
                            } else if (dragOffset > this.radiusEndX) {
                                this.dragProgress = 1.0f;
                            } else {
                                this.dragProgress = 0.0f;
                            }
                            // The 0.6 and 0.4 thresholds leave a gap, so a drag hovering near the
                            // middle does not flip back and forth on each move; e.g. checked with
                            // radiusEndX 40 needs a move of more than 16 px toward off (1 - 16/40
                            // = 0.6) to uncheck.
                            if (this.checked && ((double) this.dragProgress) < 0.6d) {
                                this.checkAnimator.cancel();
                                // The overshoot interpolator makes drag-triggered toggles bounce
                                // past their end; the animator's end listener swaps the path
                                // interpolator back in.
                                this.uncheckAnimator.setInterpolator(this.overshootInterpolator);
                                this.uncheckAnimator.setCurrentPlayTime((long) ((1.0f - this.progress) * ((float) this.animDuration)));
                                this.uncheckAnimator.start();
                                this.checked = false;
                            } else if (!this.checked && ((double) this.dragProgress) > 0.4d) {
                                this.uncheckAnimator.cancel();
                                this.checkAnimator.setInterpolator(this.overshootInterpolator);
                                this.checkAnimator.setCurrentPlayTime((long) (this.progress * ((float) this.animDuration)));
                                this.checkAnimator.start();
                                this.checked = true;
                            }
                        }
                        invalidate();
                        return true;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag keeps whatever state the drag already reached and skips the
                // release animation.
                if (this.touchState == 2) {
                    return true;
                }
                this.pressOffAnimator.cancel();
                this.pressOnAnimator.cancel();
                // Same release logic as a drag ending with ACTION_UP, used when a press is
                // cancelled before it became a drag.
                if (!this.uncheckAnimator.isRunning() && !this.checkAnimator.isRunning()) {
                    if (this.progress == 0.0f) {
                        this.releaseOffAnimator.setCurrentPlayTime((long) (((float) this.animDuration) * (this.offFeedbackRadius - this.thumbStartRadius) / (this.offFeedbackRadius - this.thumbMinRadius)));
                        this.releaseOffAnimator.start();
                        this.checked = false;
                    } else if (this.progress == 1.0f) {
                        this.releaseOnAnimator.setCurrentPlayTime((long) (((float) this.animDuration) * (this.thumbEndRadius - this.onFeedbackRadius) / (this.thumbEndRadius - this.thumbMaxRadius)));
                        this.releaseOnAnimator.start();
                        this.checked = true;
                    }
                }
                if (this.checked != this.lastCheckedState) {
                    this.notifyPending = true;
                }
                // Leaves the gesture idle so a following move does not continue a stale press or
                // drag.
                this.touchState = 0;
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // An enabled switch animates and schedules the listener call itself and returns without
        // calling View.performClick; only a disabled one reaches the superclass.
        if (isEnabled()) {
            if (this.checked) {
                this.uncheckAnimator.start();
                this.checked = false;
                this.lastCheckedState = this.checked;
            } else {
                this.checkAnimator.start();
                this.checked = true;
                this.lastCheckedState = this.checked;
            }
            this.notifyPending = true;
            return true;
        }
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Programmatic changes are ignored while a toggle is busy or an animation runs, and
        // setting the current value again does nothing.
        if (!this.togglePending) {
            if (!this.animating && this.checked != checked) {
                if (checked) {
                    // Jumps straight to the end value without animating, and resets both thumb
                    // radii so an earlier press does not leave them at a feedback radius.
                    this.progress = 1.0f;
                } else {
                    this.progress = 0.0f;
                }
                this.thumbStartRadius = this.thumbMinRadius;
                this.thumbEndRadius = this.thumbMaxRadius;
                if (this.isAndroid13) {
                    updateDarkLayout();
                } else {
                    updateLightLayout();
                }
                // The listener is not called and notifyPending is untouched, so programmatic
                // changes never reach OnCheckedChangeListener.
                this.checked = checked;
                this.lastCheckedState = this.checked;
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabled is part of the drawable state, so colors are re-resolved to pick up the disabled
        // variants of the color lists.
        updateDrawing();
    }

    public void setLoadingStatu(boolean loading) {
        // While set, onTouchEvent ignores touches, and onDraw skips the switch drawing whenever
        // loadingState is non-zero.
        this.loading = loading;
    }

    public void setOnBBKCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        // A single listener is kept; a new one replaces the old, and null disables notifications.
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setThumbDrawale(Drawable thumbDrawable) {
        // A null drawable is ignored; otherwise the bitmap replaces the thumb until the next
        // refreshColors, which rebuilds thumbBitmap on the light path.
        if (thumbDrawable != null) {
            this.thumbBitmap = drawableToBitmap(thumbDrawable);
            invalidate();
        }
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so the same busy and animation guards apply and no listener
        // call or animation follows.
        setChecked(!this.checked);
    }

    /** Notified after a user-driven change of the checked state has finished animating. */
    public interface OnCheckedChangeListener {
        /**
         * checked is the field's value when the animation ends, which is the state the user left
         * the switch in.
         */
        void onCheckedChanged(BbkMoveBoolButton button, boolean checked);
    }
}
