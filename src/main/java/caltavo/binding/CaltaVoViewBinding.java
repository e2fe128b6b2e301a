/*
 * Binds a root FrameLayout and a TwsCaltaVoView to an EarbudCaltaVoUI bean and a
 * FastPairViewModel. Both setters register their object for change notifications, set a dirty bit
 * and request a rebind. executeBindings then passes the bean to pairView and refreshes it through
 * TwsCaltaVoView.updateView when the bean or rebind-all bit is set, and hands the view model to
 * pairView when the model or rebind-all bit is set.
 */
package caltavo.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.vivo.tws.caltavo.bean.EarbudCaltaVoUI;
import com.android.vivo.tws.caltavo.widgets.TwsCaltaVoView;

import app.binding.LayoutIds;
import viewmodel.FastPairViewModel;

public class CaltaVoViewBinding extends CaltaVoBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // dirty bits: 0x1 view bean, 0x2 view model, 0x4 rebind all
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final FrameLayout mboundView0;

    public CaltaVoViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // Two slots with no id map, so both views come from layout tags: bindings[0] is the
        // FrameLayout root, bindings[1] the TwsCaltaVoView.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 2
                , sIncludes, sViewsWithIds
        ));
    }
    private CaltaVoViewBinding(DataBindingComponent bindingComponent, View view
            , Object[] bindings
    ) {
        super(bindingComponent, view, 2
                , (TwsCaltaVoView) bindings[1]
        );
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pairView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 passes both the 0x5 and 0x6 masks in executeBindings, so the first pass sets
            // bean and model on pairView even when both are null.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the initial -1L, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewBean((EarbudCaltaVoUI) object, fieldId);
            case 1 :
                return onChangeViewModel((FastPairViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewBean(EarbudCaltaVoUI ViewBean, int fieldId) {
        // Only a whole-object change sets a bit; returning true lets the base class request the
        // rebind.
        if (fieldId == LayoutIds.NONE) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(FastPairViewModel ViewModel, int fieldId) {
        if (fieldId == LayoutIds.NONE) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewBean(@Nullable EarbudCaltaVoUI ViewBean) {
        // Slot 0 routes later whole-object changes of the bean to onChangeViewBean, which sets 0x1
        // again and repeats the refresh.
        updateRegistration(0, ViewBean);
        this.mViewBean = ViewBean;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(LayoutIds.VIEW_TWS_FAST_PAIR);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable FastPairViewModel ViewModel) {
        // Slot 1 registration does the same for the view model, landing in onChangeViewModel.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(LayoutIds.ACTIVITY_TWS_FAST_PAIR);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy-and-clear under the lock keeps bits set during this pass for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EarbudCaltaVoUI viewbean = mViewBean;
        FastPairViewModel viewmodel = mViewModel;
        long dirtyFlagsDummy;
        // Example: setViewBean alone leaves 0x1; 0x1 & 0x5 = 0x1 runs this block, while 0x1 & 0x6
        // = 0 skips setViewModel.
        dirtyFlagsDummy = (dirtyFlags & 0x5L);
        if (dirtyFlagsDummy != 0) {
            // Both calls receive the snapshot taken above, which may be null.
            pairView.setViewBean(viewbean);

            TwsCaltaVoView.updateView(pairView,viewbean);

        }
        // 0x2 from setViewModel or 0x4 from invalidateAll reaches here; a bean-only change does
        // not.
        if ((dirtyFlags & 0x6L) != 0) {
            pairView.setViewModel(viewmodel);
        }
    }
}
