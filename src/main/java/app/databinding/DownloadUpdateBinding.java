/*
 * Keeps the views of an upgrade-progress screen in step with an UpgradeViewModel. setViewModel
 * registers the model in observable slot 0, so its property changes arrive in onFieldChange, which
 * sets one bit of mDirtyFlags per property. invalidateAll instead sets bit 0x400, which forces
 * every view, fixed sizes and margins included, to be bound. executeBindings takes and clears
 * those bits under the lock, recomputes only the values whose masks intersect them (mostly through
 * OtaDisplayUtils), and writes those values to the views. Clicks on the download button go through
 * one reused UpdateClickListener to the model's onActionClick.
 */
package app.databinding;

import androidx.databinding.adapters.ViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.resources2.BindingVariables;
import app.resources2.StringRes;
import app.adapter.AnimButtonBindingAdapter;
import com.vivo.commonbase.view.VProgressBar;
import com.vivo.tws.upgrade.widget.DownloadProgressButton;
import upgrade2.OtaDisplayUtils;
import upgrade2.UpgradeViewModel;

public class DownloadUpdateBinding extends UpgradeProgressBinding {
    /**
     * With no included layouts and no id map, mapBindings finds each of the 17 views through its
     * binding tag.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout rootLayout;
    // listeners
    private UpdateClickListener clickListener;

    /**
     * mapBindings fills 17 slots from the inflated root. The private constructor then assigns slot
     * 0 to rootLayout and passes the other slots to the superclass in the order its constructor
     * expects.
     */
    public DownloadUpdateBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private DownloadUpdateBinding(DataBindingComponent bindingComponent, View root,Object[] bindings) {
        // localFieldCount 1 reserves the single observable slot used by the view model. Each cast
        // must match the view type at that index, or construction fails with a ClassCastException.
        super(bindingComponent, root, 1
            , (VProgressBar) bindings[12]
            , (TextView) bindings[13]
            , (LinearLayout) bindings[11]
            , (TextView) bindings[3]
            , (ImageView) bindings[2]
            , (DownloadProgressButton) bindings[16]
            , (TextView) bindings[15]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (LinearLayout) bindings[4]
            , (LinearLayout) bindings[5]
            , (TextView) bindings[7]
            , (LinearLayout) bindings[1]
            , (TextView) bindings[10]
            , (TextView) bindings[14]
            );
        // Clearing each tag removes the marker that mapBindings used to locate the view.
        this.progressBar.setTag(null);
        this.statusText.setTag(null);
        this.statusLayout.setTag(null);
        this.sizeText.setTag(null);
        this.iconImage.setTag(null);
        this.downloadButton.setTag(null);
        this.percentText.setTag(null);
        this.speedText.setTag(null);
        this.timeText.setTag(null);
        this.remainText.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.buttonLayout.setTag(null);
        this.containerLayout.setTag(null);
        this.hintText.setTag(null);
        this.footerLayout.setTag(null);
        this.versionText.setTag(null);
        this.nameText.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Replaces the all-ones initial flags with only the full-rebind bit 0x400 and schedules
        // the first executeBindings pass.
        invalidateAll();
    }

    /**
     * Maps an observed property id to its dirty bit: all 0x1, version 0x4, stage 0x8,
     * installProgress 0x10, serialNumber 0x20, firmwareVersion 0x40, state 0x80, deviceName 0x100,
     * newVersion 0x200. Returning false for any other id tells the base class that no view here
     * depends on it, so no rebind is requested.
     */
    private boolean markDirtyFlag(UpgradeViewModel viewModel, int fieldId) {
        if (fieldId == BindingVariables.all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == BindingVariables.version) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == BindingVariables.stage) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == BindingVariables.installProgress) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == BindingVariables.serialNumber) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == BindingVariables.firmwareVersion) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == BindingVariables.state) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        if (fieldId == BindingVariables.deviceName) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        if (fieldId == BindingVariables.newVersion) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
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
            // Any set bit counts as pending, whether it is a model bit or the full-rebind bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR. Bit 0x400 is part of every mask tested in
            // executeBindings, so a full rebind already covers any property bits it discards.
            mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(UpgradeViewModel ViewModel) {
        // Moves the property observer from the previous model to this one in slot 0, so
        // notifications from a replaced model no longer reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is part of every model-driven mask, so a new model refreshes all
            // model-derived views. The fixed dimensions, which are gated on 0x400 alone, are not
            // reapplied.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable, so any other slot is reported as unhandled.
        switch (localFieldId) {
            case 0 :
                return markDirtyFlag((UpgradeViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags in one locked step. A property change that arrives while
        // views are being written sets fresh bits and triggers another pass, so it is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UpgradeViewModel viewModel = this.viewModel;
        // Each local keeps its zero or null default when its mask misses, but the view writes
        // below test the same masks, so those defaults are never applied. Example: if only state
        // changed (0x80), the progress bar, button state and click, status text, button
        // visibility, button text and percent text are refreshed. applyProgress is skipped because
        // 0x601 lacks 0x80.
        int statusLayoutVisibility = 0;
        UpdateClickListener actionClickListener;
        String installStageText;
        boolean buttonClickable;
        int progressBarVisibility;
        String upgradeStageText;
        String checkStatusText;
        String version;
        int progress;
        String fileSizeText;
        int downloadButtonVisibility;
        int buttonLayoutVisibility;
        int buttonState;
        String deviceName;
        String findNewVersionText;
        int installStageVisibility;
        String upgradeLogInfo;

        // Mask 0x7fd is every model bit plus the full-rebind bit. When none of them is set, every
        // model read and derived computation is skipped.
        if ((dirtyFlags & 0x7fdL) != 0) {
            String stage;
            // stage feeds the install-stage visibility (0x409) and later shouldDisableCheck and
            // isEventFinished, which is why it is read under the wider mask 0x499.
            if ((dirtyFlags & 0x499L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getStage()
                    stage = viewModel.getStage();
                } else {
                    stage = null;
                }
                long stageFlags = dirtyFlags & 0x409L;
                if (stageFlags != 0) {
                    boolean isInstallStage = OtaDisplayUtils.isInstallStage(stage);
                    if (stageFlags != 0) {
                        dirtyFlags |= isInstallStage ? 0x40000L : 0x20000L;
                    }
                    // timeText and remainText are shown only while OtaDisplayUtils.isInstallStage
                    // accepts the current stage. A null model passes a null stage to that check.
                    installStageVisibility = isInstallStage ? View.VISIBLE : View.GONE;
                } else {
                    installStageVisibility = 0;
                }
            } else {
                stage = null;
                installStageVisibility = 0;
            }

            String newVersion;
            // newVersion is also read as a numeric progress when 0x601 is set, meaning model or
            // newVersion changed or a full rebind.
            if ((dirtyFlags & 0x691L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getNewVersion()
                    newVersion = viewModel.getNewVersion();
                } else {
                    newVersion = null;
                }
                if ((dirtyFlags & 0x601L) != 0) {
                    progress = OtaDisplayUtils.parseProgress(newVersion);
                } else {
                    progress = 0;
                }
            } else {
                newVersion = null;
                progress = 0;
            }

            // The serial number is the format argument of the string resource shown in speedText.
            // With no model, that argument is null.
            if ((dirtyFlags & 0x421L) != 0) {
                String serialNumber = viewModel != null ? viewModel.getSerialNumber() : null;
                findNewVersionText = this.speedText.getResources().getString(StringRes.vivo_find_new_version, serialNumber);
            } else {
                findNewVersionText = null;
            }

            // The listener is created once and rebound to each model, so the button keeps a single
            // listener object. With no model, the button gets a null listener.
            long clickFlags = dirtyFlags & 0x481L;
            if (clickFlags != 0 && viewModel != null) {
                UpdateClickListener listener = clickListener;
                if (listener == null) {
                    listener = new UpdateClickListener();
                    clickListener = listener;
                }
                actionClickListener = listener.bind(viewModel);
            } else {
                actionClickListener = null;
            }

            // state and installProgress are read together because several derived texts and
            // visibilities combine them. A null model reads as 0 for both.
            if ((dirtyFlags & 0x699L) != 0) {
                int state;
                int installProgress;
                if (viewModel != null) {
                    // read viewModel.getState()
                    state = viewModel.getState();
                    // read viewModel.getInstallProgress()
                    installProgress = viewModel.getInstallProgress();
                } else {
                    state = 0;
                    installProgress = 0;
                }
                installStageText = (dirtyFlags & 0x681L) != 0 ? OtaDisplayUtils.getInstallStageText(getRoot().getContext(), state, newVersion) : null;
                if (clickFlags != 0) {
                    buttonClickable = OtaDisplayUtils.isIdleState(state);
                    buttonState = OtaDisplayUtils.mapUpgradeState(state);
                    // The progress bar is visible only when state equals 1.
                    boolean isStateOne = state == 1;
                    if (clickFlags != 0) {
                        dirtyFlags |= isStateOne ? 0x10000L : 0x8000L;
                    }
                    progressBarVisibility = isStateOne ? View.VISIBLE : View.GONE;
                } else {
                    progressBarVisibility = 0;
                    buttonClickable = false;
                    buttonState = 0;
                }

                long checkFlags = dirtyFlags & 0x499L;
                if (checkFlags != 0) {
                    // downloadButton is VISIBLE when shouldDisableCheck returns true and GONE
                    // otherwise.
                    boolean shouldDisableCheck = OtaDisplayUtils.shouldDisableCheck(getRoot().getContext(), installProgress, state, stage);
                    if (checkFlags != 0) {
                        dirtyFlags |= shouldDisableCheck ? 0x4000L : 0x2000L;
                    }
                    downloadButtonVisibility = shouldDisableCheck ? View.VISIBLE : View.GONE;
                } else {
                    downloadButtonVisibility = 0;
                }

                upgradeLogInfo = (dirtyFlags & 0x411L) != 0 ? OtaDisplayUtils.getUpgradeLogInfo(getRoot().getContext(), installProgress) : null;
                if ((dirtyFlags & 0x691L) != 0) {
                    upgradeStageText = OtaDisplayUtils.getUpgradeStageText(getRoot().getContext(), installProgress, state, newVersion);
                } else {
                    upgradeStageText = null;
                }
                checkStatusText = (dirtyFlags & 0x491L) != 0 ? OtaDisplayUtils.getCheckStatusText(getRoot().getContext(), state, installProgress) : null;

                long finishedFlags = dirtyFlags & 0x419L;
                if (finishedFlags != 0) {
                    // statusLayout and buttonLayout get opposite visibilities from the same
                    // result. A finished event hides the status area and shows the button area; an
                    // unfinished one does the reverse.
                    boolean isEventFinished = OtaDisplayUtils.isEventFinished(stage, installProgress);
                    if (finishedFlags != 0) {
                        if (isEventFinished) {
                            dirtyFlags |= 0x1000L | 0x100000L;
                        } else {
                            dirtyFlags |= 0x800L | 0x80000L;
                        }
                    }
                    statusLayoutVisibility = isEventFinished ? View.GONE : View.VISIBLE;
                    buttonLayoutVisibility = isEventFinished ? View.VISIBLE : View.GONE;
                } else {
                    buttonLayoutVisibility = 0;
                }
            } else {
                upgradeStageText = null;
                checkStatusText = null;
                installStageText = null;
                upgradeLogInfo = null;
                buttonLayoutVisibility = 0;
                progressBarVisibility = 0;
                buttonClickable = false;
                buttonState = 0;
                downloadButtonVisibility = 0;
            }

            // sizeText shows getVersion and nameText shows getDeviceName. Each value is read only
            // when its own bit, the model bit or the full-rebind bit is set.
            version = (dirtyFlags & 0x405L) != 0 && viewModel != null ? viewModel.getVersion() : null;
            deviceName = (dirtyFlags & 0x501L) != 0 && viewModel != null ? viewModel.getDeviceName() : null;
            // hintText receives the firmware version after formatFileSize formats it with the root
            // context.
            if ((dirtyFlags & 0x441L) != 0) {
                String firmwareVersion = null;
                if (viewModel != null) {
                    // read viewModel.getFirmwareVersion()
                    firmwareVersion = viewModel.getFirmwareVersion();
                }
                fileSizeText = OtaDisplayUtils.formatFileSize(getRoot().getContext(), firmwareVersion);
            } else {
                fileSizeText = null;
            }
        } else {
            upgradeStageText = null;
            version = null;
            findNewVersionText = null;
            checkStatusText = null;
            installStageText = null;
            actionClickListener = null;
            deviceName = null;
            progress = 0;
            buttonState = 0;
            progressBarVisibility = 0;
            buttonClickable = false;
            downloadButtonVisibility = 0;
            buttonLayoutVisibility = 0;
            installStageVisibility = 0;
            fileSizeText = null;
            upgradeLogInfo = null;
        }

        // setOnClick attaches the listener and, in the same call, sets the button's clickable
        // state from isIdleState.
        if ((dirtyFlags & 0x481L) != 0) {
            this.progressBar.setVisibility(progressBarVisibility);
            DownloadProgressButton.applyState(this.downloadButton, buttonState);
            ViewBindingAdapter.setOnClick(this.downloadButton, actionClickListener, buttonClickable);
        }
        if ((dirtyFlags & 0x491L) != 0) {
            TextViewBindingAdapter.setText(this.statusText, checkStatusText);
        }
        // Sizes, margins and paddings depend only on the context, not on the model. They are
        // therefore applied only on a full rebind: the first pass after construction or an
        // explicit invalidateAll.
        if ((dirtyFlags & 0x400L) != 0) {
            int statusLayoutTopMargin = OtaDisplayUtils.getDp126Or138(getRoot().getContext());
            AnimButtonBindingAdapter.setTopMargin(this.statusLayout, statusLayoutTopMargin);
            int sizeTextRightMargin = OtaDisplayUtils.getDp28Or32(getRoot().getContext());
            AnimButtonBindingAdapter.setRightMargin(this.sizeText, sizeTextRightMargin);
            int sizeTextTopMargin = OtaDisplayUtils.getDp20(getRoot().getContext());
            AnimButtonBindingAdapter.setTopMargin(this.sizeText, sizeTextTopMargin);
            int iconWidth = OtaDisplayUtils.getDp156Or165(getRoot().getContext());
            AnimButtonBindingAdapter.setButtonWidth(this.iconImage, iconWidth);
            int iconHeight = OtaDisplayUtils.getDp137Or144(getRoot().getContext());
            AnimButtonBindingAdapter.setButtonHeight(this.iconImage, iconHeight);
            int iconRightMargin = OtaDisplayUtils.getDp10Or13(getRoot().getContext());
            AnimButtonBindingAdapter.setRightMargin(this.iconImage, iconRightMargin);
            int buttonWidth = OtaDisplayUtils.getDp264(getRoot().getContext());
            AnimButtonBindingAdapter.setButtonWidth(this.downloadButton, buttonWidth);
            int buttonHeight = OtaDisplayUtils.getDp60(getRoot().getContext());
            AnimButtonBindingAdapter.setButtonHeight(this.downloadButton, buttonHeight);
            int buttonTopMargin = OtaDisplayUtils.getDp48(getRoot().getContext());
            AnimButtonBindingAdapter.setTopMargin(this.downloadButton, buttonTopMargin);
            int containerWidth = OtaDisplayUtils.getDp270Or320Or402(getRoot().getContext());
            AnimButtonBindingAdapter.setButtonWidth(this.containerLayout, containerWidth);
            int containerHeight = OtaDisplayUtils.getDp60Or70(getRoot().getContext());
            AnimButtonBindingAdapter.setButtonHeight(this.containerLayout, containerHeight);
            int containerTopMargin = OtaDisplayUtils.getDp14Or20(getRoot().getContext());
            AnimButtonBindingAdapter.setTopMargin(this.containerLayout, containerTopMargin);
            int footerTopMargin = OtaDisplayUtils.getDp128(getRoot().getContext());
            AnimButtonBindingAdapter.setTopMargin(this.footerLayout, footerTopMargin);
            // The start and end padding both come from the same helper.
            int footerPadding = OtaDisplayUtils.getDp20Or24(getRoot().getContext());
            ViewBindingAdapter.setPaddingStart(this.footerLayout, footerPadding);
            int footerPadding1 = OtaDisplayUtils.getDp20Or24(getRoot().getContext());
            ViewBindingAdapter.setPaddingEnd(this.footerLayout, footerPadding1);
            int nameTextRightMargin = OtaDisplayUtils.getDp8(getRoot().getContext());
            AnimButtonBindingAdapter.setRightMargin(this.nameText, nameTextRightMargin);
        }
        if ((dirtyFlags & 0x419L) != 0) {
            this.statusLayout.setVisibility(statusLayoutVisibility);
            this.buttonLayout.setVisibility(buttonLayoutVisibility);
        }
        if ((dirtyFlags & 0x405L) != 0) {
            TextViewBindingAdapter.setText(this.sizeText, version);
        }
        if ((dirtyFlags & 0x499L) != 0) {
            this.downloadButton.setVisibility(downloadButtonVisibility);
        }
        // Button text and button progress use separate masks: the text also depends on state and
        // installProgress, while the progress depends only on newVersion.
        if ((dirtyFlags & 0x691L) != 0) {
            DownloadProgressButton.applyText(this.downloadButton, upgradeStageText);
        }
        if ((dirtyFlags & 0x601L) != 0) {
            DownloadProgressButton.applyProgress(this.downloadButton, progress);
        }
        if ((dirtyFlags & 0x681L) != 0) {
            TextViewBindingAdapter.setText(this.percentText, installStageText);
        }
        if ((dirtyFlags & 0x421L) != 0) {
            TextViewBindingAdapter.setText(this.speedText, findNewVersionText);
        }
        if ((dirtyFlags & 0x409L) != 0) {
            this.timeText.setVisibility(installStageVisibility);
            this.remainText.setVisibility(installStageVisibility);
        }
        if ((dirtyFlags & 0x441L) != 0) {
            TextViewBindingAdapter.setText(this.hintText, fileSizeText);
        }
        if ((dirtyFlags & 0x411L) != 0) {
            TextViewBindingAdapter.setText(this.versionText, upgradeLogInfo);
        }
        if ((dirtyFlags & 0x501L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, deviceName);
        }
    }

    /**
     * Forwards a click to the bound model's onActionClick. bind returns null for a null model, so
     * its result can go straight to the view. onClick relies on bind having received a non-null
     * model.
     */
    public static class UpdateClickListener implements android.view.View.OnClickListener{
        private UpgradeViewModel viewModel;
        public UpdateClickListener bind(UpgradeViewModel viewModel) {
            this.viewModel = viewModel;
            return (viewModel == null) ? null : this;
        }
        @Override
        public void onClick(android.view.View p0) {
            this.viewModel.onActionClick(p0);
        }
    }

}
