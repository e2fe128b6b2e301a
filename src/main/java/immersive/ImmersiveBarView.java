/*
 * Builds an overlay bar for a web view from three children: a full-width background, a drawn back
 * chevron and a centered single-line title, all as tall as the status bar plus 52dp. setImmAlpha
 * fades the background and, while their alpha is -1, the icon and title too; it also toggles
 * visibility and the status bar icon mode. A color of -1 on the icon or title means it contrasts
 * with the bar color, so setImmColor refreshes the children still in that mode. The back icon
 * steps back through web history, or finishes the activity when none is left.
 */
package immersive;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.device.UiUtils;

import com.vivo.ic.multiwebview.CommonWebView;

public class ImmersiveBarView extends FrameLayout implements ImmersiveBar {

    protected BackIconView backIcon;
    protected TextView title;
    protected View background;
    protected CommonWebView webView;
    protected Interpolator interpolator;
    /**
     * -1 means the icon alpha follows the background; any other value stays fixed.
     */
    protected float backIconAlpha = -1;
    /**
     * -1, which is also the int value of Color.WHITE, selects the automatic contrast color.
     */
    protected int backIconColor = Color.WHITE;
    protected float titleAlpha = -1;
    protected int titleColor = Color.WHITE;
    protected int color = Color.WHITE;
    /**
     * Status bar mode seen at construction, restored whenever the bar becomes fully transparent.
     */
    protected boolean originalLightStatus = false;
    protected int alphaOffset = 0;

    public ImmersiveBarView(CommonWebView webView) {
        super(webView.getContext());
        this.webView = webView;
        originalLightStatus = ImmersiveUtils.isLightStatusBar(webView.getActivity());

        int statusBarHeight = UiUtils.getStatusBarHeight(getContext());

        background = new View(webView.getContext());
        addView(background, new FrameLayout.LayoutParams(getImmWidth(), getImmHeight()));

        backIcon = new BackIconView(webView.getContext());
        int width = UiUtils.dpToPx(getContext(), 39);
        LayoutParams backIconParams = new LayoutParams(width, getImmHeight());
        // Top padding adds the status bar height so the chevron sits in the 52dp area below it. A
        // 39dp width minus 22dp and 7dp of padding leaves a chevron 10dp wide.
        backIcon.setPadding(UiUtils.dpToPx(getContext(), 22), UiUtils.dpToPx(getContext(), 16) + statusBarHeight, UiUtils.dpToPx(getContext(), 7), UiUtils.dpToPx(getContext(), 16));
        addView(backIcon, backIconParams);

        title = new TextView(webView.getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);

        // 55dp on both sides keeps the title clear of the 39dp back icon while keeping it
        // centered, and the top padding moves it below the status bar.
        title.setPadding(UiUtils.dpToPx(getContext(), 55), statusBarHeight, UiUtils.dpToPx(getContext(), 55), 0);
        LayoutParams titleParams = new LayoutParams(getImmWidth(), getImmHeight());
        addView(title, titleParams);

        // Runs before interpolator is assigned, so this first alpha of 0 is applied without
        // interpolation.
        reset();

        //consume clicks on the bar
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //hidden
                if (backIcon.getAlpha() == 0) return;

                if (ImmersiveBarView.this.webView.canGoBack()) {
                    ImmersiveBarView.this.webView.goBack();
                } else {
                    //close current activity
                    Activity ac = ImmersiveBarView.this.webView.getActivity();
                    if (ac != null) {
                        ac.finish();
                    }
                }
            }
        });
        // With factor 1.6, DecelerateInterpolator maps x to 1 - (1 - x)^3.2, so setImmAlpha(0.5)
        // gives a background alpha of about 0.89.
        interpolator = new DecelerateInterpolator(1.6f);
    }

    @Override
    public void reset() {
        setImmAlpha(0);
        // Because Color.WHITE equals -1, these calls leave the icon and title in automatic color
        // mode, and the -1 alphas make them follow the background.
        setImmTitleAlpha(-1);
        setImmBackIconAlpha(-1);
        setImmColor(Color.WHITE);
        setImmTitleColor(Color.WHITE);
        setImmBackIconColor(Color.WHITE);
        setImmBackIconAlpha(-1);
        setImmAlphaOffset(0);
    }

    public CommonWebView getCommonWebView() {
        return webView;
    }

    public void setCommonWebView(CommonWebView webView) {
        this.webView = webView;
    }

    /**
     * Reads the container's own alpha; setImmAlpha changes the children, not this value.
     */
    public float getImmAlpha() {
        return super.getAlpha();
    }

    @Override
    public void setImmAlpha(float mAlpha) {
        float alpha = mAlpha;
        if (interpolator != null) {
            alpha = interpolator.getInterpolation(alpha);
        }

        background.setAlpha(alpha);

        // The icon and title copy the interpolated alpha only while their own alpha is -1.
        if (backIconAlpha == -1) {
            backIcon.setAlpha(alpha);
        }

        if (titleAlpha == -1) {
            title.setAlpha(alpha);
        }

        // Any alpha above 0 shows the bar and takes the status bar mode from the bar color.
        // Exactly 0 hides it as GONE and restores the mode seen at construction.
        if (alpha > 0) {
            ImmersiveUtils.setLightStatusBar(getCommonWebView().getActivity(), UiUtils.isLightColor(color));
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        } else {
            ImmersiveUtils.setLightStatusBar(getCommonWebView().getActivity(), originalLightStatus);
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
        }
    }

    public float getImmBackIconAlpha() {
        return backIcon.getAlpha();
    }

    @Override
    public void setImmBackIconAlpha(float alpha) {
        this.backIconAlpha = alpha;
        if (alpha != -1) {
            backIcon.setAlpha(alpha);
        } else {
            backIcon.setAlpha(background.getAlpha());
        }
    }

    public int getImmBackIconColor() {
        return backIcon.getColor();
    }

    @Override
    public void setImmBackIconColor(int color) {
        this.backIconColor = color;
        // A color of -1 switches the icon between white and black based on UiUtils.isLightColor of
        // the bar color.
        if (color != -1) {
            backIcon.setColor(color);
        } else {
            // A light bar color gives a white icon, and a dark one gives a black icon.
            boolean isLightColor = UiUtils.isLightColor(this.color);
            backIcon.setColor(isLightColor ? Color.WHITE : Color.BLACK);
        }
    }

    @Override
    public int getImmHeight() {
        // For example, if 52dp converts to 156px and the status bar is 72px, the bar is 228px
        // tall.
        return UiUtils.dpToPx(getContext(), 52) + UiUtils.getStatusBarHeight(getContext());
    }

    public int getImmWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void setImmColor(int color) {
        this.color = color;
        background.setBackgroundColor(color);

        boolean isLightColor = UiUtils.isLightColor(color);
        if (backIconColor == -1) {
            backIcon.setColor(isLightColor ? Color.WHITE : Color.BLACK);
        }

        if (titleColor == -1) {
            title.setTextColor(isLightColor ? Color.WHITE : Color.BLACK);
        }

        // This uses the background alpha set by setImmAlpha.
        if (background.getAlpha() > 0) {
            // While the bar is hidden the status bar is left alone; setImmAlpha applies this mode
            // once the bar shows.
            ImmersiveUtils.setLightStatusBar(getCommonWebView().getActivity(), isLightColor);
        }
    }

    public float getImmTitleAlpha() {
        return title.getAlpha();
    }

    @Override
    public void setImmTitleAlpha(float alpha) {
        // -1 makes the title follow the background alpha now and on every later setImmAlpha call.
        this.titleAlpha = alpha;
        if (alpha != -1) {
            title.setAlpha(alpha);
        } else {
            title.setAlpha(background.getAlpha());
        }
    }

    public int getImmTitleColor() {
        return title.getTextColors() == null ? 0 : title.getTextColors().getDefaultColor();
    }

    @Override
    public void setImmTitleColor(int color) {
        this.titleColor = color;
        if (color != -1) {
            title.setTextColor(color);
        } else {
            boolean isLightColor = UiUtils.isLightColor(this.color);
            title.setTextColor(isLightColor ? Color.WHITE : Color.BLACK);
        }
    }

    @Override
    public void setImmTitleText(String text) {
        this.title.setText(text);
    }

    @Override
    public int getImmAlphaOffset() {
        return alphaOffset;
    }

    @Override
    public void setImmAlphaOffset(int dp) {
        alphaOffset = dp;
    }

    /**
     * Draws the chevron as a 2dp round-capped stroke in the paint color, and setColor schedules a
     * redraw with postInvalidate.
     */
    private class BackIconView extends View {
        Paint paint;
        Path path;

        public BackIconView(Context context) {
            super(context);
            paint = new Paint();
            paint.setStrokeWidth(UiUtils.dpToPx(getContext(), 2));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
        }

        int getColor() {
            return paint.getColor();
        }

        void setColor(int color) {
            paint.setColor(color);
            postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.TRANSPARENT);

            // The path is built once, on the first draw with a nonzero width, and then reused;
            // later size changes do not rebuild it.
            if (path == null && getWidth() > 0) {
                // middle is the midpoint of the padded top and bottom. With height 200, top
                // padding 100 and bottom padding 48, (200 + 100 - 48) / 2 = 126, halfway between
                // 100 and 152.
                int middle = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;
                int left = getPaddingLeft();
                int right = getWidth() - getPaddingRight();
                int top = getPaddingTop();
                int bottom = getHeight() - getPaddingBottom();

                path = new Path();
                path.moveTo(right, top);
                path.lineTo(left, middle);
                path.lineTo(right, bottom);
            }

            if (path != null) {
                canvas.drawPath(path, paint);
            }
        }
    }

}
