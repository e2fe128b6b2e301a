/*
 * Abstract binding for the fit test screen. It holds the root layout, a title view, a content
 * view, four included child bindings and a bindable EarphoneInfo view model. A subclass maps the
 * views, passes them to the constructor and implements setViewModel and the binding logic.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import model.EarphoneInfo;

public abstract class FitTestBaseBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.RelativeLayout fitTestRoot;
    @NonNull
    public final android.widget.TextView titleView;
    @NonNull
    public final IntroduceBaseBinding toolbarBinding;
    @NonNull
    public final WearEarphoneBinding statusBinding;
    @NonNull
    public final EarphoneFragmentBinding introduceBinding;
    @NonNull
    public final StartTestLayoutBinding startTestBinding;
    @NonNull
    public final android.view.View contentView;
    @Bindable
    protected EarphoneInfo viewModel;

    protected FitTestBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.RelativeLayout fitTestRoot
        , android.widget.TextView titleView
        , IntroduceBaseBinding introduce
        , WearEarphoneBinding status
        , EarphoneFragmentBinding introduceFragment
        , StartTestLayoutBinding introduceLayout
        , android.view.View contentView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.fitTestRoot = fitTestRoot;
        this.titleView = titleView;
        this.toolbarBinding = introduce;
        // Each included binding is stored and then passed to setContainedBinding, which ties it to
        // this binding as its parent. The plain views need no such registration.
        setContainedBinding(this.toolbarBinding);
        this.statusBinding = status;
        setContainedBinding(this.statusBinding);
        this.introduceBinding = introduceFragment;
        setContainedBinding(this.introduceBinding);
        this.startTestBinding = introduceLayout;
        setContainedBinding(this.startTestBinding);
        this.contentView = contentView;
    }
    /**
     * The implementation shown registers the model for property changes, stores it and schedules a
     * rebind. A null model is accepted.
     */
    public abstract void setViewModel(@Nullable EarphoneInfo viewModel);

}
