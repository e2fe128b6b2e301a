/*
 * Builds the earbud pairing popup as a FrameLayout that inflates a data-bound layout, moves its
 * content clear of the navigation bar on foldable or portrait screens, and redraws itself from an
 * EarbudCaltaVoUI each time the static updateView is called. updateCaltaVoView first resets the
 * title, battery row and icons, then picks the hint, button and earphone display by the bean's
 * view state. The earphone display is either the shared animation view driven by a
 * CaltaVoAnimationLoader, when its bitmaps are loaded, or frames played inside the left battery
 * view when they are not. In the first-connected tip flow the view registers itself as the
 * loader's listener, and onStart then posts button and tip-text changes to the main thread as the
 * animation moves through its states. onActivityDestroy stops every animation the view holds.
 */
package com.android.vivo.tws.caltavo.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.android.vivo.tws.caltavo.bean.EarbudCaltaVoUI;
import com.android.vivo.tws.caltavo.bean.TwsCaltaVoBitmapBean;

import app.binding.DimensionResources;
import app.binding.DrawableIds;
import app.binding.LayoutResources;
import app.binding.StringResources;

import app.util2.DeviceIconSets;
import app.util2.TwsLog;
import app.util2.ViewUtils;

import caltavo.animation.CaltaVoAnimationLoader;

import caltavo.binding.CaltaVoTwoViewBinding;

import viewmodel.FastPairViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairing popup view: inflates the layout, adapts it to foldable or portrait screens, and maps
 * each view state of an EarbudCaltaVoUI to texts, button, battery views and either the online
 * animation or offline bitmaps. It also listens to the animation loader so tip and button changes
 * follow the animation.
 */
public class TwsCaltaVoView extends FrameLayout implements CaltaVoAnimationLoader.AnimationListener {

    /**
     * Created once by initView in the constructor; every other method reads its child views
     * through it.
     */
    private CaltaVoTwoViewBinding binding;
    /**
     * Context from the constructor, used for inflation, string lookup and dimension conversion.
     */
    private Context context;

    /**
     * Bound to the main looper; onStart posts its view changes here so they run on the main thread
     * whichever thread the loader calls from.
     */
    private Handler handler;

    public TwsCaltaVoView(Context context) {
        this(context, null);
    }

    /**
     * Inflation constructor; passes 0 as the default style attribute.
     */
    public TwsCaltaVoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the layout must be inflated before initAttr, because initAttr reads and edits
     * the layout params of the inflated children.
     */
    public TwsCaltaVoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TwsLog.info("TwsCaltaVoView", "TwsCaltaVoView");
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        initView();
        initAttr();
    }

    /**
     * Spacing is adjusted only on foldable devices or in portrait; landscape on other devices
     * keeps the inflated sizes.
     */
    private void initAttr() {
        TwsLog.info("TwsCaltaVoView", "initAttr");
        if (binding == null) {
            return;
        }

        if (ViewUtils.isFoldableDevice() || isPortrait()) {
            adjustConfirmButtonBottomMargin();
        }
    }

    /**
     * Lifts the content panel clear of the navigation area. Foldables get a fixed bottom padding,
     * a fixed card size and a bottom margin of navigation height plus the same fixed gap; other
     * screens keep their inflated padding and card height and grow both by the navigation height.
     * Example: an inflated padding of 40px and a navigation height of 126px give a padding of
     * 166px and a card 126px taller.
     */
    private void adjustConfirmButtonBottomMargin() {
        if (binding == null) {
            return;
        }
        int navigationHeight = getNavigationHeight();
        // Read before any change, so the non-foldable branch adds to the inflated padding instead
        // of replacing it.
        int curHeight = binding.contentLayout.getPaddingBottom();
        TwsLog.info("TwsCaltaVoView", "adjustConfirmButtonBottomMargin navigationHeight = " + navigationHeight + " , curHeight = " + curHeight);
        if (ViewUtils.isFoldableDevice()) {
            binding.contentLayout.setPadding(0, 0, 0, ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_28));
        } else {
            binding.contentLayout.setPadding(0, 0, 0, curHeight + navigationHeight);
        }
        // These casts require the content layout to have margin params and the battery, title,
        // hint and animation views to sit in a RelativeLayout; another parent type would throw
        // here.
        final ViewGroup.MarginLayoutParams buttonContainerLayoutParams = (ViewGroup.MarginLayoutParams) binding.contentLayout.getLayoutParams();
        final RelativeLayout.LayoutParams caltaVoRecyclerViewLayoutParams = (RelativeLayout.LayoutParams) binding.batteryLayout.getLayoutParams();
        final RelativeLayout.LayoutParams caltaVoConnectHintLayoutParams = (RelativeLayout.LayoutParams) binding.titleView.getLayoutParams();
        final RelativeLayout.LayoutParams caltaVoContentHintLayoutParams = (RelativeLayout.LayoutParams) binding.hintView.getLayoutParams();
        final RelativeLayout.LayoutParams pressButtonViewLayoutParams = (RelativeLayout.LayoutParams) binding.animationView.getLayoutParams();

        // Foldable sizing: fixed card width and height, equal start and end margins on the battery
        // row, fixed gaps above title and hint, and a fixed animation height.
        if (ViewUtils.isFoldableDevice() && buttonContainerLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            buttonContainerLayoutParams.width = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_304);
            buttonContainerLayoutParams.height = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_340);
            buttonContainerLayoutParams.bottomMargin = navigationHeight + ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_28);

            caltaVoRecyclerViewLayoutParams.setMarginStart(ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_12));
            caltaVoRecyclerViewLayoutParams.setMarginEnd(ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_12));

            caltaVoConnectHintLayoutParams.topMargin = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_30);
            caltaVoContentHintLayoutParams.topMargin = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_6);
            pressButtonViewLayoutParams.height = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_139);
        } else {
            buttonContainerLayoutParams.height = buttonContainerLayoutParams.height + navigationHeight;
        }
        // Setting the params back requests a new layout so the changed card size and margin take
        // effect.
        binding.contentLayout.setLayoutParams(buttonContainerLayoutParams);
    }

    private void initView() {
        TwsLog.info("TwsCaltaVoView", "initView");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated root becomes a child of this FrameLayout and the
        // binding refers to it.
        binding = DataBindingUtil.inflate(inflater, LayoutResources.view_tws_fast_pair, this, true);
    }

    /**
     * Returns the space to reserve at the bottom. With button navigation it is the platform's
     * navigation_bar_height dimension in pixels, or 0 when that resource is missing; with gesture
     * navigation it is a fixed 14dp converted to pixels.
     */
    private int getNavigationHeight() {
        int statusBarHeight = 0;
        if (!ViewUtils.isGestureNavigationOn(context)) {
            final Resources resources = getResources();
            final int identifier =
                    resources.getIdentifier("navigation_bar_height", "dimen", "android");

            // getIdentifier returns 0 when the resource does not exist, so the height stays 0
            // instead of looking up an invalid id.
            if (identifier > 0) {
                statusBarHeight = resources.getDimensionPixelSize(identifier);
            }
            TwsLog.info("TwsCaltaVoView", "getNavigationHeight: " + statusBarHeight);
            return statusBarHeight;
        }
        return ViewUtils.dpToPx(context, 14.0F);
    }

    /**
     * Reads the current configuration on each call; it is consulted only once, from the
     * constructor.
     */
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * True only when the bean carries an animation loader whose bitmaps have finished loading; a
     * null bean or loader counts as not ready. Every state branch uses this to choose the
     * animation view over the offline frames.
     */
    private boolean isBitmapOptionReady(EarbudCaltaVoUI bean) {
        if (bean != null && bean.getBitmapOptionUtils() != null) {
            return bean.getBitmapOptionUtils().isBitmapsLoaded();
        }
        return false;
    }

    /**
     * Offline display for when animation bitmaps are not loaded: the shared animation view is
     * stopped and hidden, and the earbud image moves into the left battery view. With no first
     * sequence, only the left view's image mode becomes a still image, and the connected states
     * then call setBatteryViewUpdate to fill in images. Otherwise the left view alone is shown at
     * a wide fixed width, the battery row is pushed down, and the frames play or a single frame is
     * shown.
     */
    private void updateOfflineEarphoneView(TwsCaltaVoBitmapBean.BitmapBean notLoops, TwsCaltaVoBitmapBean.BitmapBean loops) {
        TwsLog.info("TwsCaltaVoView", "setEarphoneViewUpdateOffline notLoops == " + notLoops + " , loops == " + loops);
        // Stopped before hiding so the animation does not keep running out of sight.
        binding.animationView.stopAnimation();
        binding.animationView.setVisibility(GONE);
        if (notLoops == null) {
            TwsLog.info("TwsCaltaVoView", "setEarphoneViewUpdate , isConnected");
            binding.leftBatteryView.setEarbudsImageVisibility(TwsCaltaVoBatteryView.EarbudsVisibility.OFFLINESTAY);
        } else {
            binding.batteryLayout.setVisibility(VISIBLE);
            binding.leftBatteryView.setVisibility(VISIBLE);
            binding.rightBatteryView.setVisibility(GONE);
            binding.boxBatteryView.setVisibility(GONE);
            binding.leftBatteryView.setEarbudsImageWidth(ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_156));

            // Margin is edited in place; foldables and other screens use different fixed gaps.
            if (ViewUtils.isFoldableDevice()) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.batteryLayout.getLayoutParams();
                params.topMargin = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_87);
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.batteryLayout.getLayoutParams();
                params.topMargin = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_98);
            }

            // Starting from empty lists makes a null bitmap list count as zero frames in the size
            // checks below; loops may itself be null, as the unbound states pass.
            List<Bitmap> notLoopsBitmaps = new ArrayList<>();
            List<Bitmap> loopsBitmaps = new ArrayList<>();
            if (notLoops.getBitmaps() != null) {
                notLoopsBitmaps = notLoops.getBitmaps();
            }
            if (loops != null && loops.getBitmaps() != null) {
                loopsBitmaps = loops.getBitmaps();
            }
            // More than one frame in either sequence means animation: the first plays once and the
            // second repeats. Example: the wait-open-scan state passes change frames to play once
            // and circle frames to loop. With at most one frame in each, the first bean is shown
            // as a still image.
            if (notLoopsBitmaps.size() > 1 || loopsBitmaps.size() > 1) {
                binding.leftBatteryView.setEarbudsImageVisibility(TwsCaltaVoBatteryView.EarbudsVisibility.OFFLINECHANGE);
                if (notLoopsBitmaps.size() > 1) {
                    binding.leftBatteryView.playAnimation(notLoops, false);
                }
                if (loopsBitmaps.size() > 1) {
                    binding.leftBatteryView.playAnimation(loops, true);
                }
            } else {
                binding.leftBatteryView.setEarbudsImageVisibility(TwsCaltaVoBatteryView.EarbudsVisibility.OFFLINESTAY);
                binding.leftBatteryView.setEarbudsImage(notLoops);
            }
        }
    }

    /**
     * Shows the shared animation view and moves it to the given state. The loader is attached only
     * when none is set yet, so once attached the view keeps that loader and later calls only
     * change the state. A null loader leaves the view untouched.
     */
    private void updateOnlineEarphoneView(CaltaVoAnimationLoader bitmapOptionUtils, int bindunconnect) {
        TwsLog.info("TwsCaltaVoView", "setEarphoneViewUpdateOnline bindunconnect == " + bindunconnect);
        if (bitmapOptionUtils == null) {
            TwsLog.info("TwsCaltaVoView", "setEarphoneViewUpdateOnline bitmapOptionUtils == null");
            return;
        }
        binding.animationView.setVisibility(VISIBLE);
        if (binding.animationView.getOnlineOptionUtils() == null) {
            binding.animationView.setOnlineOptionUtils(bitmapOptionUtils);
        }
        binding.animationView.notifyOnlineState(bindunconnect);
    }

    /**
     * Public entry for redraws; it ignores calls where the view or the bean is null, so callers
     * can pass whatever they hold.
     */
    public static void updateView(TwsCaltaVoView twsCaltaVoView, EarbudCaltaVoUI bean) {
        TwsLog.info("TwsCaltaVoView", "update twsCaltaVoView == " + twsCaltaVoView + " , bean == " + bean);
        if (twsCaltaVoView == null || bean == null) {
            return;
        }
        twsCaltaVoView.updateCaltaVoView(bean);
    }

    /**
     * Button label for the not-connected states: the unlock-and-connect text when the bean reports
     * the keyguard is showing, otherwise the plain connect text. A null bean gets the plain text.
     */
    private void updateButtonTitle(final EarbudCaltaVoUI bean) {
        boolean isKeyguard = false;
        if (bean != null) {
            isKeyguard = bean.isKeyguard();
        }
        TwsLog.info("TwsCaltaVoView", "updateButtonTitleFirst , keyguard == " + isKeyguard);
        if (isKeyguard) {
            binding.confirmButton.setText(context.getString(StringResources.tws_pair_dialog_unlock_connect));
        } else {
            binding.confirmButton.setText(context.getString(StringResources.tws_pair_dialog_connect));
        }
    }

    /**
     * Renders one bean. A common part runs first for every state: title, battery row reset to
     * visible right and box views at a fixed top margin, foldable background and image widths, and
     * per-earbud icons. The switch then sets hint, button and earphone display by view state. A
     * state not listed in it receives only the common changes.
     */
    private void updateCaltaVoView(final EarbudCaltaVoUI bean) {
        CaltaVoTwoViewBinding twsCaltaVoBinding = binding;
        TwsLog.info("TwsCaltaVoView", "updateCaltaVoView");
        // The bitmap bean is required even when the animation path would be used, so a bean
        // without one draws nothing at all.
        if (bean == null || bean.getBitmapOptionUtils() == null || bean.getBitmapOptionUtils().getBitmapBean() == null || binding == null || context == null) {
            TwsLog.info("TwsCaltaVoView", "updateCaltaVoView bean == " + bean + " , mViewTwsCaltaVoBinding == " + binding + " , mContext == " + context);
            return;
        }

        twsCaltaVoBinding.titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        twsCaltaVoBinding.titleLayout.setVisibility(VISIBLE);

        twsCaltaVoBinding.titleView.setText(bean.getTitle());
        final ViewGroup.MarginLayoutParams leftLayoutParams = (ViewGroup.MarginLayoutParams) twsCaltaVoBinding.rightBatteryView.getLayoutParams();
        final ViewGroup.MarginLayoutParams rightLayoutParams = (ViewGroup.MarginLayoutParams) twsCaltaVoBinding.boxBatteryView.getLayoutParams();

        binding.rightBatteryView.setVisibility(VISIBLE);
        binding.boxBatteryView.setVisibility(VISIBLE);
        // This margin is overwritten by updateOfflineEarphoneView in the states that show offline
        // frames.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) twsCaltaVoBinding.batteryLayout.getLayoutParams();
        params.topMargin = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_77);
        if (ViewUtils.isFoldableDevice()) {
            twsCaltaVoBinding.contentLayout.setBackground(getResources().getDrawable(DrawableIds.tws_pair_bg_nex));
            // The left image width is kept for device type 2, which setBatteryViewUpdate shows as
            // a single view like every type other than 1.
            if (bean.getDeviceType() != 2) {
                twsCaltaVoBinding.leftBatteryView.setEarbudsImageWidth(ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_55));
            }
            twsCaltaVoBinding.rightBatteryView.setEarbudsImageWidth(ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_55));
            twsCaltaVoBinding.boxBatteryView.setEarbudsImageWidth(ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_120));
        }
        twsCaltaVoBinding.rightBatteryView.setLayoutParams(leftLayoutParams);
        twsCaltaVoBinding.boxBatteryView.setLayoutParams(rightLayoutParams);

        // The same title string supplies both the title text and the key for the per-earbud icon
        // set.
        DeviceIconSets.IconSet iconSet = DeviceIconSets.getDeviceSpec(bean.getTitle());
        twsCaltaVoBinding.leftBatteryView.setEarbudsImageRes(iconSet.getLeftEarIcon());
        twsCaltaVoBinding.rightBatteryView.setEarbudsImageRes(iconSet.getRightEarIcon());
        twsCaltaVoBinding.boxBatteryView.setEarbudsImageRes(iconSet.getBoxIcon());

        final int ubs = bean.getViewState();
        switch (ubs) {
            // States 1, 20, 30 and 40 share one body; the fall-throughs only add log lines. All
            // four show the not-connected hint and a connect or unlock button, then either move
            // the animation to that same state or play the offline enter frames once.
            case 1:
                TwsLog.info("TwsCaltaVoView", "updateCaltaVoView UNBIND");
                // fall through
            case 20:
            case 30:
                TwsLog.info("TwsCaltaVoView", "updateCaltaVoView UNBINDWITHACCOUNT");
                // fall through
            case 40:
                TwsLog.info("TwsCaltaVoView", "updateCaltaVoView BIND_UNCONNECTED_WITH_ACCOUNT");
                twsCaltaVoBinding.hintView.setText(context.getString(StringResources.tws_pair_dialog_not_connect));
                twsCaltaVoBinding.hintView.setVisibility(VISIBLE);
                updateButtonTitle(bean);
                twsCaltaVoBinding.confirmButton.setVisibility(VISIBLE);
                if (isBitmapOptionReady(bean)) {
                    updateOnlineEarphoneView(bean.getBitmapOptionUtils(), ubs);
                } else {
                    updateOfflineEarphoneView(bean.getBitmapOptionUtils().getEnter(), null);
                }
                break;
            case 60:
                TwsLog.info("TwsCaltaVoView", "updateCaltaVoView CONNECTING");
                twsCaltaVoBinding.hintView.setVisibility(View.GONE);
                // The connecting label is shown here; onStop hides the button again when the
                // loader stops in this state.
                twsCaltaVoBinding.confirmButton.setText(context.getString(StringResources.tws_pair_dialog_connecting));
                twsCaltaVoBinding.confirmButton.setVisibility(View.VISIBLE);
                if (isBitmapOptionReady(bean)) {
                    // only advance the animation when it still shows the wait-open-scan state
                    if (binding.animationView.getCurrentState() == 50) {
                        updateOnlineEarphoneView(bean.getBitmapOptionUtils(), ubs);
                    }
                } else {
                    // Offline, the connecting frames are passed as both sequences, so they play
                    // once and then loop.
                    updateOfflineEarphoneView(bean.getBitmapOptionUtils().getConnecting(), bean.getBitmapOptionUtils().getConnecting());
                }
                break;
            case 50:
                TwsLog.info("TwsCaltaVoView", "updateCaltaVoView WAITOPENSCAN");
                // The hint text depends on hold time and device type; the button is hidden because
                // the user acts on the earbud case, not the screen.
                setHintViewUpdate(bean);
                twsCaltaVoBinding.hintView.setVisibility(View.VISIBLE);
                twsCaltaVoBinding.confirmButton.setVisibility(View.GONE);
                if (isBitmapOptionReady(bean)) {
                    updateOnlineEarphoneView(bean.getBitmapOptionUtils(), ubs);
                } else {
                    updateOfflineEarphoneView(bean.getBitmapOptionUtils().getChange(), bean.getBitmapOptionUtils().getCircle());
                }
                break;
            // The offline call with nulls only switches the left view to a still image;
            // setBatteryViewUpdate then supplies images, levels and charging flags.
            case 80:
                TwsLog.info("TwsCaltaVoView", "updateCaltaVoView RECONNECTED");
                twsCaltaVoBinding.hintView.setVisibility(View.GONE);
                twsCaltaVoBinding.confirmButton.setVisibility(View.GONE);
                if (isBitmapOptionReady(bean)) {
                    updateOnlineEarphoneView(bean.getBitmapOptionUtils(), ubs);
                } else {
                    updateOfflineEarphoneView(null, null);
                }
                setBatteryViewUpdate(bean);
                break;
            case 70:
                // Tip flow versus plain connected screen: tips need the bean to contain tips, the
                // animation to be below state 80 and the bitmaps to be ready. Example: at state 0
                // with tips, the animation starts at 70 and this view subscribes; at 71 a click
                // asks for 72; at 71 an update without a click changes nothing.
                int currentState = binding.animationView.getCurrentState();
                TwsLog.info("TwsCaltaVoView", "updateCaltaVoView FIRSTCONNECTED currentState == " + currentState);
                if (bean.isContainsTip() && (currentState < 80) && isBitmapOptionReady(bean)) {
                    TwsLog.info("TwsCaltaVoView", "updateCaltaVoView FIRSTCONNECTED isOnTip");
                    twsCaltaVoBinding.titleView.setVisibility(View.GONE);
                    twsCaltaVoBinding.hintView.setVisibility(View.GONE);
                    twsCaltaVoBinding.batteryLayout.setVisibility(View.GONE);
                    if (isBitmapOptionReady(bean)) {
                        twsCaltaVoBinding.tipLayout.setVisibility(View.VISIBLE);
                        if (currentState < 70) {
                            // Registration happens only while the animation is below state 70,
                            // before the tip sequence starts; from then on onStart drives tip text
                            // and the button.
                            bean.getBitmapOptionUtils().addListener(this);
                            updateOnlineEarphoneView(bean.getBitmapOptionUtils(), 70);
                        } else {
                            if (bean.isFromClick()) {
                                updateOnlineEarphoneView(bean.getBitmapOptionUtils(), currentState + 1);
                            }
                        }
                    }
                } else {
                    // Plain connected screen: title and features button shown, tip panel hidden,
                    // animation moved to state 80 and battery levels filled in.
                    TwsLog.info("TwsCaltaVoView", "updateCaltaVoView FIRSTCONNECTED not isOnTip");
                    twsCaltaVoBinding.hintView.setVisibility(View.GONE);
                    twsCaltaVoBinding.titleView.setVisibility(View.VISIBLE);
                    twsCaltaVoBinding.confirmButton.setText(context.getString(StringResources.pair_dialog_features));
                    twsCaltaVoBinding.confirmButton.setVisibility(View.VISIBLE);
                    twsCaltaVoBinding.tipLayout.setVisibility(View.GONE);
                    if (isBitmapOptionReady(bean)) {
                        updateOnlineEarphoneView(bean.getBitmapOptionUtils(), 80);
                        if (currentState < 70) {
                            updateOnlineEarphoneView(bean.getBitmapOptionUtils(), 80);
                        }
                    } else {
                        updateOfflineEarphoneView(null, null);
                    }
                    setBatteryViewUpdate(bean);
                }
                break;
        }
    }

    /**
     * Tip texts for the three tip steps 70, 71 and 72; any other state leaves the current texts in
     * place.
     */
    private void updateQuickOperationText(int currentState) {
        if (currentState == 70) {
            binding.tipTitle.setText(StringResources.vivo_tws_quick_operation);
            binding.tipDescription.setText(StringResources.vivo_tws_quick_operation_desc_new);
        } else if (currentState == 71) {
            binding.tipTitle.setText(StringResources.vivo_tws_noise_control);
            binding.tipDescription.setText(StringResources.vivo_tws_noise_control_desc_new);
        } else if (currentState == 72) {
            binding.tipTitle.setText(StringResources.vivo_tws_volume_adjustment);
            binding.tipDescription.setText(StringResources.vivo_tws_volume_adjustment_desc_new);
        }
    }

    /**
     * Fills battery levels, charging flags and earbud images. Device type 1 shows left, right and
     * box views; any other type shows only the left view, using the box image. A level of -1 or
     * below is treated as unknown and the view keeps its previous level. When bitmaps are ready
     * each view is switched to its ONLINE image mode; otherwise each gets its connected bitmap.
     */
    private void setBatteryViewUpdate(final EarbudCaltaVoUI bean) {
        if (bean == null || bean.getBitmapOptionUtils() == null || binding == null) {
            TwsLog.info("TwsCaltaVoView", "updateCaltaVoView bean == " + bean + " , mViewTwsCaltaVoBinding == " + binding);
            return;
        }
        TwsLog.info("TwsCaltaVoView", "setBatteryViewUpdate isOnlyBase == " + bean.getDeviceType());
        if (bean.getDeviceType() == 1) {
            TwsLog.info("TwsCaltaVoView", "setBatteryViewUpdate getLeftBattery == " + bean.getLeftBattery() + " , getRightBattery == "
                    + bean.getRightBattery() + " , getBaseBattery == " + bean.getBaseBattery());

            binding.batteryLayout.setVisibility(View.VISIBLE);
            binding.leftBatteryView.setVisibility(View.VISIBLE);
            binding.rightBatteryView.setVisibility(View.VISIBLE);
            binding.boxBatteryView.setVisibility(View.VISIBLE);
            if (bean.getLeftBattery() > -1) {
                binding.leftBatteryView.setBattery(bean.getLeftBattery());
            }
            if (isBitmapOptionReady(bean)) {
                binding.leftBatteryView.setEarbudsImageVisibility(TwsCaltaVoBatteryView.EarbudsVisibility.ONLINE);
            } else {
                binding.leftBatteryView.setEarbudsImageOnConnected(bean.getBitmapOptionUtils().getLeft());
            }
            binding.leftBatteryView.setCharging(bean.isLeftCharging());
            if (bean.getRightBattery() > -1) {
                binding.rightBatteryView.setBattery(bean.getRightBattery());
            }
            if (isBitmapOptionReady(bean)) {
                binding.rightBatteryView.setEarbudsImageVisibility(TwsCaltaVoBatteryView.EarbudsVisibility.ONLINE);
            } else {
                binding.rightBatteryView.setEarbudsImageOnConnected(bean.getBitmapOptionUtils().getRight());
            }
            binding.rightBatteryView.setCharging(bean.isRightCharging());
            if (bean.getBaseBattery() > -1) {
                binding.boxBatteryView.setBattery(bean.getBaseBattery());
            }
            if (isBitmapOptionReady(bean)) {
                binding.boxBatteryView.setEarbudsImageVisibility(TwsCaltaVoBatteryView.EarbudsVisibility.ONLINE);
            } else {
                binding.boxBatteryView.setEarbudsImageOnConnected(bean.getBitmapOptionUtils().getBox());
            }
            binding.boxBatteryView.setCharging(bean.isBaseCharging());
        } else {
            TwsLog.info("TwsCaltaVoView", "setBatteryViewUpdate getLeftBattery == " + bean.getLeftBattery());
            binding.leftBatteryView.setVisibility(View.VISIBLE);
            // Single-view devices skip the level, image and charging update entirely while the
            // level is unknown, and the battery row keeps whatever visibility it had.
            if (bean.getLeftBattery() > -1) {
                binding.leftBatteryView.setBattery(bean.getLeftBattery());
                if (isBitmapOptionReady(bean)) {
                    binding.leftBatteryView.setEarbudsImageVisibility(TwsCaltaVoBatteryView.EarbudsVisibility.ONLINE);
                } else {
                    binding.leftBatteryView.setEarbudsImageOnConnected(bean.getBitmapOptionUtils().getBox());
                }
                binding.leftBatteryView.setCharging(bean.isLeftCharging());
                binding.batteryLayout.setVisibility(View.VISIBLE);
            }
            binding.rightBatteryView.setVisibility(View.GONE);
            binding.boxBatteryView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the press-the-button hint. A hold time of 0 or less selects a text without a
     * duration. Otherwise device type 1, type 2 and every other type each get their own text with
     * the seconds inserted; for example, holdSecond 3 on type 1 inserts "3".
     */
    private void setHintViewUpdate(final EarbudCaltaVoUI bean) {
        if (bean == null || context == null) {
            TwsLog.info("TwsCaltaVoView", "setHintViewUpdate , bean == " + bean + " , mContext == " + context);
            return;
        }

        if (bean.getHoldSecond() <= 0) {
            TwsLog.info("TwsCaltaVoView", "setHintViewUpdate , If holdSecond <= 0 , Means this is DPD2038");
            binding.hintView.setText(context.getString(StringResources.pair_dialog_press_base_button_dpd2038));
        } else if (bean.getDeviceType() == 1) {
            binding.hintView.setText(context.getString(StringResources.tws_pair_dialog_press_base_button, String.valueOf(bean.getHoldSecond())));
        } else if (bean.getDeviceType() == 2) {
            binding.hintView.setText(context.getString(StringResources.pair_dialog_press_base_button, String.valueOf(bean.getHoldSecond())));
        } else {
            binding.hintView.setText(context.getString(StringResources.pair_dialog_press_base_button_normal, String.valueOf(bean.getHoldSecond())));
        }
    }

    /**
     * Only logs; the next updateView call sees the loaded bitmaps through isBitmapOptionReady and
     * switches to the animation path.
     */
    @Override
    public void onLoaded(CaltaVoAnimationLoader loader) {
        TwsLog.info("TwsCaltaVoView", "onPreBitmapLoaded");
    }

    /**
     * Called when the loader starts a state. For tip states 70 to 79 it shows a skip button while
     * the loop count is above zero, and otherwise sets that step's tip text and hides the button.
     * For state 80 it shows the title and features button on a first pairing with a positive loop
     * count; otherwise it closes the tips and shows battery levels.
     */
    @Override
    public void onStart(CaltaVoAnimationLoader loader) {
        TwsLog.info("TwsCaltaVoView", "onAnimationStart");
        if (loader == null) {
            return;
        }
        // Read now and captured, so the posted work uses the state and loop count as they were at
        // start, not as they are when the runnable runs.
        final int currentState = loader.getCurrentState();
        final int circleCount = loader.getCircleCount();
        if (currentState >= 70 && currentState < 80) {
            TwsLog.info("TwsCaltaVoView", "onAnimationStart FIRSTCONNECTED currentState == " + currentState);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (binding.confirmButton != null) {
                            if (circleCount > 0) {
                                binding.confirmButton.setVisibility(VISIBLE);
                                if (context != null) {
                                    binding.confirmButton.setText(context.getString(StringResources.vivo_tws_skip));
                                }
                            } else {
                                updateQuickOperationText(currentState);
                                binding.confirmButton.setVisibility(GONE);
                            }
                        }
                    }
                });
            }
        } else if (currentState == 80) {
            TwsLog.info("TwsCaltaVoView", "onAnimationStart RECONNECTED");
            // Without a pair bean there is nothing to decide on or take battery levels from, so
            // nothing is posted.
            if (loader.getPairUI() == null) return;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loader != null && binding.confirmButton != null) {
                            if (loader.getPairUI() != null && loader.getPairUI().isFirstPair() && circleCount > 0) {
                                binding.confirmButton.setVisibility(VISIBLE);
                                if (context != null) {
                                    binding.titleView.setVisibility(VISIBLE);
                                    binding.confirmButton.setText(context.getString(StringResources.pair_dialog_features));
                                }
                            } else {
                                binding.tipLayout.setVisibility(GONE);
                                setBatteryViewUpdate(loader.getPairUI());
                                binding.confirmButton.setVisibility(GONE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Only a stop in state 60 matters: the connecting button is hidden. Any other state is
     * ignored.
     */
    @Override
    public void onStop(CaltaVoAnimationLoader loader) {
        TwsLog.info("TwsCaltaVoView", "onAnimationStop");
        final int currentState = loader.getCurrentState();
        if (currentState == 60) {
            TwsLog.info("TwsCaltaVoView", "onAnimationStop CONNECTING");
            if (binding.confirmButton != null) {
                binding.confirmButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Stops the shared animation and the frame animations of all three battery views so no
     * sequence keeps running after the host goes away.
     */
    public void onActivityDestroy() {
        TwsLog.info("TwsCaltaVoView", "onActivityDestroy");
        if (binding != null) {
            binding.animationView.stopAnimation();
            binding.leftBatteryView.stopAnimation();
            binding.rightBatteryView.stopAnimation();
            binding.boxBatteryView.stopAnimation();
        }
    }

    /**
     * Passes the bean to the layout's binding variable for its own expressions; this does not run
     * updateCaltaVoView.
     */
    public void setViewBean(EarbudCaltaVoUI bean) {
        TwsLog.info("TwsCaltaVoView", "setViewBean == " + bean);
        binding.setViewBean(bean);
    }

    /**
     * Gives the layout's binding expressions access to the view model.
     */
    public void setViewModel(FastPairViewModel caltaVoViewModel) {
        TwsLog.info("TwsCaltaVoView", "setViewModel == " + caltaVoViewModel);
        binding.setViewModel(caltaVoViewModel);
    }

}
