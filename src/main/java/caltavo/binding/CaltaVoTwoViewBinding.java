/*
 * Abstract data-binding base holding thirteen final view references for the tip layout plus the
 * nullable view model and view bean. Subclasses resolve the views from their bindings array, pass
 * them to this constructor, implement the two setters, and read these fields in their own
 * executeBindings.
 */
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

public abstract class CaltaVoTwoViewBinding extends ViewDataBinding {
    public final ImageVideoForSegmentWebpView animationView;
    /**
     * Both tip bindings attach the view-model click listener to this view, titleLayout and
     * contentLayout.
     */
    public final TextView confirmButton;
    public final TwsCaltaVoBatteryView leftBatteryView;
    public final RelativeLayout titleLayout;
    public final LinearLayout batteryLayout;
    public final RelativeLayout tipLayout;
    public final RelativeLayout contentLayout;
    public final TwsCaltaVoBatteryView rightBatteryView;
    public final TwsCaltaVoBatteryView boxBatteryView;
    public final TextView tipDescription;
    public final TextView tipTitle;
    public final MarqueTextView titleView;
    public final MarqueTextView hintView;

    /**
     * Set by the subclass setViewModel, which also registers it for change notifications; null
     * until then.
     */
    @Nullable
    protected FastPairViewModel mViewModel;
    /**
     * Set by the subclass setViewBean; the tip bindings only store it here.
     */
    @Nullable
    protected EarbudCaltaVoUI mViewBean;

    /**
     * Parameter names differ from the field names, which are the names TwsCaltaVoView reads:
     * baseImageWaitConnectView fills animationView, titleText fills confirmButton, connectedLayout
     * fills batteryLayout, rootLayout fills contentLayout, tipText fills tipTitle, and the two
     * marquee arguments fill titleView and hintView.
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
        // localFieldCount is the number of observable slots the subclass uses, 2 in both tip
        // bindings.
        super(obj, root, localFieldCount
        );
        // Views are assigned purely by argument position, so swapping two same-typed arguments in
        // a subclass call, such as two battery views, would swap them here without any error.
        this.animationView = baseImageWaitConnectView;
        this.confirmButton = titleText;
        this.leftBatteryView = firstBatteryView;
        this.titleLayout = titleLayout;
        this.batteryLayout = connectedLayout;
        this.tipLayout = tipLayout;
        this.contentLayout = rootLayout;
        this.rightBatteryView = secondBatteryView;
        this.boxBatteryView = thirdBatteryView;
        this.tipDescription = tipDescText;
        this.tipTitle = tipText;
        this.titleView = titleTextMarquee;
        this.hintView = titleTextAttentionMarquee;
    }

    public abstract void setViewModel(@Nullable FastPairViewModel viewModel);
    public abstract void setViewBean(@Nullable EarbudCaltaVoUI viewBean);
}
