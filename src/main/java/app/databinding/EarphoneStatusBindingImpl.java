/*
 * Keeps an earphone status layout in step with an EarphoneInfo by recording which parts of the
 * info changed as bits in mDirtyFlags and redrawing only the views those bits affect. setInfo and
 * the observer callback onFieldChange set bits and request a rebind. executeBindings later takes
 * and clears the bits under the object lock, derives extra bits that choose between left and right
 * earphone values, computes text, colour and icon through FitTestUtils and pushes them into the
 * views.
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

public class EarphoneStatusBindingImpl extends EarphoneStatusBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the array that mapBindings fills; left_earphone_layout goes to
     * slot 4 and so becomes the layout field.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final RelativeLayout rootLayout;
    /**
     * Bits are 0x1 info replaced or all properties changed, 0x2 connected, 0x4 left connected, 0x8
     * right connected and 0x10 full invalidation; starting at -1 keeps hasPendingBindings true
     * until the constructor's invalidateAll replaces it.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds.put(ViewIds.left_earphone_layout, 4);
    }

    public EarphoneStatusBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Asks mapBindings for 5 slots: index 0 is the root and 1 to 4 are the views handed to the
        // parent constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private EarphoneStatusBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , 1          , (TextView) bindings[1], (TextView) bindings[3], (RelativeLayout) bindings[4], (TextView) bindings[2]);
        // Clearing the tags removes the markers by which mapBindings found these views.
        this.backgroundView.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);

        // Marks everything dirty so the first executeBindings fills all views even before setInfo
        // is called, reading every flag as false.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the initial -1, means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR: 0x10 alone lies inside both the 0x1f and 0x13 masks, so
            // it forces every view, including the side and label texts, to be recomputed.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only observed field, registered by setInfo; any other slot returns
                // false, so no rebind is scheduled.
                return onEarphoneFieldChanged((EarphoneInfo) object, fieldId);
        }
        return false;
    }
    private boolean onEarphoneFieldChanged(EarphoneInfo object, int fieldId) {
        // Returning true tells the base class the change matters and a rebind is needed; a
        // property id not listed here leaves the flags alone and returns false.
        if (fieldId == BindingVariables.ALL) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BindingVariables.CONNECTED) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == BindingVariables.LEFT_CONNECTED) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == BindingVariables.RIGHT_CONNECTED) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setInfo(final EarphoneInfo info) {
        // Registers the new info in observer slot 0, so its later property changes arrive through
        // onFieldChange.
        updateRegistration(0, info);
        this.earphoneInfo = info;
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
            // Reading and zeroing the flags in one locked step means a change arriving during
            // binding sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean connected = false;
        boolean leftConnected = false;
        String label = null;
        EarphoneInfo earphoneInfo = this.earphoneInfo;
        int leftColor = 0;
        String leftText = null;
        int rigntColor = 0;
        boolean singleConnect = false;
        String rightText = null;
        Drawable rightIcon = null;
        Drawable leftIcon = null;
        String side = null;
        boolean rigntConnected = false;

        // Any of the five input bits starts the pass; connected stays false when no info is bound.
        if ((dirtyFlags & 0x1fL) != 0) {
            if (earphoneInfo != null) {
                connected = earphoneInfo.isConnected();
            }
            // Side and label depend only on connected, so they are skipped when only the left or
            // right flag changed; for example flags 0x4 give 0x4 & 0x13 = 0.
            if ((dirtyFlags & 0x13L) != 0) {
                label = FitTestUtils.getLeftOrRightText(getRoot().getContext(), connected);
                side = FitTestUtils.getEarSide(connected);
            }
            singleConnect = FitTestUtils.isSingleConnect(connected);
            // mark which earphone's values have to be computed below
            if ((dirtyFlags & 0x1fL) != 0) {
                if (singleConnect) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
                }
            }
        }
        // Left values are read only when a single connection chose bits 0x40, 0x100 or 0x400,
        // which together make 0x540.
        if ((dirtyFlags & 0x540L) != 0) {
            if (earphoneInfo != null) {
                leftConnected = earphoneInfo.isLeftConnected();
            }
            if ((dirtyFlags & 0x400L) != 0) {
                leftIcon = FitTestUtils.getEarphoneIcon(getRoot().getContext(), leftConnected);
            }
            if ((dirtyFlags & 0x40L) != 0) {
                leftColor = FitTestUtils.getEarColor(getRoot().getContext(), leftConnected);
            }
            if ((dirtyFlags & 0x100L) != 0) {
                leftText = FitTestUtils.getTipText(getRoot().getContext(), leftConnected);
            }
        }
        // Right values use the complementary bits 0x20, 0x80 and 0x200, which together make 0x2a0,
        // so at most one side is computed per pass.
        if ((dirtyFlags & 0x2a0L) != 0) {
            if (earphoneInfo != null) {
                rigntConnected = earphoneInfo.isRightConnected();
            }
            if ((dirtyFlags & 0x20L) != 0) {
                rigntColor = FitTestUtils.getEarColor(getRoot().getContext(), rigntConnected);
            }
            if ((dirtyFlags & 0x200L) != 0) {
                rightIcon = FitTestUtils.getEarphoneIcon(getRoot().getContext(), rigntConnected);
            }
            if ((dirtyFlags & 0x80L) != 0) {
                rightText = FitTestUtils.getTipText(getRoot().getContext(), rigntConnected);
            }
        }
        // a single connection shows the left earphone's state, otherwise the right one's
        if ((dirtyFlags & 0x1fL) != 0) {
            if (singleConnect) {
                rigntColor = leftColor;
            }
            if (singleConnect) {
                rightText = leftText;
            }
            if (singleConnect) {
                rightIcon = leftIcon;
            }
        }

        // The chosen icon becomes backgroundView's background and the chosen text and colour go to
        // titleText; backgroundView also receives the side text below.
        if ((dirtyFlags & 0x1fL) != 0) {
            ViewBindingAdapter.setBackground(this.backgroundView, rightIcon);
            TextViewBindingAdapter.setText(this.titleText, rightText);
            this.titleText.setTextColor(rigntColor);
        }
        // For example a RIGHT_CONNECTED change alone (0x8) redraws icon and title but leaves the
        // side and subtitle texts as they were.
        if ((dirtyFlags & 0x13L) != 0) {
            TextViewBindingAdapter.setText(this.backgroundView, side);
            TextViewBindingAdapter.setText(this.subtitleText, label);
        }
    }
}
