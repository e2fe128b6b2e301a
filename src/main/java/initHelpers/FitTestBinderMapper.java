/*
 * Serves as a binding mapper that knows no layouts, so every lookup it receives is left to the
 * app's own mappers.
 */
package initHelpers;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The mapper that the app's binding mappers both depend on (the place of the binding adapters'
 * own mapper): it binds no layout of its own, so every lookup answers null and the app's mappers
 * decide.
 */
public class FitTestBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Null tells the data-binding framework that this mapper has no binding for the layout id.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Same answer for layouts bound from several root views.
        return null;
    }
}
