/*
 * Declares the container and three text views of an item layout, plus the EarphoneInfo variable a
 * concrete binding displays. It only holds references and binds nothing itself.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import model.EarphoneInfo;

public abstract class ItemBaseBinding extends ViewDataBinding {
    // views
    public final RelativeLayout container;
    public final TextView subtitleView;
    public final TextView titleView;
    public final TextView valueView;
    // variables
    protected EarphoneInfo model;

    /**
     * The container comes third in the parameter list, after the subtitle and title views, so a
     * subclass must pass its views in this order.
     */
    protected ItemBaseBinding(Object bindingComponent, View root, int localFieldCount
        , TextView subtitleView, TextView titleView, RelativeLayout container, TextView valueView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.container = container;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
        this.valueView = valueView;
    }
    public abstract void setModel(EarphoneInfo model);
}
