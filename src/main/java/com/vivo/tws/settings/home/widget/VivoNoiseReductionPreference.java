/*
 * Implements a settings row with three side-by-side items (transparency, off and noise reduction)
 * for choosing a listening mode, plus a panel that names the current sub-option. onBindViewHolder
 * finds and sizes the views, styles each item from selectedMode, and creates two list dialogs for
 * the sub-options. onTouch handles the press feedback, moves the selection and runs colour
 * transitions from the previously selected item (lastSelectedMode) to the new one. onClick then
 * reports the choice, or opens a dialog first. Each report is an int array of mode,
 * noise-reduction tag and transparent-effect tag, and the tags are found by matching the stored
 * label texts against the option maps.
 */
package com.vivo.tws.settings.home.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import android.animation.ArgbEvaluator;

import app.resources2.ColorRes;
import app.resources2.DimenRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util2.TwsLog;
import app.util2.ViewUtils;
import app.util3.VivoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The instance is the click and touch listener for all three items, so both handlers branch on the
 * item view's id.
 */
public class VivoNoiseReductionPreference extends Preference implements View.OnClickListener,
        View.OnTouchListener {
    private static final String TAG = "VivoNoiseReductionPreference";
    /**
     * Resolved once in the constructor and used as the start and end colours of the background
     * transitions in onTouch. Bind-time styling in applyItemStyle reads the same colour resources
     * on its own.
     */
    private final int selectedBackgroundColor;
    private final int unselectedBackgroundColor;
    /**
     * Called only from the noise-reduction dialog's item selection, with the picked tag, before
     * the preference change is reported.
     */
    private OnValueChangedListener valueChangedListener;

    /**
     * Item containers found by id in onBindViewHolder. Their ids are also the keys that onClick
     * and onTouch compare against.
     */
    private View transparentItemView;
    private View closeItemView;
    private View noiseReductionItemView;
    private RelativeLayout transparentLayout;
    private RelativeLayout closeLayout;
    private RelativeLayout noiseReductionLayout;
    private TextView transparentTitle;
    private TextView closeTitle;
    private TextView noiseReductionTitle;
    private ImageView transparentIcon;
    private ImageView closeIcon;
    private ImageView noiseReductionIcon;
    /**
     * Backgrounds cast from the item layouts in onBindViewHolder. The colour transitions change
     * these drawables in place.
     */
    private GradientDrawable transparentBackground;
    private GradientDrawable closeBackground;
    private GradientDrawable noiseReductionBackground;
    // Modes: 0 = noise reduction, 1 = off, 2 = transparency; -1 = none selected yet
    private int lastSelectedMode = -1;
    /**
     * Drives bind-time styling and refreshReductionPanel. onTouch overwrites it on a completed
     * tap, and setSelectedMode overwrites it from outside.
     */
    private int selectedMode = 1;
    /**
     * Action of the last touch event handled on any of the three items. An ACTION_UP right after
     * an ACTION_CANCEL is ignored.
     */
    private int lastTouchAction;
    /**
     * Last item that passed the debounce in onTouch. Only a switch to a different item is checked
     * against isRepeatedClick.
     */
    private int lastTouchViewId;
    /**
     * Time of the last touch that passed the debounce, in milliseconds since the epoch.
     */
    private long lastClickTime;
    /**
     * At 1, tapping transparency reports at once. At 2 or 3 it opens the effect dialog, and the
     * value picks which effect options that dialog offers.
     */
    private int noiseReductionVersion = 1;
    /**
     * When it is 0, the description panel stays hidden in transparency mode (selectedMode 2).
     */
    private int transparentEffectMode = 0;
    /**
     * Both dialogs are created anew on each bind. Until the first bind they are null, and the show
     * methods and setters then skip them.
     */
    private NoiseListDialog noiseReductionDialog;
    private NoiseListDialog transparentEffectDialog;
    private Context context;
    /**
     * Label of the current noise-reduction sub-mode. getNoiseReductionTag2 turns it back into a
     * tag by comparing it with the option texts. It is set to "" when the user switches to off or
     * transparency.
     */
    private String noiseReductionText;
    private LinearLayout reductionPanel;
    private LinearLayout reductionDescLayout;
    private TextView reductionTitleView;
    private TextView reductionDescView;
    /**
     * Label of the current transparent effect. It is resolved back into a tag by text in
     * getTransparentEffectTag2 and shown in the panel.
     */
    private String transparentEffectText;
    /**
     * Easing curve shared by the press scale-down and release scale-up animations.
     */
    private Interpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);

    /**
     * Callback for a sub-mode picked in the noise-reduction dialog. It receives the option key (0
     * to 3).
     */
    public interface OnValueChangedListener {

        void onValueChanged(int tag);
    }

    public VivoNoiseReductionPreference(Context context) {
        this(context, null);
    }

    public VivoNoiseReductionPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Colours are read here so that both colour fields can be final. The layout resource must be
     * set before the preference is bound.
     */
    public VivoNoiseReductionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setLayoutResource(LayoutRes.preference_noise_reduction_parent_layout_os2);
        selectedBackgroundColor = this.context.getColor(ColorRes.color_app);
        unselectedBackgroundColor = this.context.getColor(ColorRes.ring_mode_background_unselected);
    }

    /**
     * Rebuilds all view references on every bind, so any code that touches views must run after a
     * bind. It then adapts sizes to the device type, styles the items from selectedMode without
     * animation, and syncs lastSelectedMode so that the next tap animates from the right item.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // With no context, no view is looked up, and every later view-dependent method stays a
        // no-op or skips its work.
        if (context == null) {
            return;
        }
        TwsLog.info(TAG,
                "onBindView(). RingerModePreference, mRingerMode = " + selectedMode);
        // The three items share the child ids noise_mode_child, noise_title and noise_icon. Each
        // child is therefore looked up inside its own item, not through the holder.
        transparentItemView = holder.findViewById(ViewIds.transparent);
        closeItemView = holder.findViewById(ViewIds.close);
        noiseReductionItemView = holder.findViewById(ViewIds.noisereduction);
        transparentLayout = (RelativeLayout) transparentItemView.findViewById(ViewIds.noise_mode_child);
        closeLayout = (RelativeLayout) closeItemView.findViewById(ViewIds.noise_mode_child);
        noiseReductionLayout = (RelativeLayout) noiseReductionItemView.findViewById(ViewIds.noise_mode_child);
        transparentTitle = (TextView) transparentItemView.findViewById(ViewIds.noise_title);
        closeTitle = (TextView) closeItemView.findViewById(ViewIds.noise_title);
        noiseReductionTitle = (TextView) noiseReductionItemView.findViewById(ViewIds.noise_title);
        transparentTitle.setText(context.getString(StringRes.tws_noise_thorough_bt));
        closeTitle.setText(context.getString(StringRes.tws_noise_close_bt));
        noiseReductionTitle.setText(context.getString(StringRes.tws_noise_reduce_bt));

        reductionDescLayout = (LinearLayout) holder.findViewById(ViewIds.ll_reduction);
        reductionPanel = (LinearLayout) holder.findViewById(ViewIds.ll_reduction_panel);
        reductionTitleView = (TextView) holder.findViewById(ViewIds.tv_reduction);
        reductionDescView = (TextView) holder.findViewById(ViewIds.tv_reduction_desc);

        // For a current language string without "zh", the three titles drop to 12 dip so longer
        // labels fit.
        if (!VivoUtils.getCurrentLanguage().contains("zh")) {
            transparentTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            closeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            noiseReductionTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        }
        transparentIcon = (ImageView) transparentItemView.findViewById(ViewIds.noise_icon);
        closeIcon = (ImageView) closeItemView.findViewById(ViewIds.noise_icon);
        noiseReductionIcon = (ImageView) noiseReductionItemView.findViewById(ViewIds.noise_icon);
        // Supported devices get fixed panel and title sizes, _os2 icons and backgrounds, and extra
        // margins. Other devices keep the layout sizes and use the plain drawables.
        if (ViewUtils.isSupportedDevice()) {
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) reductionPanel.getLayoutParams();
            TextView titleView = (TextView) holder.findViewById(ViewIds.tv_reduction_title);
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) transparentTitle.getLayoutParams();
            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) closeTitle.getLayoutParams();
            LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) noiseReductionTitle.getLayoutParams();
            int paddingSide = getContext().getResources().getDimensionPixelOffset(DimenRes.preference_margin_horizontal);
            int textPadding = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_2);

            // Panel size is set on the layout params object in place. The final sizes come from
            // the foldable check below, which can override both values.
            lp1.width = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_314);
            lp1.height = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_78);
            titleParams.height = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_40);
            titleView.setPadding(paddingSide, 0, getContext().getResources().getDimensionPixelOffset(DimenRes.preference_margin_horizontal), 0);

            lp2.topMargin = textPadding;
            lp3.topMargin = textPadding;
            lp4.topMargin = textPadding;
            // Foldable devices get a lower panel and a 4 dp title gap. The width depends on
            // whether isFoldAndPadScreen reports true for this context.
            if (ViewUtils.isFoldableDevice()) {
                lp1.height = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_70);
                if (ViewUtils.isFoldAndPadScreen(context)) {
                    lp1.width = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_290);
                } else {
                    lp1.width = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_284);
                }
                lp2.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_4);
                lp3.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_4);
                lp4.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_4);
            }

            // The item containers are looked up again under the panel to set 2 dp top and bottom
            // margins on each one's RelativeLayout params.
            FrameLayout transparentParent = (FrameLayout) reductionPanel.findViewById(ViewIds.transparent);
            FrameLayout closeParent = (FrameLayout) reductionPanel.findViewById(ViewIds.close);
            FrameLayout noiseParent = (FrameLayout) reductionPanel.findViewById(ViewIds.noisereduction);
            RelativeLayout.LayoutParams layoutParamsTop = (RelativeLayout.LayoutParams) transparentParent.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeParent.getLayoutParams();
            RelativeLayout.LayoutParams layoutParamsBottom = (RelativeLayout.LayoutParams) noiseParent.getLayoutParams();
            layoutParamsTop.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_2);
            layoutParamsTop.bottomMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_2);
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_2);
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_2);
            layoutParamsBottom.topMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_2);
            layoutParamsBottom.bottomMargin = context.getResources().getDimensionPixelSize(DimenRes.vivo_dp_2);
            transparentIcon.setImageResource(DrawableRes.ic_noise_trans_os2);
            closeIcon.setImageResource(DrawableRes.ic_noise_close_os2);
            noiseReductionIcon.setImageResource(DrawableRes.ic_noise_reduction_os2);
            transparentLayout.setBackgroundResource(DrawableRes.shape_corner_left_os2);
            closeLayout.setBackgroundResource(DrawableRes.shape_corner_center_os2);
            noiseReductionLayout.setBackgroundResource(DrawableRes.shape_corner_right_os2);
        } else {
            transparentIcon.setImageResource(DrawableRes.ic_noise_trans);
            closeIcon.setImageResource(DrawableRes.ic_noise_close);
            noiseReductionIcon.setImageResource(DrawableRes.ic_noise_reduction);
            transparentLayout.setBackgroundResource(DrawableRes.shape_corner_left);
            closeLayout.setBackgroundResource(DrawableRes.shape_corner_center);
            noiseReductionLayout.setBackgroundResource(DrawableRes.shape_corner_right);
            boolean isActivity = (context instanceof Activity);
        }
        // The casts depend on the background resources set just above being shape drawables.
        // Setting any other drawable type there would throw ClassCastException here.
        transparentBackground = (GradientDrawable) transparentLayout.getBackground();
        closeBackground = (GradientDrawable) closeLayout.getBackground();
        noiseReductionBackground = (GradientDrawable) noiseReductionLayout.getBackground();
        transparentItemView.setOnClickListener(this);
        closeItemView.setOnClickListener(this);
        noiseReductionItemView.setOnClickListener(this);
        transparentItemView.setOnTouchListener(this);
        closeItemView.setOnTouchListener(this);
        noiseReductionItemView.setOnTouchListener(this);
        // Static styling for the bound state. The item whose mode equals selectedMode (2
        // transparency, 1 off, 0 noise reduction) gets the selected colours. If selectedMode
        // matches no item, every item is styled as unselected.
        applyItemStyle(
                context,
                transparentBackground,
                transparentTitle,
                transparentIcon,
                selectedMode == 2);
        applyItemStyle(
                context,
                closeBackground,
                closeTitle,
                closeIcon,
                selectedMode == 1);
        applyItemStyle(
                context,
                noiseReductionBackground,
                noiseReductionTitle,
                noiseReductionIcon,
                selectedMode == 0);
        refreshReductionPanel();
        // Without this sync, the next onTouch would fade out whichever item was selected before
        // the rebind, not the one now shown as selected.
        lastSelectedMode = selectedMode;
        // The fresh dialogs replace the references held so far and start with no items. The show
        // methods fill in the items each time a dialog opens.
        noiseReductionDialog = new NoiseListDialog(context);
        transparentEffectDialog = new NoiseListDialog(context);
    }

    /**
     * Only stored. It takes effect the next time a dialog is opened or an option map is built,
     * since it does not trigger a rebind.
     */
    public void setNoiseReductionVersion(int version) {
        TwsLog.debug(TAG, "setNoiseReductionVersion: " + version);
        noiseReductionVersion = version;
    }

    /**
     * Maps effect tags to labels by version. Version 2 gives {1 standard, 2 human voice}, version
     * 3 gives {1 standard, 3 transparent}, and any other version or a null context gives an empty
     * map.
     */
    private Map<Integer, String> getTransparentEffectOptions() {
        Map<Integer, String> items = new HashMap<>();
        if (context != null) {
            if (noiseReductionVersion == 2) {
                items.put(
                        1,
                        context.getString(StringRes.tws_transparent_effect_standard)
                );
                items.put(
                        2,
                        context.getString(StringRes.tws_transparent_effect_human_voice)
                );
            }
            if (noiseReductionVersion == 3) {
                items.put(
                        1,
                        context.getString(StringRes.tws_transparent_effect_standard)
                );
                items.put(
                        3,
                        context.getString(StringRes.tws_transparent_effect_transparent)
                );
            }
        }
        return items;
    }

    /**
     * Ordered keys passed to the dialog alongside the label map. They match the map's keys for
     * versions 2 and 3 and are empty otherwise.
     */
    private List<Integer> getTransparentEffectValues() {
        List<Integer> values = new ArrayList<>();
        if (noiseReductionVersion == 2) {
            values.add(1);
            values.add(2);
        }
        if (noiseReductionVersion == 3) {
            values.add(1);
            values.add(3);
        }
        return values;
    }

    /**
     * Reverse lookup of transparentEffectText in the option map. If nothing matches, it returns 0
     * and, once the dialog exists, resets the text to the standard label. A second call then
     * returns 1 for versions 2 and 3. For example, with a null text and version 2, the first call
     * gives 0 and the next gives 1.
     */
    private int getTransparentEffectTag2() {
        TwsLog.info(TAG, "getTransparentEffectTag()--->" + transparentEffectText);
        for (Map.Entry<Integer, String> entry : getTransparentEffectOptions().entrySet()) {
            if (TextUtils.equals(entry.getValue(), transparentEffectText)) {
                return entry.getKey();
            }
        }
        if (transparentEffectDialog != null && context != null) {
            transparentEffectText = context.getString(StringRes.tws_transparent_effect_standard);
        }
        return 0;
    }

    /**
     * Debounce with a 500 ms window, measured from the last accepted time. A rejected call leaves
     * the time unchanged. For example, after an accepted touch at t=1000, a call at 1300 is
     * rejected and one at 1600 is accepted and stored. A difference of 0, or a negative one,
     * counts as accepted.
     */
    private boolean isRepeatedClick() {
        boolean flag = false;
        long nowTime = System.currentTimeMillis();
        long timeDiff = nowTime - lastClickTime;
        if (0L < timeDiff && timeDiff < 500) {
            flag = true;
        } else {
            lastClickTime = nowTime;
        }
        return flag;
    }

    /**
     * Each animate* helper below is a colour-transition update listener. It reads the current
     * interpolated ARGB int and applies it to one background, title or icon tint. The suffix names
     * the selection change it is used for.
     */
    private void animateCloseBackgroundOnClose(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        closeBackground.setColor(color);
    }

    private void animateCloseTitleOnClose(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        closeTitle.setTextColor(color);
    }

    private void animateNoiseTitleOnNoise(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        noiseReductionTitle.setTextColor(color);
    }

    private void animateNoiseIconOnNoise(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        noiseReductionIcon.setColorFilter(color);
    }

    private void animateCloseBackgroundOnNoise(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        closeBackground.setColor(color);
    }

    private void animateCloseTitleOnNoise(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        closeTitle.setTextColor(color);
    }

    private void animateCloseIconOnNoise(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        closeIcon.setColorFilter(color);
    }

    private void animateTransparentBackgroundOnNoise(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        transparentBackground.setColor(color);
    }

    private void animateTransparentTitleOnNoise(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        transparentTitle.setTextColor(color);
    }

    private void animateTransparentIconOnNoise(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        transparentIcon.setColorFilter(color);
    }

    private void animateTransparentBackgroundOnTransparent(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        transparentBackground.setColor(color);
    }

    private void animateTransparentTitleOnTransparent(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        transparentTitle.setTextColor(color);
    }

    private void animateCloseIconOnClose(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        closeIcon.setColorFilter(color);
    }

    private void animateTransparentIconOnTransparent(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        transparentIcon.setColorFilter(color);
    }

    private void animateNoiseBackgroundOnTransparent(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        noiseReductionBackground.setColor(color);
    }

    private void animateNoiseTitleOnTransparent(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        noiseReductionTitle.setTextColor(color);
    }

    private void animateNoiseIconOnTransparent(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        noiseReductionIcon.setColorFilter(color);
    }

    private void animateCloseBackgroundOnTransparent(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        closeBackground.setColor(color);
    }

    private void animateCloseTitleOnTransparent(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        closeTitle.setTextColor(color);
    }

    private void animateCloseIconOnTransparent(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        closeIcon.setColorFilter(color);
    }

    private void animateNoiseBackgroundOnClose(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        noiseReductionBackground.setColor(color);
    }

    private void animateNoiseTitleOnClose(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        noiseReductionTitle.setTextColor(color);
    }

    private void animateNoiseIconOnClose(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        noiseReductionIcon.setColorFilter(color);
    }

    private void animateTransparentBackgroundOnClose(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        transparentBackground.setColor(color);
    }

    private void animateTransparentTitleOnClose(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        transparentTitle.setTextColor(color);
    }

    private void animateTransparentIconOnClose(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        transparentIcon.setColorFilter(color);
    }

    private void animateNoiseBackgroundOnNoise(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        noiseReductionBackground.setColor(color);
    }

    /**
     * Sends the array {mode, noise-reduction tag, transparent-effect tag} as the new value, where
     * mode is 0 noise reduction, 1 off or 2 transparency. Without a change listener nothing is
     * sent. The listener's boolean result is not checked, and the visual selection has already
     * changed in onTouch.
     */
    private void notifyPreferenceChange(int mode, int ear, int transparentEffect) {
        if (getOnPreferenceChangeListener() != null) {
            TwsLog.info(TAG,
                    "onListItemClick onPreferenceChange noiseReductionTag == " + ear + " , transparentEffectTag = " + transparentEffect);
            int[] settings = {mode, ear, transparentEffect};
            getOnPreferenceChangeListener().onPreferenceChange(this, settings);
        }
    }

    /**
     * Reverse lookup of noiseReductionText among the four noise options. With no match, for
     * example the "" set on switching to off, it returns 2. Once the dialog exists, it also resets
     * the text to the label that tag 2 maps to, so later lookups find 2 by text.
     */
    private int getNoiseReductionTag2() {
        TwsLog.info(TAG, "getNoiseReductionTag()--->" + noiseReductionText);
        for (Map.Entry<Integer, String> entry : getNoiseReductionOptions().entrySet()) {
            if (TextUtils.equals(entry.getValue(), noiseReductionText)) {
                return entry.getKey();
            }
        }
        if (noiseReductionDialog != null && context != null) {
            noiseReductionText = context.getString(StringRes.tws_noise_reduce_heigh_new);
        }
        return 2;
    }

    /**
     * Press feedback: shrinks the item to 85% on both axes over 200 ms.
     */
    private void scaleDownItem(RelativeLayout item) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(item, "scaleX", 1f, 0.85f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(item, "scaleY", 1f, 0.85f);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.setDuration(200);
        scaleDown.setInterpolator(interpolator);
        scaleDown.playTogether(scaleX, scaleY);
        scaleDown.start();
    }

    /**
     * Restores the item to full size over 250 ms. It runs on release and on cancel, so that a
     * cancelled press does not stay shrunk.
     */
    private void scaleUpItem(RelativeLayout item, final int position) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(item, "scaleX", 0.85f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(item, "scaleY", 0.85f, 1f);
        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.setDuration(250);
        scaleUp.setInterpolator(interpolator);
        scaleUp.playTogether(scaleX, scaleY);
        scaleUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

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
        });
        scaleUp.start();
    }

    /**
     * Opens the noise-reduction list unless there is no context, the dialog was never created or
     * it is already showing. Items and the current selection are set again on every show, because
     * leaving off or transparency clears the dialog's items.
     */
    private void showNoiseReductionDialog() {
        if (context == null) {
            return;
        }
        if (noiseReductionDialog == null) {
            TwsLog.info(TAG, "showNoiseReductionAlert mDiffVersionRemindAlert is null");
            return;
        }
        if (noiseReductionDialog.isShowing()) {
            TwsLog.info(TAG, "showNoiseReductionAlert mDiffVersionRemindAlert is showing");
            return;
        }
        TwsLog.info(TAG, "showNoiseReductionAlert");
        noiseReductionDialog.show();
        noiseReductionDialog.setCanceledOnTouchOutside(true);
        noiseReductionDialog.setTitle(context.getString(
                StringRes.vivo_noise_control_mode_twsdpd2039));
        noiseReductionDialog.setItems(getNoiseReductionOptions(), getNoiseReductionValues());
        // getNoiseReductionTag2 can return 2 for an unmatched label, so an empty label opens the
        // list with tag 2 selected.
        noiseReductionDialog.select(getNoiseReductionTag2());
        noiseReductionDialog.setListener(
                new NoiseListDialog.SelectionListener() {

                    @Override
                    public void onItemSelected(int itemTag) {
                        if (valueChangedListener != null) {
                            valueChangedListener.onValueChanged(itemTag);
                        }
                        notifyPreferenceChange(0, itemTag, getTransparentEffectTag2());
                        noiseReductionDialog.dismiss();
                    }

                    @Override
                    public void onDismissed(int dismissedTag, boolean refreshDataCancel) {
                        if (refreshDataCancel) {
                            notifyPreferenceChange(0, dismissedTag, getTransparentEffectTag2());
                        }
                    }
                });
    }

    /**
     * Same guard and show sequence as the noise dialog, but the options depend on
     * noiseReductionVersion. Versions other than 2 or 3 get an empty list.
     */
    private void showTransparentEffectDialog() {
        if (context == null) {
            return;
        }
        if (transparentEffectDialog == null) {
            TwsLog.info(TAG, "showTransparentEffectAlert is null");
            return;
        }
        if (transparentEffectDialog.isShowing()) {
            TwsLog.info(TAG, "showTransparentEffectAlert is showing");
            return;
        }
        TwsLog.info(TAG, "showTransparentEffectAlert");
        transparentEffectDialog.show();
        transparentEffectDialog.setCanceledOnTouchOutside(true);
        transparentEffectDialog.setTitle(context.getString(
                StringRes.tws_transparent_effect_dialog_title));
        transparentEffectDialog.setItems(getTransparentEffectOptions(), getTransparentEffectValues());
        // The logged call can reset an unmatched label to standard, so the value logged here and
        // the one passed to select can differ, for example 0 logged and then 1 selected.
        TwsLog.debug(TAG, "getTransparentEffectTag: key = " + getTransparentEffectTag2());
        transparentEffectDialog.select(getTransparentEffectTag2());
        transparentEffectDialog.setListener(new NoiseListDialog.SelectionListener() {
            @Override
            public void onItemSelected(int tag) {
                TwsLog.debug(TAG, "onListItemClick: tag == " + tag);
                // Reports mode 2 with the picked effect tag and the current noise-reduction tag.
                notifyPreferenceChange(2, getNoiseReductionTag2(), tag);
                transparentEffectDialog.dismiss();
            }

            @Override
            public void onDismissed(int tag, boolean refreshDataCancel) {
                TwsLog.debug(TAG, "onDialogStop: tag = " + tag + " , refreshDataCancel = " + refreshDataCancel);
                if (refreshDataCancel) {
                    notifyPreferenceChange(2, getNoiseReductionTag2(), tag);
                }
            }
        });
    }

    /**
     * A changed mode triggers a rebind, which restyles the items without animation and resyncs
     * lastSelectedMode. An equal mode does nothing.
     */
    public void setSelectedMode(int mode) {
        if (selectedMode != mode) {
            selectedMode = mode;
            notifyChanged();
        }
    }

    /**
     * Maps the mode to its label: 0 standard, 1 low, 2 high, 3 adjust, and any other value to the
     * high label. An unknown mode therefore reads back as tag 2, although the dialog is handed the
     * raw mode. Before the first bind, the panel refresh and the dialog step are skipped.
     */
    public void setNoiseReductionMode(int mode) {
        if (context == null) {
            return;
        }
        switch (mode) {
            case 0:
                noiseReductionText = context.getString(StringRes.tws_noise_reduce_standard_new);
                break;
            case 1:
                noiseReductionText = context.getString(StringRes.tws_noise_reduce_low_new);
                break;
            case 2:
                noiseReductionText = context.getString(StringRes.tws_noise_reduce_heigh_new);
                break;
            case 3:
                noiseReductionText = context.getString(StringRes.adjust_noise_control_new);
                break;
            default:
                noiseReductionText = context.getString(StringRes.tws_noise_reduce_heigh_new);
                break;
        }
        refreshReductionPanel();
        if (noiseReductionDialog != null) {
            noiseReductionDialog.select(mode);
        }
    }

    /**
     * Shows or hides the description panel for selectedMode. Off hides it. Transparency shows the
     * effect label only when transparentEffectMode is not 0. Noise reduction always shows the
     * noise label. Other mode values leave the panel as it is, and before binding the method
     * returns at once.
     */
    private void refreshReductionPanel() {
        if (reductionDescLayout == null || reductionTitleView == null) {
            return;
        }

        switch (selectedMode) {
            case 1:
                reductionDescLayout.setVisibility(View.GONE);
                reductionDescView.setText("");
                break;
            case 2:
                if (transparentEffectMode != 0) {
                    reductionDescLayout.setVisibility(View.VISIBLE);
                    reductionTitleView.setText(transparentEffectText);
                    reductionDescView.setText(context.getString(StringRes.tws_transparent_effect));
                } else {
                    reductionDescLayout.setVisibility(View.GONE);
                    reductionDescView.setText("");
                }
                break;
            case 0:
                reductionDescLayout.setVisibility(View.VISIBLE);
                reductionTitleView.setText(noiseReductionText);
                reductionDescView.setText(context.getString(StringRes.noise_reduction_effect));
                break;
        }
    }

    /**
     * Stores the mode and maps 1, 2 and 3 to their labels. Mode 0 and unknown values get the
     * standard label, but a mode of 0 also keeps the panel hidden in transparency mode.
     */
    public void setTransparentEffectMode(int mode) {
        if (context == null) {
            return;
        }
        transparentEffectMode = mode;
        TwsLog.debug(TAG, "setTransparentEffect: " + transparentEffectMode);
        switch (transparentEffectMode) {
            case 1:
                transparentEffectText = context.getString(StringRes.tws_transparent_effect_standard);
                break;
            case 3:
                transparentEffectText = context.getString(StringRes.tws_transparent_effect_transparent);
                break;
            case 2:
                transparentEffectText = context.getString(StringRes.tws_transparent_effect_human_voice);
                break;
            default:
                transparentEffectText = context.getString(StringRes.tws_transparent_effect_standard);
                break;
        }
        refreshReductionPanel();
        if (transparentEffectDialog != null) {
            transparentEffectDialog.select(mode);
        }
    }

    /**
     * Runs after onTouch has handled the same tap, because onTouch returns false. Off always
     * reports mode 1 with the current tags. Transparency reports directly only at version 1. Noise
     * reduction runs the preference's own click handling and then opens its dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.close) {
            notifyPreferenceChange(1, getNoiseReductionTag2(), getTransparentEffectTag2());
        } else if (view.getId() == ViewIds.transparent) {
            if (noiseReductionVersion > 1) {
                showTransparentEffectDialog();
            } else {
                notifyPreferenceChange(2, getNoiseReductionTag2(), getTransparentEffectTag2());
            }
        } else if (view.getId() == ViewIds.noisereduction) {
            super.performClick();
            showNoiseReductionDialog();
        }
    }

    /**
     * Static styling for one item. If any argument is null, nothing is changed. The selected item
     * gets the app colour as its background, and its title and icon share one text colour.
     */
    private static void applyItemStyle(
            Context context,
            GradientDrawable background,
            TextView title,
            ImageView icon,
            boolean isSelected
    ) {
        if (context == null || background == null || title == null || icon == null) {
            return;
        }
        if (isSelected) {
            background.setColor(context.getResources().getColor(ColorRes.color_app));
            title.setTextColor(context.getResources().getColor(ColorRes.ring_mode_text_selected));
            icon.setColorFilter(context.getResources().getColor(ColorRes.ring_mode_text_selected));
        } else {
            background.setColor(context.getResources().getColor(ColorRes.ring_mode_background_unselected));
            title.setTextColor(context.getResources().getColor(ColorRes.ring_mode_text_unselected));
            icon.setColorFilter(context.getResources().getColor(ColorRes.ring_mode_text_unselected));
        }
    }

    /**
     * Runs a 200 ms colour transition. ArgbEvaluator interpolates the colour channels separately,
     * since plain int interpolation of packed ARGB values would give wrong intermediate colours.
     */
    private void animateColorChange(
            final int startColor, final int endColor, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator colorAnimator = new ValueAnimator();
        colorAnimator = ValueAnimator.ofInt(startColor, endColor);
        colorAnimator.setDuration(200);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.addUpdateListener(listener);
        colorAnimator.start();
    }

    /**
     * Drives the visual selection: press feedback on DOWN, restore on CANCEL, and on UP a colour
     * swap from the old item to the tapped one with a selectedMode update. Each of the three
     * branches repeats the same steps for its own item, mode number and outgoing item.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only a switch to another item is debounced. Repeated touches on the same item are never
        // rejected. A rejected event is consumed, so it gets no scaling and no click, and
        // lastTouchAction and lastTouchViewId stay unchanged. Later events of that gesture are
        // checked again.
        if (view.getId() != lastTouchViewId) {
            if (isRepeatedClick()) {
                return true;
            } else {
                lastTouchViewId = view.getId();
            }
        }
        if (view.getId() == ViewIds.close) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scaleDownItem(closeLayout);
                    break;
                case MotionEvent.ACTION_UP:
                    // Because lastTouchAction is shared by all items, a release right after any
                    // cancel is skipped. The selection then stays as it was, and the item stays
                    // scaled down until a later release or cancel.
                    if (lastTouchAction == MotionEvent.ACTION_CANCEL) {
                        TwsLog.info(TAG, "mLastTouchAction == MotionEvent.ACTION_CANCEL");
                        break;
                    }
                    scaleUpItem(closeLayout, 0);
                    selectedMode = 1;
                    // The incoming item animates only when the selection actually changes, so
                    // re-tapping the selected item leaves its colours as they are.
                    if (1 != lastSelectedMode) {
                        animateColorChange(unselectedBackgroundColor, selectedBackgroundColor,
                                animation -> {
                                    animateCloseBackgroundOnClose(animation);
                                });
                        // The title and icon move between the fixed packed colours -6250336 and
                        // -1, running in the opposite direction for the outgoing item below.
                        animateColorChange(-6250336, -1,
                                animation -> {
                                    animateCloseTitleOnClose(animation);
                                });
                        animateColorChange(-6250336, -1,
                                animation -> {
                                    animateCloseIconOnClose(animation);
                                });
                        // Clearing the label makes later noise-tag lookups fall back to 2.
                        // Clearing both dialogs' items forces them to reload when next shown.
                        noiseReductionText = "";
                        if (noiseReductionDialog != null) {
                            noiseReductionDialog.clearItems();
                        }
                        if (transparentEffectDialog != null) {
                            transparentEffectDialog.clearItems();
                        }
                    }
                    // Fades out the item selected before. The default case covers -1 (no bind yet)
                    // and a tap on the already selected item, where nothing fades.
                    switch (lastSelectedMode) {
                        case 0:
                            animateColorChange(selectedBackgroundColor, unselectedBackgroundColor,
                                    animation -> {
                                        animateNoiseBackgroundOnClose(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateNoiseTitleOnClose(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateNoiseIconOnClose(animation);
                                    });
                            break;
                        case 2:
                            animateColorChange(selectedBackgroundColor, unselectedBackgroundColor,
                                    animation -> {
                                        animateTransparentBackgroundOnClose(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateTransparentTitleOnClose(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateTransparentIconOnClose(animation);
                                    });
                            break;
                        default:
                            break;
                    }
                    lastSelectedMode = 1;
                    break;
                // A cancelled press only restores the size. The selection and colours stay
                // unchanged.
                case MotionEvent.ACTION_CANCEL:
                    scaleUpItem(closeLayout, 0);
                    break;
                default:
                    break;
            }
        } else if (view.getId() == ViewIds.noisereduction) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scaleDownItem(noiseReductionLayout);
                    break;
                case MotionEvent.ACTION_UP:
                    if (lastTouchAction == MotionEvent.ACTION_CANCEL) {
                        TwsLog.info(TAG, "mLastTouchAction == MotionEvent.ACTION_CANCEL");
                        break;
                    }
                    scaleUpItem(noiseReductionLayout, 1);
                    selectedMode = 0;
                    // Unlike the other two branches, selecting noise reduction keeps the stored
                    // labels and the dialog items.
                    if (lastSelectedMode != 0) {
                        animateColorChange(unselectedBackgroundColor, selectedBackgroundColor,
                                animation -> {
                                    animateNoiseBackgroundOnNoise(animation);
                                });
                        animateColorChange(-6250336, -1,
                                animation -> {
                                    animateNoiseTitleOnNoise(animation);
                                });
                        animateColorChange(-6250336, -1,
                                animation -> {
                                    animateNoiseIconOnNoise(animation);
                                });
                    }
                    switch (lastSelectedMode) {
                        case 2:
                            animateColorChange(selectedBackgroundColor, unselectedBackgroundColor,
                                    animation -> {
                                        animateTransparentBackgroundOnNoise(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateTransparentTitleOnNoise(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateTransparentIconOnNoise(animation);
                                    });
                            break;
                        case 1:
                            animateColorChange(selectedBackgroundColor, unselectedBackgroundColor,
                                    animation -> {
                                        animateCloseBackgroundOnNoise(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateCloseTitleOnNoise(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateCloseIconOnNoise(animation);
                                    });
                            break;
                        default:
                            break;
                    }
                    lastSelectedMode = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    scaleUpItem(noiseReductionLayout, 1);
                    break;
                default:
                    break;
            }
        } else if (view.getId() == ViewIds.transparent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scaleDownItem(transparentLayout);
                    break;
                case MotionEvent.ACTION_UP:
                    if (lastTouchAction == MotionEvent.ACTION_CANCEL) {
                        TwsLog.info(TAG, "mLastTouchAction == MotionEvent.ACTION_CANCEL");
                        break;
                    }
                    scaleUpItem(transparentLayout, 2);
                    selectedMode = 2;
                    // Mirrors the off branch: it clears the noise label and both dialogs' items
                    // when transparency becomes newly selected.
                    if (2 != lastSelectedMode) {
                        animateColorChange(unselectedBackgroundColor, selectedBackgroundColor,
                                animation -> {
                                    animateTransparentBackgroundOnTransparent(animation);
                                });
                        animateColorChange(-6250336, -1,
                                animation -> {
                                    animateTransparentTitleOnTransparent(animation);
                                });
                        animateColorChange(-6250336, -1,
                                animation -> {
                                    animateTransparentIconOnTransparent(animation);
                                });
                        noiseReductionText = "";
                        if (noiseReductionDialog != null) {
                            noiseReductionDialog.clearItems();
                        }
                        if (transparentEffectDialog != null) {
                            transparentEffectDialog.clearItems();
                        }
                    }
                    switch (lastSelectedMode) {
                        case 0:
                            animateColorChange(selectedBackgroundColor, unselectedBackgroundColor,
                                    animation -> {
                                        animateNoiseBackgroundOnTransparent(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateNoiseTitleOnTransparent(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateNoiseIconOnTransparent(animation);
                                    });
                            break;
                        case 1:
                            animateColorChange(selectedBackgroundColor, unselectedBackgroundColor,
                                    animation -> {
                                        animateCloseBackgroundOnTransparent(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateCloseTitleOnTransparent(animation);
                                    });
                            animateColorChange(-1, -6250336,
                                    animation -> {
                                        animateCloseIconOnTransparent(animation);
                                    });
                            break;
                        default:
                            break;
                    }
                    lastSelectedMode = 2;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    scaleUpItem(transparentLayout, 2);
                    break;
                default:
                    break;
            }
        }
        // Runs after every handled event, including DOWN and MOVE, so the panel follows
        // selectedMode as soon as a release changes it. Returning false lets the view continue its
        // own touch handling, which is what later triggers onClick.
        refreshReductionPanel();
        lastTouchAction = motionEvent.getAction();
        return false;
    }

    /**
     * All four noise-reduction options, keyed 0 to 3. With no context, the map is empty.
     */
    private Map<Integer, String> getNoiseReductionOptions() {
        Map<Integer, String> items = new HashMap<>();
        if (context != null) {
            items.put(
                    3,
                    context.getString(StringRes.adjust_noise_control_new));
            items.put(
                    2,
                    context.getString(StringRes.tws_noise_reduce_heigh_new));
            items.put(
                    0,
                    context.getString(StringRes.tws_noise_reduce_standard_new));
            items.put(
                    1,
                    context.getString(StringRes.tws_noise_reduce_low_new));
        }
        return items;
    }

    /**
     * Fixed key order passed with the noise option map to the dialog's setItems. It holds the same
     * four keys as the map.
     */
    private List<Integer> getNoiseReductionValues() {
        List<Integer> values = new ArrayList<>();
        values.add(3);
        values.add(2);
        values.add(0);
        values.add(1);
        return values;
    }

    /**
     * Closes only the dialogs that exist and are showing. The other dialog is left untouched.
     */
    public void dismissDialogs() {
        if (noiseReductionDialog != null && noiseReductionDialog.isShowing()) {
            noiseReductionDialog.dismiss();
        }
        if (transparentEffectDialog != null && transparentEffectDialog.isShowing()) {
            transparentEffectDialog.dismiss();
        }
    }

    /**
     * Returns the value last set through setNoiseReductionVersion, or 1 if it was never set.
     */
    public int getNoiseReductionVersion() {
        return noiseReductionVersion;
    }
}
