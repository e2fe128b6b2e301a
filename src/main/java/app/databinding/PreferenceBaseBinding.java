/*
 * Abstract base that stores the ZentaBexViewModel variable. Subclasses decide how setPreference
 * registers it and which views it drives.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import upgrade2.ZentaBexViewModel;

/**
 * Base binding exposing the ZentaBexViewModel variable named "preference".
 */
public abstract class PreferenceBaseBinding extends ViewDataBinding {
    // variables
    protected ZentaBexViewModel preference;

    protected PreferenceBaseBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
    public abstract void setPreference(ZentaBexViewModel preference);
}
