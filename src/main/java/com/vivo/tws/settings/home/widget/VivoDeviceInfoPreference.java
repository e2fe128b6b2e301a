/*
 * Header preference that shows the connected earbuds: a device image, a state line with an
 * optional description, and battery readouts for the left bud, right bud and case.
 * ViewUtils.isSupportedDevice() decides both the layout at construction and which battery widgets
 * are used: ThirdAppEarbudsBatteryViewGroup on OS2 layouts, EarbudsBatteryIconView otherwise.
 * Every setter checks the same flag. Text and image setters store values and call notifyChanged so
 * the next bind applies them. Battery level and logo setters act directly on the views found at
 * the last bind and have no effect before the first bind.
 */
package com.vivo.tws.settings.home.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.resources2.DimenRes;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import app.util2.TwsLog;
import app.util2.ViewUtils;

import com.vivo.commonbase.view.ThirdAppEarbudsBatteryViewGroup;
import com.vivo.ui.base.widget.EarbudsBatteryIconView;

public class VivoDeviceInfoPreference extends Preference {
    private TextView deviceStateView;
    private ImageView deviceImage;
    private EarbudsBatteryIconView leftBatteryIcon;
    private EarbudsBatteryIconView rightBatteryIcon;
    private EarbudsBatteryIconView boxBatteryIcon;
    private ThirdAppEarbudsBatteryViewGroup leftBatteryGroup;
    private ThirdAppEarbudsBatteryViewGroup rightBatteryGroup;
    private ThirdAppEarbudsBatteryViewGroup boxBatteryGroup;
    private int deviceIconRes;
    private TextView deviceStateDescView;
    private Bitmap deviceBitmap;
    private String deviceState;
    private String deviceStateDesc;
    private ViewGroup batteryLayout;
    /**
     * Kept separately from getContext() and used for the foldable margin lookups in
     * initBatteryViews.
     */
    private Context context;

    public VivoDeviceInfoPreference(Context context) {        
        this(context, null, 0);
    }

    public VivoDeviceInfoPreference(Context context, AttributeSet attrs) {        
        this(context, attrs, 0);
    }

    public VivoDeviceInfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {        
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (ViewUtils.isSupportedDevice()) {
            setLayoutResource(LayoutRes.view_tws_device_info_os2);
        }else {
            setLayoutResource(LayoutRes.view_tws_device_info);
        }
    }

    /**
     * Must run after deviceImage and deviceStateView are looked up, because the OS2 branch reads
     * their layout params. Params are cast to ConstraintLayout types in the OS2 branch and to
     * LinearLayout types in the classic branch, matching the two layouts.
     */
    private void initBatteryViews(PreferenceViewHolder holder) {
        if (ViewUtils.isSupportedDevice()) {
            leftBatteryGroup = (ThirdAppEarbudsBatteryViewGroup)holder.findViewById(ViewIds.battery_icon_view_left);
            rightBatteryGroup = (ThirdAppEarbudsBatteryViewGroup)holder.findViewById(ViewIds.battery_icon_view_right);
            boxBatteryGroup = (ThirdAppEarbudsBatteryViewGroup)holder.findViewById(ViewIds.battery_icon_view_box);
            final ConstraintLayout.LayoutParams boxLayoutParams = (ConstraintLayout.LayoutParams)boxBatteryGroup.getLayoutParams();
            final ConstraintLayout.LayoutParams rightLayoutParams = (ConstraintLayout.LayoutParams)rightBatteryGroup.getLayoutParams();
            final ConstraintLayout.LayoutParams deviceImageParams = (ConstraintLayout.LayoutParams) deviceImage.getLayoutParams();
            final ConstraintLayout.LayoutParams deviceStateParams = (ConstraintLayout.LayoutParams) deviceStateView.getLayoutParams();
            // Foldable devices get wider spacing around the right group: 30dp when
            // ViewUtils.isFoldAndPadScreen is true, 27dp otherwise. The right group's gone margins
            // are zeroed. The case group's goneStartMargin takes the same 30 or 27dp value, which
            // ConstraintLayout uses in place of the normal start margin when the view its start is
            // constrained to is gone.
            if(ViewUtils.isFoldableDevice() && context != null){
                if(ViewUtils.isFoldAndPadScreen(context)){
                    rightLayoutParams.setMarginEnd(this.context.getResources().getDimensionPixelOffset(DimenRes.vivo_dp_30));
                    rightLayoutParams.setMarginStart(this.context.getResources().getDimensionPixelOffset(DimenRes.vivo_dp_30));
                    rightLayoutParams.goneStartMargin=this.context.getResources().getDimensionPixelOffset(DimenRes.vivo_dp_0);
                    rightLayoutParams.goneEndMargin=this.context.getResources().getDimensionPixelOffset(DimenRes.vivo_dp_0);
                    boxLayoutParams.goneStartMargin=this.context.getResources().getDimensionPixelOffset(DimenRes.vivo_dp_30);
                }else {
                    rightLayoutParams.setMarginEnd(this.context.getResources().getDimensionPixelOffset(DimenRes.vivo_dp_27));
                    rightLayoutParams.setMarginStart(this.context.getResources().getDimensionPixelOffset(DimenRes.vivo_dp_27));
                    rightLayoutParams.goneStartMargin=this.context.getResources().getDimensionPixelOffset(DimenRes.vivo_dp_0);
                    rightLayoutParams.goneEndMargin=this.context.getResources().getDimensionPixelOffset(DimenRes.vivo_dp_0);
                    boxLayoutParams.goneStartMargin=this.context.getResources().getDimensionPixelOffset(DimenRes.vivo_dp_27);
                }
            }
        } else {
            leftBatteryIcon = (EarbudsBatteryIconView)holder.findViewById(ViewIds.battery_icon_view_left);
            rightBatteryIcon = (EarbudsBatteryIconView)holder.findViewById(ViewIds.battery_icon_view_right);
            boxBatteryIcon = (EarbudsBatteryIconView)holder.findViewById(ViewIds.battery_icon_view_box);
            final LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams)leftBatteryIcon.getLayoutParams();
            final LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams)rightBatteryIcon.getLayoutParams();
            final LinearLayout.LayoutParams boxLayoutParams = (LinearLayout.LayoutParams)boxBatteryIcon.getLayoutParams();
        }
    }

    /**
     * A level of 0 or below hides the group, so 0 gives GONE and 57 gives VISIBLE, and the level
     * is still passed to setBatteryProgress in both cases. A null group, as before the first bind,
     * is ignored.
     */
    private void setBatteryGroupLevel(ThirdAppEarbudsBatteryViewGroup group, int level) {
        if (group == null) {
            return;
        }

        if (level <= 0) {
            group.setVisibility(View.GONE);
        }else{
            group.setVisibility(View.VISIBLE);
        }
        group.setBatteryProgress(level,4);
    }

    /**
     * Same visibility rule as the group variant, applied to the classic icon view; the icon is
     * also put into charging mode on every call.
     */
    private void setBatteryIconLevel(EarbudsBatteryIconView icon, int level) {
        if (icon == null) {
            return;
        }
        if (level <= 0) {
            icon.setVisibility(View.GONE);
        }else{
            icon.setVisibility(View.VISIBLE);
        }
        icon.setBatteryImageLevel(level);
        icon.setCharging(true);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        deviceStateView = (TextView)holder.findViewById(ViewIds.tv_device_state);
        if (ViewUtils.isSupportedDevice()) {
            deviceStateDescView = (TextView)holder.findViewById(ViewIds.tvDeviceStateDesc);
        }
        deviceImage = (ImageView)holder.findViewById(ViewIds.iv_device);
        batteryLayout = (ViewGroup)holder.findViewById(ViewIds.ll_battery);
        initBatteryViews(holder);
        // The bitmap wins when both are set. After applying, both pending values are cleared, so
        // later binds leave whatever image the view already holds until a setter supplies a new
        // one.
        if (this.deviceBitmap != null || this.deviceIconRes > 0) {
            TwsLog.info("VivoDeviceInfoPreference", "onBindViewHolder mDeviceBitmap == " + this.deviceBitmap);
            if (this.deviceBitmap != null) {
                deviceImage.setImageBitmap(this.deviceBitmap);
            }else {
                deviceImage.setImageResource(this.deviceIconRes);
            }
            this.deviceBitmap = null;
            this.deviceIconRes = 0;
        }

        deviceStateView.setText(this.deviceState);
        // deviceStateDescView is looked up only on OS2 layouts; an empty or null description hides
        // it rather than leaving stale text.
        if (deviceStateDescView != null && ViewUtils.isSupportedDevice()) {
            if (TextUtils.isEmpty(this.deviceStateDesc)) {
                deviceStateDescView.setVisibility(View.GONE);
            }else {
                deviceStateDescView.setText(this.deviceStateDesc);
                deviceStateDescView.setVisibility(View.VISIBLE);
            }
        }
        TwsLog.info("VivoDeviceInfoPreference", "onBindViewHolder finish");

        // All three battery groups get 22dp square logos, a 5dp image margin and a progress text
        // size of 14. The dp values are converted to pixels for the device density.
        if (ViewUtils.isSupportedDevice()) {
            int size = ViewUtils.dpToPx(getContext(), 22.0F);
            int margin = ViewUtils.dpToPx(getContext(), 5.0F);
            leftBatteryGroup.setLogoSize(size, size).setProgressTextSize(14).setImageMargin(margin);
            rightBatteryGroup.setLogoSize(size, size).setProgressTextSize(14).setImageMargin(margin);
            boxBatteryGroup.setLogoSize(size, size).setProgressTextSize(14).setImageMargin(margin);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {       
    }

    /**
     * Acts only on the layout found at the last bind; before any bind the call is ignored and
     * nothing is remembered for later.
     */
    public void setBatteryVisible(boolean visible) {
        if (batteryLayout != null) {
            if (visible) {
                batteryLayout.setVisibility(View.VISIBLE);
            }else{
                batteryLayout.setVisibility(View.GONE);
            }            
        }
    }

    public void setBoxBatteryLevel(int level) {
        if (ViewUtils.isSupportedDevice()) {
            setBatteryGroupLevel(boxBatteryGroup, level);
        }else{
            setBatteryIconLevel(boxBatteryIcon, level);
        }
    }

    /**
     * notifyChanged triggers a rebind, which is where the stored text reaches the view.
     */
    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
        notifyChanged();
    }

    /**
     * Replaces both strings together; an empty description hides the description line on the next
     * bind.
     */
    public void setDeviceStateAndDesc(String deviceState, String deviceStateDesc) {
        this.deviceState = deviceState;
        this.deviceStateDesc = deviceStateDesc;
        notifyChanged();
    }

    /**
     * Zero or negative ids are ignored, so this cannot clear the image.
     */
    public void setDeviceIcon(int iconId) {
        if (iconId <= 0) {
            return;
        }
        this.deviceIconRes = iconId;
        notifyChanged();
    }

    /**
     * A null bitmap is ignored; a non-null one takes precedence over any pending icon id at the
     * next bind.
     */
    public void setDeviceBitmap(Bitmap bitmap){
        if (bitmap == null) {
            return;
        }
        this.deviceBitmap = bitmap;
        notifyChanged();
    }

    /**
     * An id of 0 leaves that slot's image unchanged, and each slot is also skipped when its view
     * has not been bound yet.
     */
    public void setEarbudsImages(int leftId, int rightId, int boxId){
        if (ViewUtils.isSupportedDevice()) {
            if (leftId != 0 && leftBatteryGroup != null) {
                leftBatteryGroup.setLogoResource(leftId);
            }
            if (rightId != 0 && rightBatteryGroup != null) {
                rightBatteryGroup.setLogoResource(rightId);
            }
            if (boxId != 0 && boxBatteryGroup != null) {
                boxBatteryGroup.setLogoResource(boxId);
            }
        }else {
            if (leftId != 0 && leftBatteryIcon != null) {
                leftBatteryIcon.setEarbudsImageRes(leftId);
            }
            if (rightId != 0 && rightBatteryIcon != null) {
                rightBatteryIcon.setEarbudsImageRes(rightId);
            }
            if (boxId != 0 && boxBatteryIcon != null) {
                boxBatteryIcon.setEarbudsImageRes(boxId);
            }
        }
    }

    /**
     * Routes to the group or icon variant using the same device check that chose the views at bind
     * time.
     */
    public void setLeftBatteryLevel(int level) {
        if (ViewUtils.isSupportedDevice()) {
            setBatteryGroupLevel(leftBatteryGroup, level);
        }else{
            setBatteryIconLevel(leftBatteryIcon, level);
        }        
    }

    public void setRightBatteryLevel(int level) {
        if (ViewUtils.isSupportedDevice()) {
            setBatteryGroupLevel(rightBatteryGroup, level);
        }else{
            setBatteryIconLevel(rightBatteryIcon, level);
        }        
    }
}
