/*
 * Stand-in for the data-binding runtime's ViewDataBinding (not served from Maven Central), written
 * for this project's binding classes: it finds the bound views of an inflated layout (by their
 * "layout/..._N" / "binding_N" tags and by id), watches the observables the binding registers, and
 * runs the binding's executeBindings when something changed, once its root is attached to a window.
 */
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding extends BaseObservable {

    /** Bindings by root view, so a root is bound once. */
    private static final Map<View, ViewDataBinding> BINDINGS = new WeakHashMap<>();

    private final View root;
    private final Observable[] registered;
    private final Observable.OnPropertyChangedCallback[] listeners;
    private final List<ViewDataBinding> contained = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean rebindPending;
    private final Runnable rebind = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                rebindPending = false;
            }
            // A root not on screen (yet, or any more) is bound once it is attached.
            if (root != null && !root.isAttachedToWindow()) {
                root.removeOnAttachStateChangeListener(rebindOnAttach);
                root.addOnAttachStateChangeListener(rebindOnAttach);
                return;
            }
            executePendingBindings();
        }
    };
    private final View.OnAttachStateChangeListener rebindOnAttach = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            view.removeOnAttachStateChangeListener(this);
            rebind.run();
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.registered = new Observable[localFieldCount];
        this.listeners = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    static ViewDataBinding getBinding(View view) {
        synchronized (BINDINGS) {
            return BINDINGS.get(view);
        }
    }

    protected void setRootTag(View view) {
        synchronized (BINDINGS) {
            BINDINGS.put(view, this);
        }
    }

    protected void setRootTag(View[] views) {
        for (View view : views) {
            setRootTag(view);
        }
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Binds now whatever changed, in this binding and the ones included in it. */
    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
        for (ViewDataBinding child : contained) {
            child.executePendingBindings();
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executePendingBindings();
    }

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /** Schedules executePendingBindings on the main thread, once however often it is asked. */
    protected void requestRebind() {
        synchronized (this) {
            if (rebindPending) {
                return;
            }
            rebindPending = true;
        }
        // This posts to a main-thread Handler, whereas the library, from API 16, waits for the
        // next Choreographer frame.
        mainHandler.post(rebind);
    }

    protected void setContainedBinding(ViewDataBinding binding) {
        if (binding != null) {
            contained.add(binding);
        }
    }

    /**
     * Watches observable as local field localFieldId: a change of one of its properties goes to
     * onFieldChange, and a rebind follows when that returns true. Returns whether it changed.
     */
    protected boolean updateRegistration(final int localFieldId, Observable observable) {
        Observable old = registered[localFieldId];
        if (old == observable) {
            return false;
        }
        if (old != null) {
            old.removeOnPropertyChangedCallback(listeners[localFieldId]);
        }
        registered[localFieldId] = observable;
        listeners[localFieldId] = null;
        if (observable != null) {
            // This callback holds the binding strongly, so a registered observable keeps it
            // reachable. The library's listener reaches the binding through a weak reference.
            Observable.OnPropertyChangedCallback listener = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (registered[localFieldId] == sender && onFieldChange(localFieldId, sender, propertyId)) {
                        requestRebind();
                    }
                }
            };
            listeners[localFieldId] = listener;
            observable.addOnPropertyChangedCallback(listener);
        }
        return true;
    }

    /**
     * Which layouts are included, and where their bindings go: for the view at binding index i,
     * the included layouts' names, their binding indexes and their layout ids.
     */
    public static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }

    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View[] roots, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        for (View root : roots) {
            mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        }
        return bindings;
    }

    /** The binding index a tag names: "layout/name_N" on a layout root, "binding_N" elsewhere. */
    private static int tagIndex(Object tag, boolean isRoot) {
        if (!(tag instanceof String)) {
            return -1;
        }
        String s = (String) tag;
        if ((isRoot && s.startsWith("layout")) || s.startsWith("binding_")) {
            int underscore = s.lastIndexOf('_');
            if (underscore > 0) {
                try {
                    return Integer.parseInt(s.substring(underscore + 1));
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    private static void mapBindings(DataBindingComponent component, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return;
        }
        int index = tagIndex(view.getTag(), isRoot);
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            int byId = viewsWithIds.get(view.getId(), -1);
            if (byId >= 0 && byId < bindings.length && bindings[byId] == null) {
                bindings[byId] = view;
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        String[] included = includes != null && index >= 0 && index < includes.layouts.length
                ? includes.layouts[index] : null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int includedAt = included == null ? -1 : includedIndex(child, included);
            if (includedAt >= 0) {
                int target = includes.indexes[index][includedAt];
                if (bindings[target] == null) {
                    bindings[target] = DataBindingUtil.bind(component, child, includes.layoutIds[index][includedAt]);
                }
            } else {
                mapBindings(component, child, bindings, includes, viewsWithIds, false);
            }
        }
    }

    /** Which of the included layout names the child's root tag "layout/NAME_0" names, or -1. */
    private static int includedIndex(View child, String[] included) {
        Object tag = child.getTag();
        if (!(tag instanceof String)) {
            return -1;
        }
        String s = (String) tag;
        int slash = s.indexOf('/');
        int underscore = s.lastIndexOf('_');
        if (!s.startsWith("layout") || slash < 0 || underscore <= slash) {
            return -1;
        }
        String name = s.substring(slash + 1, underscore);
        for (int i = 0; i < included.length; i++) {
            if (included[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
