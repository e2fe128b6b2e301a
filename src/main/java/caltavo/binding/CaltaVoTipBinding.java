/*
 * Binds a thirteen-view tip layout to a FastPairViewModel, installing one shared click listener on
 * confirmButton, titleLayout and contentLayout that forwards clicks to the view model. Setters and
 * change callbacks record what changed as bits in mDirtyFlags and schedule a rebind.
 * executeBindings takes and clears those bits under the object lock and re-applies the listener
 * only when the view-model bit or the rebind-all bit is set. The view bean is only stored, and the
 * listener object is created once and rebound to the current view model on each pass.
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

public class CaltaVoTipBinding extends CaltaVoTwoViewBinding  {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    // listeners
    private ViewModelClickListener mViewModelOnClickAndroidViewViewOnClickListener;
    // dirty bits: 0x1 view bean, 0x2 view model, 0x4 rebind all
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        // Maps the ten untagged view ids to binding slots 3 to 12; slots 0 to 2 are the tagged
        // contentLayout, titleLayout and confirmButton.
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

    public CaltaVoTipBinding(@NonNull DataBindingComponent bindingComponent
          , @NonNull View root
    ) {
        // 13 is the slot count, one per view; the returned array is unpacked by index in the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13
              , sIncludes, sViewsWithIds
        ));
    }
    private CaltaVoTipBinding(DataBindingComponent bindingComponent, View root
          , Object[] bindings
    ) {
        // 2 observable slots, matching onFieldChange: slot 0 for the view bean, slot 1 for the
        // view model.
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
            // Assigns rather than ORs; 0x4 alone passes the 0x6 test in executeBindings, so the
            // next pass re-applies the listeners.
            this.mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the initial -1L, counts as pending.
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
        // Only a whole-object change (LayoutIds.NONE) sets a bit and returns true; a change to a
        // single property returns false and schedules nothing.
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
        // Only stores the reference: no registration, no dirty bit and no rebind request.
        this.mViewBean = viewBean;
    }

    @Override
    public void setViewModel(@Nullable FastPairViewModel viewModel) {
        // Registering slot 1 routes the view model's whole-object changes to onChangeViewModel.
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
            // Zeroing the flags inside the lock means a change arriving during this pass sets
            // fresh bits for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        FastPairViewModel viewModel = this.mViewModel;
        long dirtyFlagsDummy;
        // Example: after invalidateAll the flags are 0x4, and 0x4 & 0x6 = 0x4, so listeners are
        // applied; a bean-only change leaves 0x1, and 0x1 & 0x6 = 0 skips everything.
        dirtyFlagsDummy = (dirtyFlags & 0x6L);
        ViewModelClickListener viewModelOnClickAndroidViewViewOnClickListener = null;
        if (dirtyFlagsDummy != 0 && viewModel != null) {
            {
                if (this.mViewModelOnClickAndroidViewViewOnClickListener == null) {
                    viewModelOnClickAndroidViewViewOnClickListener = new ViewModelClickListener();
                    this.mViewModelOnClickAndroidViewViewOnClickListener = viewModelOnClickAndroidViewViewOnClickListener;
                }
                viewModelOnClickAndroidViewViewOnClickListener = this.mViewModelOnClickAndroidViewViewOnClickListener;
                viewModelOnClickAndroidViewViewOnClickListener = viewModelOnClickAndroidViewViewOnClickListener.bind(viewModel);
            }
        }
        // With a null view model the local listener stays null, so this removes the click
        // listeners from all three views.
        if ((dirtyFlags & 0x6L) != 0) {
           this.confirmButton.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListener);
            this.titleLayout.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListener);
            this.contentLayout.setOnClickListener(viewModelOnClickAndroidViewViewOnClickListener);
        }
    }

    /**
     * Forwards clicks to FastPairViewModel.onClick; bind returns null for a null model, so no
     * listener is installed in that case.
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
