/*
 * Abstract data-binding base for a layout with one bound TwsCaltaVoView; subclasses pass that view
 * in, store the view model and view bean through the two abstract setters, and in
 * CaltaVoViewBinding push both into pairView when bindings run.
 */
package caltavo.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.android.vivo.tws.caltavo.bean.EarbudCaltaVoUI;
import com.android.vivo.tws.caltavo.widgets.TwsCaltaVoView;

import viewmodel.FastPairViewModel;

public abstract class CaltaVoBaseBinding extends ViewDataBinding {
    public final TwsCaltaVoView pairView;

    @Nullable
    protected FastPairViewModel mViewModel;
    @Nullable
    protected EarbudCaltaVoUI mViewBean;

    protected CaltaVoBaseBinding(Object obj, View root, int localFieldCount
          , TwsCaltaVoView pairView
    ) {
        super(obj, root, localFieldCount
        );
        this.pairView = pairView;
    }

    public abstract void setViewModel(@Nullable FastPairViewModel viewModel);
    public abstract void setViewBean(@Nullable EarbudCaltaVoUI viewBean);
}
