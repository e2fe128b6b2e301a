/*
 * Progress bar that loops its indeterminate animation while visible. On API 23 and later, becoming
 * visible registers a callback that resets and restarts the drawable when it ends. Any other
 * visibility unregisters that callback. The indeterminate drawable must be an
 * AnimatedVectorDrawable for the casts to hold.
 */
package com.vivo.commonbase.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import resources.StyleResources;

public class VProgressBar extends ProgressBar {
    private Drawable indeterminateDrawable = null;
    private Animatable2.AnimationCallback animationCallback = null;

    public VProgressBar(Context context) {
        this(context, null);
    }

    public VProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public VProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The style resource passed up is always Vigour_Widget_VProgressBar, so the defStyleRes
        // argument has no effect.
        super(context, attrs, defStyleAttr, StyleResources.Vigour_Widget_VProgressBar);
    }

    /**
     * Unregisters only the callback stored by the latest startAnimation; when none is stored,
     * nothing is unregistered.
     */
    public void stopAnimation() {
        indeterminateDrawable = super.getIndeterminateDrawable();
        if (Build.VERSION.SDK_INT >= 23) {
            if (animationCallback != null) {
                ((AnimatedVectorDrawable) indeterminateDrawable).unregisterAnimationCallback(animationCallback);
            }
        }
    }

    /**
     * Each call builds a new callback and stores it in the field, where stopAnimation later finds
     * it.
     */
    public void startAnimation() {
        if (Build.VERSION.SDK_INT >= 23) {
            indeterminateDrawable = super.getIndeterminateDrawable();
            // restart the animation each time it ends so it loops
            animationCallback = new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    ((AnimatedVectorDrawable) indeterminateDrawable).reset();
                    ((AnimatedVectorDrawable) indeterminateDrawable).start();
                }
            };
            // Without an indeterminate drawable, the callback is stored but not registered.
            if (indeterminateDrawable != null) {
                ((AnimatedVectorDrawable) indeterminateDrawable).registerAnimationCallback(animationCallback);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Start or stop runs before super on every visibility change reported to this view,
        // including changes to an ancestor that arrives as changedView.
        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
        super.onVisibilityChanged(changedView, visibility);
    }
}
