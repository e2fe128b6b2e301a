/*
 * Binds the fit test screen to an EarphoneInfo model and shows at most one of four included
 * layouts, chosen by the model's test state. A full invalidation or a property change on the
 * registered model sets bits in mDirtyFlags, and requestRebind schedules executeBindings.
 * executeBindings takes and clears those bits under the lock, computes and applies the four
 * visibilities, and then runs the pending bindings of every child. Until setViewModel supplies a
 * model, the state reads as 0.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.resources2.BindingVariables;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import model.EarphoneInfo;

public class FitTestContentBinding extends FitTestBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // The eight slots match the count given to mapBindings. Slot 1 is the parent of the
        // includes, and slots 3 to 6 receive the bindings of the four listed layouts in order.
        sIncludes.setIncludes(1, new String[]{"introduce_fit_test_layout", "start_the_test_layout", "testing_layout", "test_result_layout"}, new int[]{3, 4, 5, 6}, new int[]{LayoutRes.introduce_fit_test_layout, LayoutRes.start_the_test_layout, LayoutRes.testing_layout, LayoutRes.test_result_layout});
        sViewsWithIds = new SparseIntArray();
        // Two views have ids but no expressions: toolbar goes to slot 2 and fit_test_title to slot
        // 7.
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.fit_test_title, 7);
    }
    // views
    @NonNull
    private final RelativeLayout mRoot;

    /**
     * The bits are: 0x1 model replaced or all its properties changed, 0x2 to 0x10 the included
     * bindings, 0x20 testState, 0x40 full invalidation. Starting at -1 marks every bit dirty until
     * the constructor's invalidateAll replaces the value.
     */
    private long mDirtyFlags = -1L;
    public FitTestContentBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FitTestContentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map to fields as follows: 1 fitTestRoot, 7 titleView, 3 toolbarBinding, 4
        // statusBinding, 6 introduceBinding, 5 startTestBinding, 2 contentView. The local field
        // count of 5 covers the model and the four includes.
        super(bindingComponent, root, 5
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (IntroduceBaseBinding) bindings[3]
            , (WearEarphoneBinding) bindings[4]
            , (EarphoneFragmentBinding) bindings[6]
            , (StartTestLayoutBinding) bindings[5]
            , (android.view.View) bindings[2]
            );
        // Clears the tags the mapped views carried, since the binding now keeps direct references
        // to them.
        this.fitTestRoot.setTag(null);
        this.mRoot = (android.widget.RelativeLayout) bindings[0];
        this.mRoot.setTag(null);
        // Links root to this binding; invalidateAll then schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are assigned rather than OR'ed, so earlier bits are dropped. 0x40
                // alone passes the 0x61 mask and forces the visibilities to be recomputed.
                mDirtyFlags = 0x40L;
        }
        // The children are invalidated too, so each rebinds fully when executeBindingsOn reaches
        // it.
        this.toolbarBinding.invalidateAll();
        this.statusBinding.invalidateAll();
        this.startTestBinding.invalidateAll();
        this.introduceBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in any included binding counts as pending here; the children are checked
        // outside the lock.
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        if (statusBinding.hasPendingBindings()) {
            return true;
        }
        if (startTestBinding.hasPendingBindings()) {
            return true;
        }
        if (introduceBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true tells ViewDataBinding that a bit was set and a rebind should be
        // requested; false ignores the change. Ids 1 to 4 are the included bindings.
        switch (localFieldId) {
        case 0 :
            return onChangeFitTestViewModel((EarphoneInfo) object, fieldId);
        case 1 :
            return onChangeToolbar((IntroduceBaseBinding) object, fieldId);
        case 2 :
            return onChangeStart((StartTestLayoutBinding) object, fieldId);
        case 3 :
            return onChangeIntroduce((EarphoneFragmentBinding) object, fieldId);
        case 4 :
            return onChangeStatus((WearEarphoneBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFitTestViewModel(EarphoneInfo FitTestViewModel, int fieldId) {
        // Only _all and testState are handled; a change to any other model property returns false
        // and schedules nothing.
        if (fieldId == BindingVariables._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.testState) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Each include callback reacts only to _all and sets its own bit: 0x2, 0x4, 0x8 or 0x10.
     */
    private boolean onChangeToolbar(IntroduceBaseBinding Toolbar, int fieldId) {
        if (fieldId == BindingVariables._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStart(StartTestLayoutBinding Start, int fieldId) {
        if (fieldId == BindingVariables._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIntroduce(EarphoneFragmentBinding Introduce, int fieldId) {
        if (fieldId == BindingVariables._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatus(WearEarphoneBinding Status, int fieldId) {
        if (fieldId == BindingVariables._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable EarphoneInfo viewModel) {
        // Registering the model as local field 0 routes its later property changes to
        // onFieldChange case 0; passing null unregisters the previous model.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding learn that viewModel changed. The bind itself is scheduled,
        // not run at once.
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshotted and cleared under the lock, so a change that arrives during
        // the pass sets fresh bits and triggers another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EarphoneInfo viewModel = this.viewModel;
        int toolbarVisibility = 0;
        int statusVisibility = 0;
        int introduceVisibility = 0;
        int startTestVisibility = 0;

        // The mask 0x61 covers a new model, a testState change or a full invalidation. For
        // example, testState 2 makes startTestBinding VISIBLE and the other three GONE, while
        // testState 5 hides all four.
        if ((dirtyFlags & 0x61L) != 0) {

                int viewModelTestState = 0;
                // A null model leaves the state at 0, so toolbarBinding is the layout shown.
                if (viewModel != null) {
                    viewModelTestState = viewModel.getTestState();
                }

                // each included layout is shown for exactly one test state
                boolean testStateIs2 = viewModelTestState == 2;
                boolean testStateIs0 = viewModelTestState == 0;
                boolean testStateIs3 = viewModelTestState == 3;
                boolean testStateIs1 = viewModelTestState == 1;
            if((dirtyFlags & 0x61L) != 0) {
                dirtyFlags |= testStateIs2 ? 0x1000L : 0x800L;
            }
            if((dirtyFlags & 0x61L) != 0) {
                dirtyFlags |= testStateIs0 ? 0x100L : 0x80L;
            }
            if((dirtyFlags & 0x61L) != 0) {
                dirtyFlags |= testStateIs3 ? 0x4000L : 0x2000L;
            }
            if((dirtyFlags & 0x61L) != 0) {
                dirtyFlags |= testStateIs1 ? 0x400L : 0x200L;
            }

                startTestVisibility = testStateIs2 ? View.VISIBLE : View.GONE;
                toolbarVisibility = testStateIs0 ? View.VISIBLE : View.GONE;
                introduceVisibility = testStateIs3 ? View.VISIBLE : View.GONE;
                statusVisibility = testStateIs1 ? View.VISIBLE : View.GONE;
        }
        // batch finished
        if ((dirtyFlags & 0x61L) != 0) {

            // The writes use the same mask as the computation, so the initial zero values are
            // never written.
            this.toolbarBinding.getRoot().setVisibility(toolbarVisibility);
            this.statusBinding.getRoot().setVisibility(statusVisibility);
            this.introduceBinding.getRoot().setVisibility(introduceVisibility);
            this.startTestBinding.getRoot().setVisibility(startTestVisibility);
        }
        // Every child is driven after this binding's own work, whatever bits were set. A child
        // with nothing pending does no work.
        ViewDataBinding.executeBindingsOn(this.toolbarBinding);
        ViewDataBinding.executeBindingsOn(this.statusBinding);
        ViewDataBinding.executeBindingsOn(this.startTestBinding);
        ViewDataBinding.executeBindingsOn(this.introduceBinding);
    }
}
