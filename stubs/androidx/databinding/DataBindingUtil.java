/*
 * Stand-in for the data-binding runtime's DataBindingUtil (not served from Maven Central).
 * Inflates a layout and hands its root to the app's mappers, which build the binding class. The
 * app registers its mappers in androidx.databinding.DataBinderMapperImpl (the class the
 * data-binding compiler would generate), looked up by name here.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataBindingUtil {

    private static List<DataBinderMapper> mappers;

    private DataBindingUtil() {
    }

    /** The app's mapper and, transitively, every mapper it depends on, each class once. */
    static synchronized List<DataBinderMapper> mappers() {
        if (mappers == null) {
            List<DataBinderMapper> list = new ArrayList<>();
            try {
                DataBinderMapper root = (DataBinderMapper) Class.forName("androidx.databinding.DataBinderMapperImpl")
                        .getDeclaredConstructor().newInstance();
                Set<Class<?>> seen = new HashSet<>();
                List<DataBinderMapper> pending = new ArrayList<>();
                pending.add(root);
                while (!pending.isEmpty()) {
                    DataBinderMapper mapper = pending.remove(0);
                    if (seen.add(mapper.getClass())) {
                        list.add(mapper);
                        pending.addAll(mapper.collectDependencies());
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no androidx.databinding.DataBinderMapperImpl in the app", e);
            }
            mappers = list;
        }
        return mappers;
    }

    public static <T extends ViewDataBinding> T bind(View root) {
        return bind(root, 0);
    }

    public static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        return bind(null, root, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View root, int layoutId) {
        // Every bind here, including those from inflate and setContentView, first returns a
        // binding already recorded for the root. The library makes this check only in its public
        // bind(View).
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) {
            return (T) existing;
        }
        if (layoutId == 0) {
            Object tag = root.getTag();
            if (!(tag instanceof String)) {
                throw new IllegalArgumentException("View is not a binding layout");
            }
            for (DataBinderMapper mapper : mappers()) {
                layoutId = mapper.getLayoutId((String) tag);
                if (layoutId != 0) {
                    break;
                }
            }
        }
        // If no mapper knew the tag, layoutId is still 0 and the mappers are asked with it, giving
        // null when none binds. The library's bind(View) throws IllegalArgumentException for an
        // unknown tag instead.
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(component, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent component, View[] roots, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(component, roots, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, null);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent component) {
        boolean useChildren = parent != null && attachToParent;
        int before = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChildren) {
            return bindChildren(component, parent, before, layoutId);
        }
        return bind(component, view, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        return setContentView(activity, layoutId, null);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId,
            DataBindingComponent component) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bindChildren(component, content, 0, layoutId);
    }

    /** Binds the views that an inflate added to parent from index start on. */
    private static <T extends ViewDataBinding> T bindChildren(DataBindingComponent component, ViewGroup parent,
            int start, int layoutId) {
        int added = parent.getChildCount() - start;
        if (added == 1) {
            return bind(component, parent.getChildAt(start), layoutId);
        }
        View[] roots = new View[added];
        for (int i = 0; i < added; i++) {
            roots[i] = parent.getChildAt(start + i);
        }
        return bind(component, roots, layoutId);
    }
}
