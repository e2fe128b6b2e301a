/*
 * Abstract base that declares the binding's two variables, a view model and an activity, which
 * ProfileSettingsBindingImpl stores and binds.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.vivo.tws.settings.profile.activity.ProfileSettingsActivity;
import app.profile.adapter.ProfileSettingsViewModel;

public abstract class ProfileSettingsBinding extends ViewDataBinding {
    protected ProfileSettingsViewModel viewModel;
    protected ProfileSettingsActivity activity;

    /**
     * Takes no views; the subclass keeps its own view fields.
     */
    protected ProfileSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setViewModel(ProfileSettingsViewModel viewModel);
    public abstract void setActivity(ProfileSettingsActivity activity);
}
