/*
 * Resolves color state lists and drawables for a Context. On API 23 and later the framework call
 * answers directly. Below that, getColorStateList checks a per-Context cache, then inflates the
 * XML with the context's theme and stores the result, and falls back to ContextCompat when
 * inflation yields nothing. Cache entries remember the Configuration they were built under, so a
 * rotation or locale change makes them miss and be dropped. All cache reads and writes happen
 * under cacheLock.
 */
package app.colorres;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint({"RestrictedAPI"})
public final class ColorResources {

    // One cached list paired with the Configuration that was current when it was inflated;
    // getCachedColors compares that Configuration with the current one before reuse.
    private static class ColorEntry {

        final ColorStateList colors;

        final Configuration config;

        ColorEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colors = colorStateList;
            this.config = configuration;
        }
    }

    // One TypedValue per thread, reused by isColorType so each lookup neither allocates a new
    // value nor shares a mutable one across threads.
    private static final ThreadLocal<TypedValue> typedValueCache;

    // Weakly keyed by Context, so a collected Context takes its entries with it; the inner
    // SparseArray maps a resource id to its entry.
    private static final WeakHashMap<Context, SparseArray<ColorEntry>> colorCache;

    private static final Object cacheLock;

    static {
        typedValueCache = new ThreadLocal<>();
        colorCache = new WeakHashMap<>(0);
        cacheLock = new Object();
    }

    private static void addToCache(Context context, int resId, ColorStateList colorStateList) {
        // WeakHashMap and SparseArray are not thread-safe, so the lookup-or-create and the append
        // must happen together under the lock.
        synchronized (cacheLock) {
            WeakHashMap<Context, SparseArray<ColorEntry>> weakHashMap = colorCache;
            SparseArray<ColorEntry> sparseArray = weakHashMap.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray<>();
                weakHashMap.put(context, sparseArray);
            }
            // append replaces any existing entry for the same id, as put would, and stores the
            // Configuration current at this moment.
            sparseArray.append(resId, new ColorEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColors(Context context, int resId) {
        synchronized (cacheLock) {
            SparseArray<ColorEntry> sparseArray = colorCache.get(context);
            if (sparseArray != null && sparseArray.size() > 0) {
                ColorEntry entry = sparseArray.get(resId);
                if (entry != null) {
                    // A stale entry is removed on the spot, so the caller inflates again and
                    // re-caches under the new configuration; for example, an entry built in
                    // portrait returns null after a rotation to landscape.
                    if (entry.config.equals(context.getResources().getConfiguration())) {
                        return entry.colors;
                    }
                    sparseArray.remove(resId);
                }
            }
            return null;
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList colors = getCachedColors(context, resId);
        if (colors != null) {
            return colors;
        }
        // This returns null both for plain color values and for failed parses; either way
        // ContextCompat resolves the resource instead and nothing is cached.
        ColorStateList inflateColorStateList = inflateColorStateList(context, resId);
        if (inflateColorStateList != null) {
            addToCache(context, resId, inflateColorStateList);
            return inflateColorStateList;
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue getTypedValue() {
        ThreadLocal<TypedValue> typedValue = typedValueCache;
        TypedValue cachedValue = typedValue.get();
        if (cachedValue != null) {
            return cachedValue;
        }
        TypedValue newValue = new TypedValue();
        typedValue.set(newValue);
        return newValue;
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        if (isColorType(context, resId)) {
            return null;
        }
        Resources resources = context.getResources();
        XmlResourceParser xml = resources.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(resources, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    // 类型 28..31 为纯颜色值，不是 XML 资源
    private static boolean isColorType(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue typedValue = getTypedValue();
        // With resolveRefs true, a resource that refers to another is classed by the value it
        // finally resolves to.
        resources.getValue(resId, typedValue, true);
        int type = typedValue.type;
        return type >= 28 && type <= 31;
    }
}
