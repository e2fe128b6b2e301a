/*
 * Binds a thirteen-view tip layout to a FastPairViewModel, installing one shared listener on
 * confirmButton, titleLayout and contentLayout that passes clicks to the view model. Change
 * callbacks and the view-model setter OR bits into mDirtyFlags and request a rebind;
 * executeBindings swaps the flags for zero under the object lock and rewires the listener only if
 * the view-model bit or the rebind-all bit is set. Setting the view bean does nothing beyond
 * storing it. One listener object is kept and pointed at the current view model on each pass.
 */
package caltavo.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.vivo.tws.caltavo.bean.EarbudCaltaVoUI;
import com.android.vivo.tws.caltavo.widgets.ImageVideoForSegmentWebpView;
import com.android.vivo.tws.caltavo.widgets.MarqueTextView;
import com.android.vivo.tws.caltavo.widgets.TwsCaltaVoBatteryView;

import androidx.databinding.DataBindingComponent;

import app.binding.LayoutIds;
import app.binding.ResourceIds;
import viewmodel.FastPairViewModel;

public class CaltaVoTipBindingAlt extends CaltaVoTwoViewBinding  {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // listeners
    private ViewModelClickListener mViewModelOnClickAndroidViewViewOnClickListener;
    // dirty bits: 0x1 view bean, 0x2 view model, 0x4 rebind all
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        // Ids of the ten views without binding tags, mapped to slots 3 to 12; slots 0 to 2 are the
        // tagged contentLayout, titleLayout and confirmButton.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ResourceIds.title_text, 3);
        sViewsWithIds.put(ResourceIds.title_text_attention, 4);
        sViewsWithIds.put(ResourceIds.base_image_wait_connect_view, 5);
        sViewsWithIds.put(ResourceIds.ll_connected_view, 6);
        sViewsWithIds.put(ResourceIds.first_battery_view, 7);
        sViewsWithIds.put(ResourceIds.second_battery_view, 8);
        sViewsWithIds.put(ResourceIds.third_battery_view, 9);
        sViewsWithIds.put(ResourceIds.ll_tip, 10);
        sViewsWithIds.put(ResourceIds.tip_title, 11);
        sViewsWithIds.put(ResourceIds.tip_desc, 12);
    }

    public CaltaVoTipBindingAlt(@NonNull DataBindingComponent bindingComponent
          , @NonNull View root
    ) {
        // The array has 13 entries, indexed by the slot numbers above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13
              , sIncludes, sViewsWithIds
        ));
    }
    private CaltaVoTipBindingAlt(DataBindingComponent bindingComponent, View root
          , Object[] bindings
    ) {
        // Two observable slots: 0 for the view bean, 1 for the view model, matching the cases in
        // onFieldChange.
        super(bindingComponent, root, 2
              , (ImageVideoForSegmentWebpView) bindings[5]
              , (TextView) bindings[2]
              , (TwsCaltaVoBatteryView) bindings[7]
              , (RelativeLayout) bindings[1]
              , (LinearLayout) bindings[6]
              , (RelativeLayout) bindings[10]
              , (RelativeLayout) bindings[0]
              , (TwsCaltaVoBatteryView) bindings[8]
              , (TwsCaltaVoBatteryView) bindings[9]
              , (TextView) bindings[12]
              , (TextView) bindings[11]
              , (MarqueTextView) bindings[3]
              , (MarqueTextView) bindings[4]
        );
        this.confirmButton.setTag(null);
        this.titleLayout.setTag(null);
        this.contentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A plain assignment to 0x4 is enough because 0x4 & 0x6 is nonzero, so the next pass
            // rewires every listener.
            this.mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending while any bit remains, including the -1L set at construction.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId
          , Object object
          , int fieldId
    ) {
        // Slot numbers match the updateRegistration calls; an unknown slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewBean((EarbudCaltaVoUI) object, fieldId);
            case 1 :
                return onChangeViewModel((FastPairViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewBean(EarbudCaltaVoUI viewBean
          , int fieldId
    ) {
        // A specific property id returns false, so only a whole-object change marks the bean
        // dirty.
        if (fieldId == LayoutIds.NONE) {
            synchronized(this) {
                this.mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(FastPairViewModel viewModel
          , int fieldId
    ) {
        if (fieldId == LayoutIds.NONE) {
            synchronized(this) {
                this.mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewBean(@Nullable EarbudCaltaVoUI viewBean) {
        // Stores the reference without registering it, setting a bit or requesting a rebind.
        this.mViewBean = viewBean;
    }

    @Override
    public void setViewModel(@Nullable FastPairViewModel viewModel) {
        // Slot 1 registration makes whole-object changes on the model reach onChangeViewModel.
        updateRegistration(1, viewModel);
        this.mViewModel = viewModel;
        synchronized(this) {
            this.mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(LayoutIds.ACTIVITY_TWS_FAST_PAIR);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized(this) {
            // Copy-and-clear inside the lock, so bits set while binding runs survive for the
            // following pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        FastPairViewModel viewModel = this.mViewModel;
        long dirtyFlagsDummy;
        // Example: a view-model change gives 0x2 & 0x6 = 0x2 and rewires; a bean change gives 0x1
        // & 0x6 = 0 and this pass leaves the views untouched.
        dirtyFlagsDummy = (dirtyFlags & 0x6L);
        ViewModelClickListener viewModelOnClickAndroidViewViewOnClickListener = null;
        if (dirtyFlagsDummy != 0 && viewModel != null) {
            {
                // Created on first use and reused; bind retargets it at the current model.
                if (this.mViewModelOnClickAndroidViewViewOnClickListener == null) {
                    viewModelOnClickAndroidViewViewOnClickListener = new ViewModelClickListener();
                    this.mViewModelOnClickAndroidViewViewOnClickListener = viewModelOnClickAndroidViewViewOnClickListener;
                }
                viewModelOnClickAndroidViewViewOnClickListener = this.mViewModelOnClickAndroidViewViewOnClickListener;
                viewModelOnClickAndroidViewViewOnClickListener = viewModelOnClickAndroidViewViewOnClickListener.bind(viewModel);
            }
        }
        // A null view model leaves the listener null here, which clears click handling on all
        // three views.
        if ((dirtyFlags & 0x6L) != 0) {
           this.confirmButton.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListener);
            this.titleLayout.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListener);
            this.contentLayout.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListener);
        }
    }

    /**
     * Passes each click to FastPairViewModel.onClick; bind yields null when the model is null, so
     * no listener is set then.
     */
    public static class ViewModelClickListener implements View.OnClickListener{
        private FastPairViewModel value;
        public ViewModelClickListener bind(FastPairViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClick(arg0);
        }
    }
}
