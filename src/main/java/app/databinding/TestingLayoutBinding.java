/*
 * Binds the in-progress fit test layout to an EarphoneInfo model. Connection flag changes on the
 * registered model set bits in mDirtyFlags, and executeBindings takes the position tip, testing
 * tip and image from the left flag. It also switches between the two-earbud and single-earbud
 * views using FitTestUtils.showBothEarbuds on both flags. The start button's colors depend only on
 * the context and are set on a full invalidation. Property changes reach this class only after
 * setViewModel has registered the model.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.fittest2.FitTestUtils;
import app.resources2.BindingVariables;
import app.resources2.ViewIds;

import model.EarphoneInfo;
import app.adapter.AnimButtonBindingAdapter;

public class TestingLayoutBinding extends StartTestLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven views with ids but no expressions take slots 11 to 17 of the 18 that mapBindings
        // fills.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.testing_textview, 11);
        sViewsWithIds.put(ViewIds.testing_earphone, 12);
        sViewsWithIds.put(ViewIds.linear_status, 13);
        sViewsWithIds.put(ViewIds.earphone_testing_left_bg, 14);
        sViewsWithIds.put(ViewIds.earphone_testing_left, 15);
        sViewsWithIds.put(ViewIds.earphone_testing_right_bg, 16);
        sViewsWithIds.put(ViewIds.earphone_testing_right, 17);
    }
    // views
    @NonNull
    private final RelativeLayout mRootView;
    @NonNull
    private final RelativeLayout mLeftEarphoneLayout;
    @NonNull
    private final ImageView mLeftEarphoneIcon;
    @NonNull
    private final RelativeLayout mLeftEarphoneBg;
    @NonNull
    private final RelativeLayout mRightEarphoneBg;
    @NonNull
    private final RelativeLayout mRightEarphoneLayout;
    @NonNull
    private final TextView mTestingTitle;
    @NonNull
    private final RelativeLayout mLeftEarphoneRoot;
    @NonNull
    private final RelativeLayout mRightEarphoneRoot;

    /**
     * The bits are: 0x1 model or all properties, 0x2 leftEarbudConnected, 0x4
     * rightEarbudConnected, 0x8 full invalidation. -1 keeps everything dirty until the
     * constructor's invalidateAll.
     */
    private long mDirtyFlags = -1L;
    public TestingLayoutBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private TestingLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots reach the base fields by position: 15 startTitle, 14 startSubtitle, 17 stepOne, 16
        // stepTwo, 7 stepThree, 13 stepsLayout, 10 startButton, 12 buttonContainer, 11 statusText.
        // For example, startTitle is the view with id earphone_testing_left.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[13]
            , (com.vivo.vivowidget.AnimRoundRectButton) bindings[10]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[11]
            );
        // Clears the tags of slots 0 to 10. Slots 11 to 17 were found by id and are left as they
        // are.
        this.stepThree.setTag(null);
        this.mRootView = (android.widget.RelativeLayout) bindings[0];
        this.mRootView.setTag(null);
        this.mLeftEarphoneLayout = (android.widget.RelativeLayout) bindings[1];
        this.mLeftEarphoneLayout.setTag(null);
        this.mLeftEarphoneIcon = (android.widget.ImageView) bindings[2];
        this.mLeftEarphoneIcon.setTag(null);
        this.mLeftEarphoneBg = (android.widget.RelativeLayout) bindings[3];
        this.mLeftEarphoneBg.setTag(null);
        this.mRightEarphoneBg = (android.widget.RelativeLayout) bindings[4];
        this.mRightEarphoneBg.setTag(null);
        this.mRightEarphoneLayout = (android.widget.RelativeLayout) bindings[5];
        this.mRightEarphoneLayout.setTag(null);
        this.mTestingTitle = (android.widget.TextView) bindings[6];
        this.mTestingTitle.setTag(null);
        this.mLeftEarphoneRoot = (android.widget.RelativeLayout) bindings[8];
        this.mLeftEarphoneRoot.setTag(null);
        this.mRightEarphoneRoot = (android.widget.RelativeLayout) bindings[9];
        this.mRightEarphoneRoot.setTag(null);
        this.startButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone passes all three masks, so a full invalidation redoes the tips, the
                // image, the visibilities and the button colors.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        // A property other than _all or the two connection flags returns false and schedules no
        // rebind.
        if (fieldId == BindingVariables._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.leftEarbudConnected) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.rightEarbudConnected) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable EarphoneInfo viewModel) {
        // Registration as local field 0 routes the model's property changes to onChangeViewModel.
        // A null model unregisters and binds both flags as false.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EarphoneInfo viewModel = this.viewModel;
        java.lang.String fitTestUtilsGetTestingTip = null;
        java.lang.String fitTestUtilsGetPositionTip = null;
        Drawable fitTestUtilsGetResultImage = null;
        int bothVisibility = 0;
        int singleVisibility = 0;

        // Any set bit recomputes the visibilities, and both flags are read even when only one of
        // them changed.
        if ((dirtyFlags & 0xfL) != 0) {

                boolean viewModelLeftConnected = false;
                boolean viewModelRightConnected = false;
                if (viewModel != null) {
                    viewModelLeftConnected = viewModel.isLeftEarbudConnected();
                    viewModelRightConnected = viewModel.isRightEarbudConnected();
                }
            // 0xb leaves out the right flag, since the tips and the image take only the left flag.
            // Example: rightEarbudConnected alone sets 0x4. Since 0x4 & 0xb is 0, stepThree,
            // mTestingTitle and mLeftEarphoneIcon keep their content, while 0x4 & 0xf redoes the
            // visibilities.
            if ((dirtyFlags & 0xbL) != 0) {
                fitTestUtilsGetPositionTip = FitTestUtils.getPositionTip(viewModelLeftConnected);
                fitTestUtilsGetResultImage = FitTestUtils.getResultImage(getRoot().getContext(), viewModelLeftConnected);
                fitTestUtilsGetTestingTip = FitTestUtils.getTestingTip(getRoot().getContext(), viewModelLeftConnected);
            }
                boolean bothEarbudsShown = FitTestUtils.showBothEarbuds(viewModelLeftConnected, viewModelRightConnected);
            if((dirtyFlags & 0xfL) != 0) {
                if(bothEarbudsShown) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }

                // the two-earbud views and the single earbud views are shown alternately
                bothVisibility = bothEarbudsShown ? View.VISIBLE : View.GONE;
                singleVisibility = bothEarbudsShown ? View.GONE : View.VISIBLE;
        }
        // batch finished
        if ((dirtyFlags & 0xbL) != 0) {

            // The write mask equals the compute mask, so these views are never overwritten with
            // the initial null values.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stepThree, fitTestUtilsGetTestingTip);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mLeftEarphoneIcon, fitTestUtilsGetResultImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mTestingTitle, fitTestUtilsGetPositionTip);
        }
        if ((dirtyFlags & 0xfL) != 0) {

            // The two single-earbud layouts take singleVisibility; both backgrounds and both
            // earphone roots take bothVisibility.
            this.mLeftEarphoneLayout.setVisibility(singleVisibility);
            this.mLeftEarphoneBg.setVisibility(bothVisibility);
            this.mRightEarphoneBg.setVisibility(bothVisibility);
            this.mRightEarphoneLayout.setVisibility(singleVisibility);
            this.mLeftEarphoneRoot.setVisibility(bothVisibility);
            this.mRightEarphoneRoot.setVisibility(bothVisibility);
        }
        // The colors depend only on the context, so only a full invalidation applies them.
        if ((dirtyFlags & 0x8L) != 0) {

            AnimButtonBindingAdapter.setFillColor(this.startButton, FitTestUtils.getButtonFillColor(getRoot().getContext()));
            AnimButtonBindingAdapter.setStrokeColor(this.startButton, FitTestUtils.getButtonStrokeColor(getRoot().getContext()));
            AnimButtonBindingAdapter.setTextColor(this.startButton, FitTestUtils.getButtonTextColor(getRoot().getContext()));
        }
    }
}
