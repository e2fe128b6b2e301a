/*
 * Abstract binding for the right earphone layout that stores its four views in public final fields
 * and keeps the EarphoneInfo shown, leaving setInfo and every view update to the implementation.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import model.EarphoneInfo;

public abstract class RightEarphoneBinding extends ViewDataBinding {
    /**
     * Written only by the subclass's setInfo and null until then.
     */
    protected EarphoneInfo earphoneInfo;

    public final TextView backgroundView;
    public final TextView titleText;
    public final RelativeLayout layout;
    public final TextView subtitleText;

    protected RightEarphoneBinding(Object _bindingComponent, View root_, int localFieldCount, TextView backgroundView, TextView titleText, RelativeLayout layout, TextView subtitleText)
    {
        super(_bindingComponent, root_, localFieldCount);

        this .backgroundView = backgroundView;
        this .titleText = titleText;
        this .layout = layout;
        this .subtitleText = subtitleText;
    }

    public abstract void setInfo(EarphoneInfo info);

}
