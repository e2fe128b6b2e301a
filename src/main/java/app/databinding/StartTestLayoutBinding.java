/*
 * Abstract binding for a layout with a start button, title and step texts, two containers, a
 * status text and a bindable EarphoneInfo view model. A subclass supplies the views from its
 * mapped slots and implements setViewModel and the binding logic.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import model.EarphoneInfo;

public abstract class StartTestLayoutBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView startTitle;
    @NonNull
    public final android.widget.TextView startSubtitle;
    @NonNull
    public final android.widget.TextView stepOne;
    @NonNull
    public final android.widget.TextView stepTwo;
    @NonNull
    public final android.widget.TextView stepThree;
    @NonNull
    public final android.widget.LinearLayout stepsLayout;
    @NonNull
    public final com.vivo.vivowidget.AnimRoundRectButton startButton;
    @NonNull
    public final android.widget.LinearLayout buttonContainer;
    @NonNull
    public final android.widget.TextView statusText;
    /**
     * The subclass's executeBindings reads this field on every pass.
     */
    @Bindable
    protected EarphoneInfo viewModel;

    protected StartTestLayoutBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextView startTitle
        , android.widget.TextView startSubtitle
        , android.widget.TextView stepOne
        , android.widget.TextView stepTwo
        , android.widget.TextView stepThree
        , android.widget.LinearLayout stepsLayout
        , com.vivo.vivowidget.AnimRoundRectButton startButton
        , android.widget.LinearLayout buttonContainer
        , android.widget.TextView statusText
    ) {
        // No child bindings are held, so the views are only stored and setContainedBinding is
        // never called.
        super(bindingComponent, root, localFieldCount);
        this.startTitle = startTitle;
        this.startSubtitle = startSubtitle;
        this.stepOne = stepOne;
        this.stepTwo = stepTwo;
        this.stepThree = stepThree;
        this.stepsLayout = stepsLayout;
        this.startButton = startButton;
        this.buttonContainer = buttonContainer;
        this.statusText = statusText;
    }
    /**
     * The subclass registers the model for property changes, stores it here and schedules a
     * rebind; null is accepted.
     */
    public abstract void setViewModel(@Nullable EarphoneInfo viewModel);

}
