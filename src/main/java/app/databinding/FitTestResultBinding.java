/*
 * Binds the fit test result view to an EarphoneInfo model. The hint text comes from the adjust
 * result, the image from the left earbud's connection flag, and two visibility values switch
 * between the four panels and the single-earbud layout. Property changes on the registered model
 * set separate bits in mDirtyFlags, so executeBindings recomputes only the values whose mask those
 * bits hit before applying them. Button clicks go to the model through a reused ClickHandler, and
 * the button colors are set only on a full invalidation.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.fittest2.FitTestUtils;
import app.resources2.BindingVariables;
import app.resources2.ViewIds;

import model.EarphoneInfo;
import app.adapter.AnimButtonBindingAdapter;

public class FitTestResultBinding extends EarphoneFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Two views with ids but no expressions take slots 13 and 14 of the 15 that mapBindings
        // fills.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.test_result_earphone, 13);
        sViewsWithIds.put(ViewIds.linear_status, 14);
    }
    // views
    @NonNull
    private final RelativeLayout mRootLayout;
    @NonNull
    private final RelativeLayout mLeftPanel;
    @NonNull
    private final RelativeLayout mMiddlePanel;
    @NonNull
    private final RelativeLayout mRightPanel;
    @NonNull
    private final RelativeLayout mBottomPanel;
    /**
     * Created on the first bind that has a model and reused afterwards; only its model reference
     * is replaced.
     */
    private FitTestResultBinding.ClickHandler mClickHandler;

    /**
     * The bits are: 0x1 model or all properties, 0x2 adjustResult, 0x4 leftEarbudConnected, 0x8
     * rightEarbudConnected, 0x10 full invalidation. -1 marks everything dirty until the
     * constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;
    public FitTestResultBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FitTestResultBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 1 is the single model registration made by setInfo.
        super(bindingComponent, root, 1
            , (com.vivo.tws.fittest.widget.LeftEarPhoneView) bindings[9]
            , (android.widget.LinearLayout) bindings[14]
            , (com.vivo.tws.fittest.widget.RightEarPhoneView) bindings[11]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.vivo.tws.fittest.widget.SingleEarPhoneView) bindings[7]
            , (android.widget.RelativeLayout) bindings[6]
            , (com.vivo.vivowidget.AnimRoundRectButton) bindings[12]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags of each mapped view, since the binding holds direct references from here
        // on.
        this.leftEarphone.setTag(null);
        this.mRootLayout = (android.widget.RelativeLayout) bindings[0];
        this.mRootLayout.setTag(null);
        // The four private panels are kept only so their visibility can be switched.
        this.mLeftPanel = (android.widget.RelativeLayout) bindings[10];
        this.mLeftPanel.setTag(null);
        this.mMiddlePanel = (android.widget.RelativeLayout) bindings[4];
        this.mMiddlePanel.setTag(null);
        this.mRightPanel = (android.widget.RelativeLayout) bindings[5];
        this.mRightPanel.setTag(null);
        this.mBottomPanel = (android.widget.RelativeLayout) bindings[8];
        this.mBottomPanel.setTag(null);
        this.rightEarphone.setTag(null);
        this.image.setTag(null);
        this.titleLayout.setTag(null);
        this.singleEarphone.setTag(null);
        this.bottomLayout.setTag(null);
        this.button.setTag(null);
        this.hintText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The value is assigned, not OR'ed. 0x10 falls in every mask, so the next pass
                // recomputes everything, including the button colors that no other bit refreshes.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own bits count; it has no included children.
        synchronized(this) {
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
            return onChangeViewModel((EarphoneInfo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(EarphoneInfo ViewModel, int fieldId) {
        // Each property this layout reads has its own bit, so a change redoes only the work that
        // depends on it. Any other property returns false and requests no rebind.
        if (fieldId == BindingVariables._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.adjustResult) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.leftEarbudConnected) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.rightEarbudConnected) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setInfo(@Nullable EarphoneInfo info) {
        // Registers the model as local field 0 so its property changes reach onChangeViewModel. A
        // null model unregisters, binds adjust result 0 with both flags false, and leaves the
        // button without a listener.
        updateRegistration(0, info);
        this.info = info;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers hear about the info variable, and the bind is scheduled rather than run now.
        notifyPropertyChanged(BindingVariables.info);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshotted and reset under the lock, so changes made during the pass
        // trigger another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String fitTestUtilsGetResultDesc = null;
        EarphoneInfo viewModel = info;
        int viewModelAdjustResult = 0;
        int panelVisibility = 0;
        int singleVisibility = 0;
        Drawable fitTestUtilsGetResultImage = null;
        boolean viewModelLeftConnected = false;
        boolean viewModelRightConnected = false;
        boolean bothEarbudsShown = false;
        ClickHandler viewModelClickHandler = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x1d is every bit except adjustResult, so a new model, either connection flag or a
            // full invalidation recomputes the panel visibilities.
            if ((dirtyFlags & 0x1dL) != 0) {

                    if (viewModel != null) {
                        viewModelLeftConnected = viewModel.isLeftEarbudConnected();
                        viewModelRightConnected = viewModel.isRightEarbudConnected();
                    }
                // The image takes only the left flag, so 0x15 leaves out the right flag. Example:
                // a change to rightEarbudConnected alone sets 0x8. Since 0x8 & 0x1d is non-zero,
                // the visibilities are redone; since 0x8 & 0x15 is zero, the image stays as it is.
                if((dirtyFlags & 0x15L) != 0) {
                    fitTestUtilsGetResultImage = FitTestUtils.getResultImage(getRoot().getContext(), viewModelLeftConnected);
                }
                bothEarbudsShown = FitTestUtils.showBothEarbuds(viewModelLeftConnected, viewModelRightConnected);
                if((dirtyFlags & 0x1dL) != 0) {
                    if(bothEarbudsShown) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                }

                    // the left/right panels and the single earbud views are shown alternately
                    panelVisibility = bothEarbudsShown ? View.VISIBLE : View.GONE;
                    singleVisibility = bothEarbudsShown ? View.GONE : View.VISIBLE;
                }
            // Only a new model or a full invalidation rebinds the handler. With a null model the
            // local stays null, and the button's listener is cleared below.
            if ((dirtyFlags & 0x11L) != 0) {
                    if (viewModel != null) {
                        viewModelClickHandler = (((mClickHandler == null) ? (mClickHandler = new ClickHandler()) : mClickHandler).setListenerModel(viewModel));
                    }
                }
            // 0x13 reacts to adjustResult but not to the connection flags.
            if ((dirtyFlags & 0x13L) != 0) {

                    if (viewModel != null) {
                        viewModelAdjustResult = viewModel.getAdjustResult();
                    }
                    fitTestUtilsGetResultDesc = FitTestUtils.getResultDesc(getRoot().getContext(), viewModelAdjustResult);
                }
        }
        // batch finished
        if ((dirtyFlags & 0x11L) != 0) {

            // The three earphone views receive the model object only on 0x11; property changes
            // alone do not pass it again.
            this.leftEarphone.setViewModel(viewModel);
            this.rightEarphone.setViewModel(viewModel);
            this.singleEarphone.setViewModel(viewModel);
            this.button.setOnClickListener(viewModelClickHandler);
        }
        if ((dirtyFlags & 0x1dL) != 0) {

            this.mLeftPanel.setVisibility(panelVisibility);
            this.mMiddlePanel.setVisibility(panelVisibility);
            this.mRightPanel.setVisibility(panelVisibility);
            this.mBottomPanel.setVisibility(panelVisibility);
            this.titleLayout.setVisibility(singleVisibility);
            this.bottomLayout.setVisibility(singleVisibility);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.image, fitTestUtilsGetResultImage);
        }
        // The colors come from the context, not the model, so only the full invalidation bit
        // applies them.
        if ((dirtyFlags & 0x10L) != 0) {

            AnimButtonBindingAdapter.setFillColor(this.button, FitTestUtils.getButtonFillColor(getRoot().getContext()));
            AnimButtonBindingAdapter.setStrokeColor(this.button, FitTestUtils.getButtonStrokeColor(getRoot().getContext()));
            AnimButtonBindingAdapter.setTextColor(this.button, FitTestUtils.getButtonTextColor(getRoot().getContext()));
        }
        if ((dirtyFlags & 0x13L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hintText, fitTestUtilsGetResultDesc);
        }
    }
    // Listener Stub Implementations
    public static class ClickHandler implements android.view.View.OnClickListener{
        private EarphoneInfo viewModel;
        /**
         * Returns null for a null model, so the caller hands setOnClickListener null rather than a
         * handler without a model.
         */
        public ClickHandler setListenerModel(EarphoneInfo viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the model. The binding installs this handler only after
            // setListenerModel received a non-null model.
            this.viewModel.onClick(arg0);
        }
    }
}
