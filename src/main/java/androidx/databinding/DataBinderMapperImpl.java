/*
 * Acts as the data-binding runtime's root mapper. Both getDataBinder overloads return null for
 * every layout id, so a layout's binding class is found only through the two mappers that
 * collectDependencies hands back.
 */
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.binding.BindingMapper;
import app.resources2.EarphoneDataBinderMapper;

/**
 * The app's root binding mapper, under the name the data-binding runtime looks it up by: it maps
 * no layout itself and hands on to the app's mappers.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The list holds the earphone mapper first and BindingMapper second, and the runtime
        // consults these dependencies for layouts it cannot map itself.
        List<DataBinderMapper> list = new ArrayList<>(2);
        list.add(new EarphoneDataBinderMapper());
        list.add(new BindingMapper());
        return list;
    }
}
