/*
 * Holds the views of an earphone fragment layout together with the EarphoneInfo they display, as
 * an abstract data-binding base whose concrete subclass supplies setInfo. The constructor receives
 * each view already looked up by the caller and stores it in a public final field, so fragment
 * code can reach the left, right and single earphone views, the layouts, the button and the hint
 * text directly without searching the view tree.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.vivo.tws.fittest.widget.LeftEarPhoneView;
import com.vivo.tws.fittest.widget.RightEarPhoneView;
import com.vivo.tws.fittest.widget.SingleEarPhoneView;
import com.vivo.vivowidget.AnimRoundRectButton;

import model.EarphoneInfo;

public abstract class EarphoneFragmentBinding extends ViewDataBinding {
    /**
     * This class never assigns it; only a subclass can set it.
     */
    protected EarphoneInfo info;

    public final LeftEarPhoneView leftEarphone;
    public final LinearLayout leftLayout;
    public final RightEarPhoneView rightEarphone;
    public final ImageView image;
    public final RelativeLayout titleLayout;
    public final SingleEarPhoneView singleEarphone;
    public final RelativeLayout bottomLayout;
    public final AnimRoundRectButton button;
    public final LinearLayout statusLayout;
    public final TextView hintText;

    /**
     * localFieldCount goes straight to ViewDataBinding as the number of observable slots to
     * reserve; every view argument is stored exactly as given, with no null check.
     */
    protected EarphoneFragmentBinding(Object _bindingComponent, View root_, int localFieldCount, LeftEarPhoneView leftEarphone, LinearLayout leftLayout, RightEarPhoneView rightEarphone, ImageView image, RelativeLayout titleLayout, SingleEarPhoneView singleEarphone, RelativeLayout bottomLayout, AnimRoundRectButton button, LinearLayout statusLayout, TextView hintText)
    {
        super(_bindingComponent, root_, localFieldCount);

        this .leftEarphone = leftEarphone;
        this .leftLayout = leftLayout;
        this .rightEarphone = rightEarphone;
        this .image = image;
        this .titleLayout = titleLayout;
        this .singleEarphone = singleEarphone;
        this .bottomLayout = bottomLayout;
        this .button = button;
        this .statusLayout = statusLayout;
        this .hintText = hintText;
    }

    /**
     * Abstract, so every concrete binding decides how a new info reaches the views.
     */
    public abstract void setInfo(EarphoneInfo info);

}
