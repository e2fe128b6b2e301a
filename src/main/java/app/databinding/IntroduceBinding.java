/*
 * Binds a three-item introduction layout to an EarphoneInfo model, whose only effect on the views
 * is the button's click listener. setModel registers the model in observable slot 0 and marks bit
 * 0x1. invalidateAll marks bit 0x2, and only that bit triggers the fixed button size and margin.
 * executeBindings takes and clears the flags, rebinds the reused IntroduceClickListener to the
 * model when either bit is set, and hands it to the button so clicks reach EarphoneInfo.onClick.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.fittest2.FitTestUtils;
import app.resources2.BindingVariables;
import app.resources2.ViewIds;
import app.adapter.AnimButtonBindingAdapter;
import com.vivo.ui.base.widget.CustomAnimRoundRectButton;
import model.EarphoneInfo;

public class IntroduceBinding extends IntroduceBaseBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The six views listed here carry no binding expression, so mapBindings finds them by id at
     * the given slot. Slots 0 and 1, the root and the button, are found through their tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.introduce_first, 2);
        sViewsWithIds.put(ViewIds.item_icon_first, 3);
        sViewsWithIds.put(ViewIds.introduce_two, 4);
        sViewsWithIds.put(ViewIds.item_icon_two, 5);
        sViewsWithIds.put(ViewIds.introduce_three, 6);
        sViewsWithIds.put(ViewIds.item_icon_three, 7);
    }
    // listeners
    private IntroduceClickListener clickListener;
    // views
    private final RelativeLayout mRoot;

    public IntroduceBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private IntroduceBinding(DataBindingComponent bindingComponent, View root,Object[] bindings) {
        // Slot 1 is the button, slots 2, 4 and 6 are the layouts, and slots 3, 5 and 7 are the
        // icons. They are reordered here to match the superclass parameter list.
        super(bindingComponent, root, 1
            , (CustomAnimRoundRectButton) bindings[1]
            , (RelativeLayout) bindings[2]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[4]
            , (ImageView) bindings[3]
            , (ImageView) bindings[7]
            , (ImageView) bindings[5]
            );
        this.button.setTag(null);
        this.mRoot = (RelativeLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        // Narrows the all-ones initial flags to 0x2 and schedules the first pass, which applies
        // the button dimensions.
        invalidateAll();
    }

    /**
     * Only the whole-object id marks a change. A specific property id returns false because no
     * view here reads any single property.
     */
    private boolean markDirtyFlag(EarphoneInfo viewModel, int fieldId) {
        if (fieldId == BindingVariables.all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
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
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void setModel(EarphoneInfo model) {
        updateRegistration(0, model);
        this.model = model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return markDirtyFlag((EarphoneInfo) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EarphoneInfo model = this.model;
        IntroduceClickListener modelOnClickListener = null;
        // Mask 0x3 combines the model bit and the full-rebind bit; either one means the click
        // listener must be rebound. Example: after setModel(null), only 0x1 is set, the listener
        // stays null, and the button's listener is cleared.
        long modelFlags = dirtyFlags & 0x3L;

        if (modelFlags != 0 && model != null) {
            IntroduceClickListener listener = clickListener;
            if (listener == null) {
                listener = new IntroduceClickListener();
                clickListener = listener;
            }
            modelOnClickListener = listener.bind(model);
        }

        // The dimensions come from FitTestUtils with the root context and do not depend on the
        // model, so they are set only on a full rebind.
        if ((dirtyFlags & 0x2L) != 0) {
            int buttonWidth = FitTestUtils.getDp264(getRoot().getContext());
            AnimButtonBindingAdapter.setButtonWidth(this.button, buttonWidth);
            int buttonHeight = FitTestUtils.getDp60(getRoot().getContext());
            AnimButtonBindingAdapter.setButtonHeight(this.button, buttonHeight);
            int buttonTopMargin = FitTestUtils.getDp48(getRoot().getContext());
            AnimButtonBindingAdapter.setTopMargin(this.button, buttonTopMargin);
        }
        if (modelFlags != 0) {
            this.button.setOnClickListener(modelOnClickListener);
        }
    }

    /**
     * One listener object is kept for the binding's lifetime and pointed at the current model on
     * each pass. onClick relies on bind having received a non-null model.
     */
    public static class IntroduceClickListener implements android.view.View.OnClickListener{
        private EarphoneInfo model;
        public IntroduceClickListener bind(EarphoneInfo model) {
            this.model = model;
            return (model == null) ? null : this;
        }
        @Override
        public void onClick(android.view.View p0) {
            this.model.onClick(p0);
        }
    }

}
