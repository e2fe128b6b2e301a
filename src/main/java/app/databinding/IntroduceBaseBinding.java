/*
 * Declares the views of a three-item introduction layout with one button, plus the EarphoneInfo
 * variable that a concrete binding uses to drive that button.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.vivo.ui.base.widget.CustomAnimRoundRectButton;
import model.EarphoneInfo;

public abstract class IntroduceBaseBinding extends ViewDataBinding {
    // views
    public final CustomAnimRoundRectButton button;
    public final ImageView iconFirst;
    public final ImageView iconThree;
    public final ImageView iconTwo;
    public final RelativeLayout layoutFirst;
    public final RelativeLayout layoutThree;
    public final RelativeLayout layoutTwo;
    // variables
    protected EarphoneInfo model;

    /**
     * Parameters arrive as the button, then the three RelativeLayouts, then the three ImageViews,
     * each group in first, three, two order. A subclass must pass its mapped views in exactly this
     * order.
     */
    protected IntroduceBaseBinding(Object bindingComponent, View root, int localFieldCount, CustomAnimRoundRectButton button, RelativeLayout introduceFirst, RelativeLayout introduceThree, RelativeLayout introduceTwo, ImageView itemIconFirst, ImageView itemIconThree, ImageView itemIconTwo) {
        super(bindingComponent, root, localFieldCount);
        this.button = button;
        this.layoutFirst = introduceFirst;
        this.layoutThree = introduceThree;
        this.layoutTwo = introduceTwo;
        this.iconFirst = itemIconFirst;
        this.iconThree = itemIconThree;
        this.iconTwo = itemIconTwo;
    }
    public abstract void setModel(EarphoneInfo model);
}
