/*
 * Binds six preference rows to a ProfileSettingsViewModel and a ProfileSettingsActivity. Property
 * changes on the observed view model, along with setViewModel and setActivity, set bits in
 * mDirtyFlags and request a rebind. executeBindings copies and clears those bits, reads only the
 * getters whose masks match, asks the activity for the volume summary and whether row 6 is shown,
 * then updates visibility, checked and enabled state, title, summary and bound profile for each
 * row. Toggle events come back through six numbered listeners into applyChecked, which forwards
 * them to the activity.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.bluetooth3.EarphoneProfile;
import com.vivo.tws.settings.profile.activity.ProfileSettingsActivity;
import com.vivo.tws.settings.profile.widget.ProfileSettingPreference;
import com.vivo.ui.base.widget.CustomSettingPreference;
import preference.PreferenceClickListener;
import app.profile.adapter.ProfileSettingsViewModel;
import app.resources2.BindingVariables;

/**
 * This object is itself the click handler, so the listener on every row calls back into this one
 * binding.
 */
public class ProfileSettingsBindingImpl extends ProfileSettingsBinding implements PreferenceClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id-only views, so each of the seven slots holds a bound view.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout mRoot;
    // profile
    private final ProfileSettingPreference mboundView1;
    // profile
    private final ProfileSettingPreference mboundView2;
    // profile
    private final ProfileSettingPreference mboundView3;
    // profile
    private final ProfileSettingPreference mboundView4;
    /**
     * Row 5: visibility follows isShowAbsVolume, checked state follows isCapabilitySupported, and
     * the summary comes from the activity.
     */
    private final CustomSettingPreference mboundView5;
    /**
     * Row 6 is shown only when the activity's showMultipleA2dp returns true; its checked state
     * follows isReady.
     */
    private final CustomSettingPreference mboundView6;
    // listeners
    private final CustomSettingPreference.CheckedChangeListener callbackSix;
    /**
     * Each listener is built with this handler and a number from 1 to 6 matching its row;
     * applyChecked switches on that number.
     */
    private final CustomSettingPreference.CheckedChangeListener callbackFour;
    private final CustomSettingPreference.CheckedChangeListener callbackTwo;
    private final CustomSettingPreference.CheckedChangeListener callbackFive;
    private final CustomSettingPreference.CheckedChangeListener callbackThree;
    private final CustomSettingPreference.CheckedChangeListener callbackOne;

    public ProfileSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots: the root LinearLayout at 0 and preference rows 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ProfileSettingsBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // One local field, slot 0, observes the view model; the activity is stored but not
        // observed.
        super(bindingComponent, root, 1
            );
        this.mRoot = (LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mboundView1 = (ProfileSettingPreference) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (ProfileSettingPreference) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (ProfileSettingPreference) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (ProfileSettingPreference) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (CustomSettingPreference) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (CustomSettingPreference) bindings[6];
        this.mboundView6.setTag(null);
        setRootTag(root);
        // listeners
        this.callbackSix = new PreferenceClickListener(this, 6);
        this.callbackFour = new PreferenceClickListener(this, 4);
        this.callbackTwo = new PreferenceClickListener(this, 2);
        this.callbackFive = new PreferenceClickListener(this, 5);
        this.callbackThree = new PreferenceClickListener(this, 3);
        this.callbackOne = new PreferenceClickListener(this, 1);
        // Sets 0x40000 so the first pass fills every row and attaches the listeners.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x40000 is in every mask in executeBindings, and the listener step tests it alone,
            // so only a full invalidation attaches the listeners again.
            mDirtyFlags = 0x40000L;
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
                return onModelFieldChange((ProfileSettingsViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Input bits: 0x1 for a new model or all properties, 0x2 for the activity, then 0x4 through
     * 0x20000 for one property each in the order tested here; 0x40000 is full invalidation.
     * Unknown ids return false, so no rebind follows.
     */
    private boolean onModelFieldChange(ProfileSettingsViewModel model, int fieldId) {
        if (fieldId == BindingVariables._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.audioEnabled) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.a2dpChecked) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.callEnabled) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.hfpChecked) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.multipoint) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.leAudioChecked) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.lowLatency) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.hqChecked) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.title) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.showAbsVolume) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.capabilitySupported) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.pinned) {
            synchronized(this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.autoConnect) {
            synchronized(this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.updated) {
            synchronized(this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.connected) {
            synchronized(this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.ready) {
            synchronized(this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }


    @Override
    public void setViewModel(ProfileSettingsViewModel viewModel) {
        // Registers the view model in slot 0 so its later property changes reach onFieldChange.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 0x1 is part of every view-model mask, so a new view model refreshes every row.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }
    @Override
    public void setActivity(ProfileSettingsActivity activity) {
        this.activity = activity;
        synchronized(this) {
            // Bit 0x2 appears only in masks 0x41003, 0x5e003 and their union, so a new activity
            // refreshes just the row 5 summary and the row 6 visibility, along with the values
            // those need.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BindingVariables.activity);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so changes made during this pass set
        // new bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProfileSettingsViewModel model = viewModel;
        ProfileSettingsActivity activity = this.activity;
        String absVolumeSummary = null;
        EarphoneProfile tertiaryProfile;
        int hqVisibility;
        EarphoneProfile secondaryProfile;
        EarphoneProfile primaryProfile;
        boolean tertiaryChecked;
        boolean pinned;
        boolean tertiaryConnected;
        boolean secondaryConnected;
        boolean primaryConnected;
        int absVolumeVisibility;
        boolean hqChecked;
        boolean secondaryChecked;
        int primaryVisibility;
        String hqName;
        boolean multipleA2dpChecked;
        int secondaryVisibility;
        int tertiaryVisibility;
        boolean absVolumeChecked;
        boolean primaryChecked;

        // 0x7ffff covers all nineteen input bits; with none set, the else branch only fills
        // placeholders.
        if ((dirtyFlags & 0x7ffffL) != 0) {
            // Profiles are re-read only when the model is replaced or everything is invalidated;
            // no single property id refreshes them.
            if ((dirtyFlags & 0x40001L) != 0 && model != null) {
                tertiaryProfile = model.getTertiaryState();
                secondaryProfile = model.getSecondaryState();
                primaryProfile = model.getPrimaryState();
            } else {
                tertiaryProfile = null;
                secondaryProfile = null;
                primaryProfile = null;
            }
            tertiaryChecked = (dirtyFlags & 0x40081L) != 0 && model != null ? model.isLeAudioChecked() : false;
            // These four values are the arguments to showMultipleA2dp. Their mask includes the
            // activity bit, so they are read fresh when only the activity changes: setActivity
            // alone gives 0x2, which matches 0x5e003, so the call below gets real values and not
            // placeholder false.
            if ((dirtyFlags & 0x5e003L) != 0 && model != null) {
                pinned = model.isPinned();
                tertiaryConnected = model.isConnected();
                secondaryConnected = model.isUpdated();
                primaryConnected = model.getAutoConnect();
            } else {
                pinned = false;
                tertiaryConnected = false;
                secondaryConnected = false;
                primaryConnected = false;
            }
            if ((dirtyFlags & 0x40801L) != 0) {
                boolean absVolumeVisible = false;
                if (model != null) {
                    absVolumeVisible = model.isShowAbsVolume();
                }
                if ((dirtyFlags & 0x40801L) != 0) {
                    if (absVolumeVisible) {
                        dirtyFlags |= 0x40000000L;
                    }
                    else {
                        dirtyFlags |= 0x20000000L;
                    }
                }
                // Hidden rows use GONE, so they take no space in the list.
                absVolumeVisibility = (absVolumeVisible) ? View.VISIBLE : View.GONE;
            } else {
                absVolumeVisibility = 0;
            }
            // isHqChecked drives row 4's switch and isHfpChecked drives row 2's.
            hqChecked = (dirtyFlags & 0x40201L) != 0 && model != null ? model.isHqChecked() : false;
            secondaryChecked = (dirtyFlags & 0x40021L) != 0 && model != null ? model.isHfpChecked() : false;
            // Row 1 is shown only while isAudioEnabled returns true.
            if ((dirtyFlags & 0x40005L) != 0) {
                boolean primaryVisible = false;
                if (model != null) {
                    primaryVisible = model.isAudioEnabled();
                }
                if ((dirtyFlags & 0x40005L) != 0) {
                    if (primaryVisible) {
                        dirtyFlags |= 0x10000000L;
                    }
                    else {
                        dirtyFlags |= 0x8000000L;
                    }
                }
                primaryVisibility = (primaryVisible) ? View.VISIBLE : View.GONE;
            } else {
                primaryVisibility = 0;
            }
            // getTitle supplies row 4's title; without a model it is null.
            hqName = (dirtyFlags & 0x40401L) != 0 && model != null ? model.getTitle() : null;
            multipleA2dpChecked = (dirtyFlags & 0x60001L) != 0 && model != null ? model.isReady() : false;
            // The mask includes the activity bit because this value is also passed to
            // getAbsVolumeSummary; the switch itself is updated only under 0x41001.
            absVolumeChecked = (dirtyFlags & 0x41003L) != 0 && model != null ? model.isCapabilitySupported() : false;
            primaryChecked = (dirtyFlags & 0x40009L) != 0 && model != null ? model.isA2dpChecked() : false;
            // Row 2 is shown only while isCallEnabled returns true.
            if ((dirtyFlags & 0x40011L) != 0) {
                boolean secondaryVisible = false;
                if (model != null) {
                    secondaryVisible = model.isCallEnabled();
                }
                if ((dirtyFlags & 0x40011L) != 0) {
                    if (secondaryVisible) {
                        dirtyFlags |= 0x1000000L;
                    }
                    else {
                        dirtyFlags |= 0x800000L;
                    }
                }
                secondaryVisibility = (secondaryVisible) ? View.VISIBLE : View.GONE;
            } else {
                secondaryVisibility = 0;
            }
            // Row 3 is shown only while isMultipoint returns true.
            if ((dirtyFlags & 0x40041L) != 0) {
                boolean tertiaryVisible = false;
                if (model != null) {
                    tertiaryVisible = model.isMultipoint();
                }
                if ((dirtyFlags & 0x40041L) != 0) {
                    if (tertiaryVisible) {
                        dirtyFlags |= 0x100000L;
                    }
                    else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                tertiaryVisibility = (tertiaryVisible) ? View.VISIBLE : View.GONE;
            } else {
                tertiaryVisibility = 0;
            }
            // Row 4 is shown only while isLowLatency returns true.
            if ((dirtyFlags & 0x40101L) != 0) {
                boolean hqVisible = false;
                if (model != null) {
                    hqVisible = model.isLowLatency();
                }
                if ((dirtyFlags & 0x40101L) != 0) {
                    if (hqVisible) {
                        dirtyFlags |= 0x4000000L;
                    }
                    else {
                        dirtyFlags |= 0x2000000L;
                    }
                }
                hqVisibility = (hqVisible) ? View.VISIBLE : View.GONE;
            } else {
                hqVisibility = 0;
            }
        } else {
            // Placeholders only: every view update below is guarded by the mask that computed its
            // value, so none of these reach a view.
            tertiaryProfile = null;
            secondaryProfile = null;
            primaryProfile = null;
            hqName = null;
            hqVisibility = 0;
            tertiaryConnected = false;
            secondaryConnected = false;
            tertiaryChecked = false;
            pinned = false;
            primaryConnected = false;
            absVolumeVisibility = 0;
            hqChecked = false;
            secondaryChecked = false;
            primaryVisibility = 0;
            multipleA2dpChecked = false;
            absVolumeChecked = false;
            primaryChecked = false;
            secondaryVisibility = 0;
            tertiaryVisibility = 0;
        }
        int multipleA2dpVisibility;
        // 0x5f003 is the union of the summary mask 0x41003 and the row 6 mask 0x5e003.
        if ((dirtyFlags & 0x5f003L) != 0) {
            // Without an activity, the summary stays null.
            if ((dirtyFlags & 0x41003L) != 0 && activity != null) {
                // read activity.getAbsVolumeSummary(absVolumeChecked)
                absVolumeSummary = activity.getAbsVolumeSummary(absVolumeChecked);
            }
            if ((dirtyFlags & 0x5e003L) != 0) {
                boolean multipleA2dpEnabled;
                if (activity != null) {
                    // read activity.showMultipleA2dp(pinned, primaryConnected, secondaryConnected, tertiaryConnected)
                    multipleA2dpEnabled = activity.showMultipleA2dp(pinned, primaryConnected, secondaryConnected, tertiaryConnected);
                } else {
                    // Without an activity, row 6 is hidden.
                    multipleA2dpEnabled = false;
                }
                if ((dirtyFlags & 0x5e003L) != 0) {
                    if (multipleA2dpEnabled) {
                        dirtyFlags |= 0x400000L;
                    }
                    else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                multipleA2dpVisibility = (multipleA2dpEnabled) ? View.VISIBLE : View.GONE;
            } else {
                multipleA2dpVisibility = 0;
            }
        } else {
            multipleA2dpVisibility = 0;
        }
        if ((dirtyFlags & 0x40005L) != 0) {
            this.mboundView1.setVisibility(primaryVisibility);
        }
        if ((dirtyFlags & 0x40001L) != 0) {
            // Rows 1 and 4 are both bound to the primary profile.
            ProfileSettingPreference.bindProfile(this.mboundView1, primaryProfile);
            ProfileSettingPreference.bindProfile(this.mboundView2, secondaryProfile);
            ProfileSettingPreference.bindProfile(this.mboundView3, tertiaryProfile);
            ProfileSettingPreference.bindProfile(this.mboundView4, primaryProfile);
        }
        if ((dirtyFlags & 0x40009L) != 0) {
            CustomSettingPreference.setPrefChecked(this.mboundView1, primaryChecked);
            // Row 4 is enabled only while isA2dpChecked, the value behind row 1's switch, is true.
            CustomSettingPreference.setPrefEnabled(this.mboundView4, primaryChecked);
        }
        // Listeners are attached only during a full invalidation, which the constructor triggers;
        // partial passes leave them as they are.
        if ((0x40000L & dirtyFlags) != 0) {
            CustomSettingPreference.setCheckedChangeListener(this.mboundView1, this.callbackOne);
            CustomSettingPreference.setCheckedChangeListener(this.mboundView2, this.callbackTwo);
            CustomSettingPreference.setCheckedChangeListener(this.mboundView3, this.callbackThree);
            CustomSettingPreference.setCheckedChangeListener(this.mboundView4, this.callbackFour);
            CustomSettingPreference.setCheckedChangeListener(this.mboundView5, this.callbackFive);
            CustomSettingPreference.setCheckedChangeListener(this.mboundView6, this.callbackSix);
        }
        if ((dirtyFlags & 0x40011L) != 0) {
            this.mboundView2.setVisibility(secondaryVisibility);
        }
        if ((dirtyFlags & 0x40021L) != 0) {
            CustomSettingPreference.setPrefChecked(this.mboundView2, secondaryChecked);
        }
        if ((0x40041L & dirtyFlags) != 0) {
            this.mboundView3.setVisibility(tertiaryVisibility);
        }
        if ((dirtyFlags & 0x40081L) != 0) {
            CustomSettingPreference.setPrefChecked(this.mboundView3, tertiaryChecked);
        }
        if ((0x40101L & dirtyFlags) != 0) {
            this.mboundView4.setVisibility(hqVisibility);
        }
        if ((dirtyFlags & 0x40201L) != 0) {
            CustomSettingPreference.setPrefChecked(this.mboundView4, hqChecked);
        }
        if ((0x40401L & dirtyFlags) != 0) {
            CustomSettingPreference.setPrefTitle(this.mboundView4, hqName);
        }
        if ((dirtyFlags & 0x40801L) != 0) {
            this.mboundView5.setVisibility(absVolumeVisibility);
        }
        if ((0x41001L & dirtyFlags) != 0) {
            // The checked state ignores the activity bit, so setActivity alone changes row 5's
            // summary but not its switch.
            CustomSettingPreference.setPrefChecked(this.mboundView5, absVolumeChecked);
        }
        if ((dirtyFlags & 0x41003L) != 0) {
            // Example: with the switch state true and the activity present, the summary is
            // whatever getAbsVolumeSummary(true) returns; with no activity it is set to null.
            CustomSettingPreference.setPrefSummary(this.mboundView5, absVolumeSummary);
        }
        if ((dirtyFlags & 0x5e003L) != 0) {
            // Shares mask 0x5e003 with the showMultipleA2dp call, so row 6's visibility is set
            // whenever that result is recomputed.
            this.mboundView6.setVisibility(multipleA2dpVisibility);
        }
        if ((dirtyFlags & 0x60001L) != 0) {
            CustomSettingPreference.setPrefChecked(this.mboundView6, multipleA2dpChecked);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void applyChecked(int sourceId, CustomSettingPreference callbackArg_0, boolean callbackArg_1) {
        // Rows 1 to 3 all go to onProfileCheckedChange, which receives the preference that fired;
        // rows 4, 5 and 6 each have their own handler. The activity is read when the event
        // arrives, so events before setActivity, or while it is null, are dropped, and unknown
        // numbers are ignored.
        switch(sourceId) {
            case 1: {
                ProfileSettingsActivity activity = this.activity;
                if (activity != null) {
                    activity.onProfileCheckedChange(callbackArg_0, callbackArg_1);
                }
                break;
            }
            case 2: {
                ProfileSettingsActivity activity = this.activity;
                if (activity != null) {
                    activity.onProfileCheckedChange(callbackArg_0, callbackArg_1);
                }
                break;
            }
            case 3: {
                ProfileSettingsActivity activity = this.activity;
                if (activity != null) {
                    activity.onProfileCheckedChange(callbackArg_0, callbackArg_1);
                }
                break;
            }
            case 4: {
                ProfileSettingsActivity activity = this.activity;
                if (activity != null) {
                    activity.onHqCheckedChange(callbackArg_0, callbackArg_1);
                }
                break;
            }
            case 5: {
                ProfileSettingsActivity activity = this.activity;
                if (activity != null) {
                    activity.onAbsVolumeChange(callbackArg_0, callbackArg_1);
                }
                break;
            }
            case 6: {
                ProfileSettingsActivity activity = this.activity;
                if (activity != null) {
                    activity.onMultipleA2dpChange(callbackArg_0, callbackArg_1);
                }
                break;
            }
            default:
                break;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
