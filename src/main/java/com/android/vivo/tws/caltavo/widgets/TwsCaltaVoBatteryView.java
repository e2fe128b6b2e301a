/*
 * Earbuds card that combines a static earbuds image, a frame-animation view for the waiting state,
 * and a battery bar with a percentage label. Construction inflates the layout and sizes the
 * battery widgets differently on foldable devices. playAnimation passes bitmap sequences to the
 * ImageVideoForSegmentView. setEarbudsImageVisibility switches between showing the animation, the
 * static image, or neither. The battery setters update the bar and label only for non-negative
 * levels.
 */
package com.android.vivo.tws.caltavo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vivo.tws.caltavo.bean.TwsCaltaVoBitmapBean;
import com.vivo.commonbase.view.ThirdAppHorizontalBatteryView;

import resources.DimensionResources;
import resources.LayoutResources;
import app.binding.ResourceIds;
import app.binding.StringResources;

import app.util2.ViewUtils;

public class TwsCaltaVoBatteryView extends RelativeLayout {


    private View earImageContainer;
    private ThirdAppHorizontalBatteryView batteryView;
    private View batteryIconContainer;
    private ImageView earbudsImage;
    private TextView progressText;
    private ImageView leftLogo;
    private ImageVideoForSegmentView waitConnectView;

    /**
     * Display modes for setEarbudsImageVisibility: the animation view, the static image, or
     * neither.
     */
    public enum EarbudsVisibility {
        OFFLINECHANGE(1),
        OFFLINESTAY(2),
        ONLINE(3);

        private final int mValue;

        EarbudsVisibility(int value) {
            mValue = value;
        }
    }

    /**
     * Chains through the two- and three-argument constructors, so initView runs exactly once.
     */
    public TwsCaltaVoBatteryView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        // With attachToRoot set to true, the returned view is this layout, so the lookups below
        // search its children.
        View view = LayoutInflater.from(context).inflate(LayoutResources.view_tws_fast_pair_battery_os2, this, true);
        earImageContainer = view.findViewById(ResourceIds.rlTopImg);
        batteryView = view.findViewById(ResourceIds.batteryProcess);
        progressText = view.findViewById(ResourceIds.tvProcess);
        leftLogo = view.findViewById(ResourceIds.ivLeftLogo);
        batteryIconContainer = view.findViewById(ResourceIds.clBatteryIconVg);
        earbudsImage = view.findViewById(ResourceIds.earbuds_image_view);
        waitConnectView = view.findViewById(ResourceIds.base_image_wait_connect_view_offline);


        // The label is fixed at 12sp, whatever the layout declares.
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);


        // On foldable devices the container is 70×32 dp, the bar 35 dp wide and the logo 20×20 dp.
        // Other devices set only the container width (70 dp) and the bar width (40 dp).
        if (ViewUtils.isFoldableDevice()) {
            batteryIconContainer.getLayoutParams().width = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_70);
            batteryIconContainer.getLayoutParams().height = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_32);
            batteryView.getLayoutParams().width = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_35);
            leftLogo.getLayoutParams().width = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_20);
            leftLogo.getLayoutParams().height = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_20);
        } else {
            batteryIconContainer.getLayoutParams().width = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_70);
            batteryView.getLayoutParams().width = ViewUtils.getDimensionPixels(context, DimensionResources.vivo_dp_40);
        }

    }

    public void playAnimation(TwsCaltaVoBitmapBean.BitmapBean bitmapBean, boolean loop) {
        // Null or empty sequences are ignored, leaving the current sequences and playback
        // untouched.
        if (bitmapBean == null || bitmapBean.getBitmaps() == null || bitmapBean.getBitmaps().size() < 1) {
            return;
        }
        // Only one slot is replaced; the other sequence keeps whatever an earlier call set.
        if (loop) {
            waitConnectView.setLoopRes(bitmapBean);
        } else {
            waitConnectView.setNotLoopRes(bitmapBean);
        }
        waitConnectView.restartAnimation();
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (waitConnectView != null) {
            waitConnectView.stopAnimation();
        }
    }

    public TwsCaltaVoBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwsCaltaVoBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);

    }

    /**
     * Returns -1 when the bar is missing, which keeps it distinct from a real 0% level.
     */
    public int getBattery() {
        if (batteryView != null) {
            return batteryView.getProgress();
        }
        return -1;
    }

    public void setBattery(int progress) {
        // Negative levels are ignored. No upper bound is checked here.
        if (progress < 0) {
            return;
        }
        if (batteryIconContainer != null && batteryView != null && progressText != null) {
            batteryIconContainer.setVisibility(View.VISIBLE);
            batteryView.setProgress(progress);
            // For example, 85 is formatted into the tws_pari_battery_num string as the argument
            // 85.
            progressText.setText(getResources().getString(StringResources.tws_pari_battery_num, progress));
        }
    }

    public void setCharging(boolean isCharging) {
        // Passes state code 6 when charging and 4 otherwise, keeping the current progress value.
        int stateCharging = isCharging ? 6 : 4;
        if (batteryView != null) {
            batteryView.setLevel(batteryView.getProgress(), stateCharging);
        }
    }

    /**
     * 设置耳机图片高度
     */
    public void setEarImageContainerHeight(int height) {
        if (earImageContainer != null) {
            // Only the layout params field changes; the new height applies when the view is next
            // laid out.
            earImageContainer.getLayoutParams().height = height;
        }
    }

    public void setEarbudsImage(int src) {
        earbudsImage.setImageResource(src);
    }

    /**
     * 配网成功
     */
    public void setEarbudsImageOnConnected(TwsCaltaVoBitmapBean.BitmapBean bitmapBean) {
        // Switches to the static image, which stops the animation, then shows the sequence's first
        // frame.
        setEarbudsImageVisibility(EarbudsVisibility.OFFLINESTAY);
        setEarbudsImage(bitmapBean);
    }

    public void setEarbudsImage(TwsCaltaVoBitmapBean.BitmapBean bitmapBean) {
        // Only the first frame is used. A null or empty sequence leaves the image unchanged.
        if (bitmapBean == null || bitmapBean.getBitmaps() == null || bitmapBean.getBitmaps().size() < 1) {
        } else {
            setEarbudsImage(bitmapBean.getBitmaps().get(0));
        }

    }

    public void setEarbudsImage(Bitmap bitmap) {
        earbudsImage.setImageBitmap(bitmap);
    }

    /**
     * Sets the left logo, not the earbuds image.
     */
    public void setEarbudsImageRes(int res) {
        if (leftLogo != null) {
            leftLogo.setImageResource(res);
        }
    }

    public void setEarbudsImageVisibility(EarbudsVisibility visibility) {
        switch (visibility) {
            // Swaps to the animation view only when it is hidden. This does not start playback.
            case OFFLINECHANGE:
                if (waitConnectView.getVisibility() == View.GONE) {
                    earbudsImage.setVisibility(View.GONE);
                    waitConnectView.setVisibility(View.VISIBLE);
                }
                break;
            case OFFLINESTAY:
                // Acts only when the static image is hidden. It then stops the animation and hides
                // that view.
                if (earbudsImage.getVisibility() == View.GONE) {
                    earbudsImage.setVisibility(View.VISIBLE);
                    waitConnectView.stopAnimation();
                    waitConnectView.setVisibility(View.GONE);
                }
                break;
            case ONLINE:
                // Hides both views unconditionally.
                earbudsImage.setVisibility(View.GONE);
                waitConnectView.stopAnimation();
                waitConnectView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setEarbudsImageWidth(int width) {
        // Gives both views the same width, so swapping between them keeps the same width.
        waitConnectView.getLayoutParams().width = width;
        earbudsImage.getLayoutParams().width = width;
    }
}
