package caltavo.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.android.vivo.tws.caltavo.bean.EarbudCaltaVoUI;
import com.android.vivo.tws.caltavo.widgets.ImageVideoForSegmentWebpView;
import com.android.vivo.tws.caltavo.widgets.MarqueTextView;
import com.android.vivo.tws.caltavo.widgets.TwsCaltaVoBatteryView;

import viewmodel.FastPairViewModel;

/**
 * Base for the two-view tip layout, holding every view the subclasses bind or expose.
 */
public abstract class CaltaVoTwoViewBinding extends ViewDataBinding {
    public final ImageVideoForSegmentWebpView baseImageView;
    public final TextView titleAttentionText;
    public final TwsCaltaVoBatteryView firstBatteryView;
    public final RelativeLayout titleLayout;
    public final LinearLayout connectedLayout;
    public final RelativeLayout tipLayout;
    public final RelativeLayout rootLayout;
    public final TwsCaltaVoBatteryView secondBatteryView;
    public final TwsCaltaVoBatteryView thirdBatteryView;
    public final TextView tipDescText;
    public final TextView tipTitleText;
    public final MarqueTextView titleMarqueeText;
    public final MarqueTextView titleAttentionMarqueeText;

    @Nullable
    protected FastPairViewModel mViewModel;
    @Nullable
    protected EarbudCaltaVoUI mViewBean;

    /**
     * Parameter names differ from the field names: baseImageWaitConnectView fills baseImageView,
     * titleText fills titleAttentionText, tipText fills tipTitleText, and the two marquee
     * arguments fill the marquee fields.
     */
    protected CaltaVoTwoViewBinding(Object obj, View root, int localFieldCount
          , ImageVideoForSegmentWebpView baseImageWaitConnectView
          , TextView titleText
          , TwsCaltaVoBatteryView firstBatteryView
          , RelativeLayout titleLayout
          , LinearLayout connectedLayout
          , RelativeLayout tipLayout
          , RelativeLayout rootLayout
          , TwsCaltaVoBatteryView secondBatteryView
          , TwsCaltaVoBatteryView thirdBatteryView
          , TextView tipDescText
          , TextView tipText
          , MarqueTextView titleTextMarquee
          , MarqueTextView titleTextAttentionMarquee
    ) {
        // Only the super call can take the local field count, which sets how many observable slots
        // the binding tracks.
        super(obj, root, localFieldCount
        );
        this.baseImageView = baseImageWaitConnectView;
        this.titleAttentionText = titleText;
        this.firstBatteryView = firstBatteryView;
        this.titleLayout = titleLayout;
        this.connectedLayout = connectedLayout;
        this.tipLayout = tipLayout;
        this.rootLayout = rootLayout;
        this.secondBatteryView = secondBatteryView;
        this.thirdBatteryView = thirdBatteryView;
        this.tipDescText = tipDescText;
        this.tipTitleText = tipText;
        this.titleMarqueeText = titleTextMarquee;
        this.titleAttentionMarqueeText = titleTextAttentionMarquee;
    }

    public abstract void setViewModel(@Nullable FastPairViewModel viewModel);
    public abstract void setViewBean(@Nullable EarbudCaltaVoUI viewBean);
}
