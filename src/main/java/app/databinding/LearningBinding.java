/*
 * Binds a learning screen that has no model. Its only binding work is setting the right margin of
 * the top and bottom images from a value computed from the context. localFieldCount is 0, so
 * nothing is observed, and the bit 0x1 set by invalidateAll is the sole trigger for
 * executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.resources2.ViewIds;
import app.adapter.AnimButtonBindingAdapter;
import com.vivo.vivowidget.AnimRoundRectButton;
import upgrade2.OtaDisplayUtils;

public class LearningBinding extends LearningBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views in slots 3 to 11 have no binding expressions and are located by id. Only the root and
     * the two images in slots 1 and 2 carry binding tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.toolbar, 3);
        sViewsWithIds.put(ViewIds.tv_title, 4);
        sViewsWithIds.put(ViewIds.tv_content, 5);
        sViewsWithIds.put(ViewIds.lay_ear_container, 6);
        sViewsWithIds.put(ViewIds.iv_left, 7);
        sViewsWithIds.put(ViewIds.iv_right, 8);
        sViewsWithIds.put(ViewIds.tv_left, 9);
        sViewsWithIds.put(ViewIds.tv_right, 10);
        sViewsWithIds.put(ViewIds.btn_start_learning, 11);
    }
    // views
    private final ConstraintLayout rootLayout;

    public LearningBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private LearningBinding(DataBindingComponent bindingComponent, View root,Object[] bindings) {
        // Slots are reordered to the superclass order. The top and bottom images come from slots 1
        // and 2, which are the tagged views whose margins are bound.
        super(bindingComponent, root, 0
            , (AnimRoundRectButton) bindings[11]
            , (ImageView) bindings[7]
            , (ImageView) bindings[1]
            , (ImageView) bindings[8]
            , (ImageView) bindings[2]
            , (ConstraintLayout) bindings[6]
            , (View) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[4]
            );
        this.topImage.setTag(null);
        this.bottomImage.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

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
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is ever registered, so no field change can affect these views.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Both images get the same getDp40Or50 value from the root context, applied once per full
        // rebind. A later change in that value takes effect only after another invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {
            int topImageRightMargin = OtaDisplayUtils.getDp40Or50(getRoot().getContext());
            AnimButtonBindingAdapter.setRightMargin(this.topImage, topImageRightMargin);
            int bottomImageRightMargin = OtaDisplayUtils.getDp40Or50(getRoot().getContext());
            AnimButtonBindingAdapter.setRightMargin(this.bottomImage, bottomImageRightMargin);
        }
    }
}
