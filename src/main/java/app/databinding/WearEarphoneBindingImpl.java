/*
 * Wires the button of an earphone-wearing layout to an EarphoneInfo. setInfo and the observer
 * callback set bits in mDirtyFlags and request a rebind. executeBindings then sizes the button
 * through AnimButtonBindingAdapter on a full invalidation and attaches a reused
 * OnClickListenerImpl that forwards clicks to the current info. The description text and video
 * view are only looked up by id and are never written here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vivo.vivowidget.AnimRoundRectButton;

import app.resources2.BindingVariables;
import app.resources2.ViewIds;
import app.fittest2.FitTestUtils;
import model.EarphoneInfo;
import app.adapter.AnimButtonBindingAdapter;

public class WearEarphoneBindingImpl extends WearEarphoneBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * start_test_desc fills slot 2, which becomes descText, and wear_earphone_video fills slot 3,
     * which becomes video; the button comes from slot 1.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final RelativeLayout rootLayout;
    /**
     * Bits are 0x1 info replaced or all properties changed and 0x2 full invalidation; -1 keeps the
     * binding pending until the constructor resets it.
     */
    private long mDirtyFlags = -1L;
    /**
     * Created on the first pass with non-null info and then reused, so later passes only swap the
     * info it points to.
     */
    private OnClickListenerImpl mInfoOnClickAndroidViewViewOnClickListener;

    static {
        sViewsWithIds.put(ViewIds.start_test_desc, 2);
        sViewsWithIds.put(ViewIds.wear_earphone_video, 3);
    }

    public WearEarphoneBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: root, button, description text and video.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private WearEarphoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , 1   , (AnimRoundRectButton) bindings[1], (TextView) bindings[2], (VideoView) bindings[3]);
        this.button.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);

        // Sets 0x2 so the first pass applies the button size and margin.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onWearFieldChanged((EarphoneInfo) object, fieldId);
        }
        return false;
    }
    private boolean onWearFieldChanged(EarphoneInfo object, int fieldId) {
        // Only an all-properties change is observed; other property ids return false and leave the
        // button untouched.
        if (fieldId == BindingVariables.ALL) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setInfo(final EarphoneInfo info) {
        updateRegistration(0, info);
        this.earphoneInfo = info;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.WEAR_EARPHONE_INFO);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are read and cleared under the lock so a change arriving mid-pass starts a new
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EarphoneInfo e = this.earphoneInfo;
        OnClickListenerImpl eInfoOnClickAndroidViewViewOnClickListener = null;
        OnClickListenerImpl eInfoOnClickAndroidViewViewOnClickListener1 = null;

        // With no info the listener stays null, so the later setOnClickListener(null) removes any
        // earlier click handler.
        if ((dirtyFlags & 0x3L) != 0 && e != null) {
            if (this.mInfoOnClickAndroidViewViewOnClickListener == null) {
                eInfoOnClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                this.mInfoOnClickAndroidViewViewOnClickListener = eInfoOnClickAndroidViewViewOnClickListener;
            }
            else {
                eInfoOnClickAndroidViewViewOnClickListener = this.mInfoOnClickAndroidViewViewOnClickListener;
            }
            eInfoOnClickAndroidViewViewOnClickListener1 = eInfoOnClickAndroidViewViewOnClickListener.bind(e);
        }

        // Width, height and margin come from FitTestUtils dimension helpers and are applied only
        // on full invalidation, not when the info changes.
        if ((dirtyFlags & 0x2L) != 0) {
            AnimButtonBindingAdapter.setButtonWidth(this.button, FitTestUtils.getDp264(getRoot().getContext()));
            AnimButtonBindingAdapter.setButtonHeight(this.button, FitTestUtils.getDp60(getRoot().getContext()));
            AnimButtonBindingAdapter.setButtonMargin(this.button, FitTestUtils.getDp48(getRoot().getContext()));
        }
        // Runs whenever the info changed, so the button's listener always matches the current info
        // or is cleared.
        if ((dirtyFlags & 0x3L) != 0) {
            this.button.setOnClickListener(eInfoOnClickAndroidViewViewOnClickListener1);
        }
    }
    // forwards button clicks to the bound earphone info
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private EarphoneInfo info;
        /**
         * Returning null for null info lets the caller clear the button's listener instead of
         * installing one whose onClick would have no info to call.
         */
        public OnClickListenerImpl bind(EarphoneInfo info) {
            this.info = info;
            return (info == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // info is whatever the last bind stored; the binding installs this listener only after
            // binding non-null info.
            this.info.onClick(arg0);
        }
    }
}
