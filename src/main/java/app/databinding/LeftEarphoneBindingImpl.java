/*
 * Shows the left earphone's state from an EarphoneInfo in a layout whose view fields and model
 * field come from ItemBaseBinding. setModel and the observer callback record changes as bits in
 * mDirtyFlags and request a rebind. executeBindings reads isLeftConnected, asks FitTestUtils for
 * colour, icon and tip text, and writes them to subtitleView and titleView.
 */
package app.databinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.resources2.BindingVariables;
import app.resources2.ViewIds;
import app.fittest2.FitTestUtils;
import model.EarphoneInfo;

public class LeftEarphoneBindingImpl extends ItemBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * left_earphone_layout fills slot 3 and left_earphone_name slot 4 of the array built by
     * mapBindings.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final RelativeLayout rootLayout;
    /**
     * Bits are 0x1 model replaced or all properties changed, 0x2 left connection changed and 0x4
     * full invalidation; -1 keeps the binding pending until the constructor resets it.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(ViewIds.left_earphone_layout, 3);
        sViewsWithIds.put(ViewIds.left_earphone_name, 4);
    }

    public LeftEarphoneBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private LeftEarphoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot is reserved, matching the single updateRegistration(0, ...) in
        // setModel.
        super(bindingComponent, root, 1  , (TextView) bindings[1], (TextView) bindings[2], (RelativeLayout) bindings[3], (TextView) bindings[4]);
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);

        // Sets 0x4 so the first pass paints the views even with no model, using false for the
        // connection.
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
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onLeftFieldChanged((EarphoneInfo) object, fieldId);
        }
        return false;
    }
    private boolean onLeftFieldChanged(EarphoneInfo object, int fieldId) {
        // Only ALL and LEFT_CONNECTED are handled; a right-side change returns false and causes no
        // rebind of this layout.
        if (fieldId == BindingVariables.ALL) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BindingVariables.LEFT_CONNECTED) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setModel(final EarphoneInfo model) {
        // Observing the model in slot 0 routes its later property changes to onLeftFieldChanged.
        updateRegistration(0, model);
        this.model = model;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.EARPHONE_INFO);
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
        boolean leftConnected = false;

        EarphoneInfo earphoneInfo = this.model;
        int leftColor = 0;
        String leftText = null;
        Drawable leftIcon = null;

        // Every bit lies inside 0x7, so any change recomputes all three values together; a null
        // model yields leftConnected false.
        if ((dirtyFlags & 0x7L) != 0) {
            if (earphoneInfo != null) {
                leftConnected = earphoneInfo.isLeftConnected();
            }
            leftColor = FitTestUtils.getEarColor(getRoot().getContext(), leftConnected);
            leftIcon = FitTestUtils.getEarphoneIcon(getRoot().getContext(), leftConnected);
            leftText = FitTestUtils.getTipText(getRoot().getContext(), leftConnected);
        }

        if ((dirtyFlags & 0x7L) != 0) {
            // The icon is set as subtitleView's background while titleView gets the tip text and
            // its colour.
            ViewBindingAdapter.setBackground(this.subtitleView, leftIcon);
            TextViewBindingAdapter.setText(this.titleView, leftText);
            this.titleView.setTextColor(leftColor);
        }
    }
}
