/*
 * Keeps a setting switch in step with a ZentaBexViewModel in both directions. The model's checked
 * state flows in through observable slot 0 and executeBindings, which calls setPrefChecked. User
 * toggles flow back through a checked-change listener to applyChecked and from there to the
 * model's onSwitchChanged. The listener is installed only on a full rebind, marked by bit 0x4.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import preference.PreferenceClickListener;
import app.resources2.BindingVariables;
import com.vivo.ui.base.widget.CustomSettingPreference;
import upgrade2.ZentaBexViewModel;

public class PreferenceSwitchBinding extends PreferenceBaseBinding implements PreferenceClickListener.ClickHandler {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout mRoot;
    // listeners
    private final CustomSettingPreference.CheckedChangeListener switchListener;

    public PreferenceSwitchBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private PreferenceSwitchBinding(DataBindingComponent bindingComponent, View root,Object[] bindings) {
        super(bindingComponent, root, 1
            );
        this.mRoot = (LinearLayout) bindings[0];
        this.mRoot.setTag(null);
        this.switchView = (CustomSettingPreference) bindings[1];
        this.switchView.setTag(null);
        setRootTag(root);
        // The listener is built once, with this binding as its handler and source id 1. It is
        // created before invalidateAll so the first pass can install it.
        this.switchListener = new PreferenceClickListener(this,1);
        invalidateAll();
    }

    /**
     * 0x1 means the whole model changed, and 0x2 means its "zentaBexEnabled" property changed. Other
     * properties are ignored.
     */
    private boolean markDirtyForPreference(ZentaBexViewModel preference, int fieldId) {
        if (fieldId == BindingVariables.all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == BindingVariables.zentaBexEnabled) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Assigned from binding slot 1 in the constructor. This is the switch that every
     * executeBindings pass writes to.
     */
    private final CustomSettingPreference switchView;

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
            // 0x4 is the full-rebind bit, separate from the model bit 0x1 and the property bit
            // 0x2.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public void setPreference(ZentaBexViewModel Preference) {
        updateRegistration(0, Preference);
        this.preference = Preference;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.preference);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return markDirtyForPreference((ZentaBexViewModel) object, fieldId);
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
        ZentaBexViewModel preference = this.preference;
        boolean zentaBexEnabled = false;
        // Mask 0x7 covers all three bits, so any of them causes isZentaBexEnabled to be reread.
        // With a null model, the switch is set unchecked.
        long preferenceFlags = dirtyFlags & 0x7L;

        if (preferenceFlags != 0 && preference != null) {
            // read preference.isZentaBexEnabled()
            zentaBexEnabled = preference.isZentaBexEnabled();
        }

        if (preferenceFlags != 0) {
            CustomSettingPreference.setPrefChecked(this.switchView, zentaBexEnabled);
        }
        // The listener is attached only on a full rebind. Model changes update the checked state
        // without reattaching it.
        if ((dirtyFlags & 0x4L) != 0) {
            CustomSettingPreference.setCheckedChangeListener(this.switchView, this.switchListener);
        }
    }

    @Override
    public final void applyChecked(int sourceId , CustomSettingPreference callbackSelf, boolean callbackArg) {
        ZentaBexViewModel preferenceVar = preference;
        boolean preferenceNotNull = (preferenceVar) != (null);
        if (preferenceNotNull) {
            preferenceVar.onSwitchChanged(callbackSelf, callbackArg);
        }
    }
}
