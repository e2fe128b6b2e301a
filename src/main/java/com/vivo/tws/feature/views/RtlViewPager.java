/*
 * Extends ViewPager so that, under a right-to-left locale, callers work in logical page order
 * while the pager lays out the pages reversed. The adapter is wrapped in an inner adapter that
 * reverses positions, public position getters and setters pass through mirrorIndex, and
 * page-change listeners are wrapped so that scroll callbacks are reported in logical terms. A data
 * set observer on the wrapping adapter adjusts the current page when the item count changes.
 * notificationSuppressed lets internal page jumps happen without the wrapped listeners hearing
 * about them. Saved state records the logical page and the layout direction, so a change of
 * direction can be applied on restore.
 */
package com.vivo.tws.feature.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.text.TextUtilsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Map;

/**
 * ViewPager that mirrors page order and listener callbacks when the locale is right-to-left.
 */
public class RtlViewPager extends ViewPager {

    /**
     * Maps each caller's listener to the wrapper that is actually registered with ViewPager, so
     * removal can find that wrapper; entries are added only while the layout is right-to-left.
     */
    private final Map<OnPageChangeListener, RtlPageChangeListener> listenerMap = new ArrayMap<>(1);

    /**
     * True only for the duration of setCurrentItemWithoutNotification; the right-to-left listener
     * wrappers drop every callback while it is set.
     */
    private boolean notificationSuppressed;
    /**
     * Observer registered on the current RtlPagerAdapter, or null when none is attached; the null
     * check stops a second registration.
     */
    private DataSetObserver adapterObserver;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Maps a logical position to the physical one (and back) in RTL layouts.
    private int mirrorIndex(int position) {
        // The mapping is its own inverse: with 5 pages, logical 1 becomes physical 5 - 1 - 1 = 3,
        // and 3 maps back to 1. Negative positions and left-to-right layouts pass through
        // unchanged, and with no adapter any non-negative position becomes 0.
        return position >= 0 && isRtlLayout()
                ? (getAdapter() == null ? 0 : getAdapter().getCount() - position - 1)
                : position;
    }

    private void attachAdapterObserver(PagerAdapter adapter) {
        // Registers at most one observer and then syncs at once; on a freshly built wrapper the
        // stored count and the current count match, so this sync changes nothing.
        if (adapter instanceof RtlPagerAdapter && adapterObserver == null) {
            adapter.registerDataSetObserver(adapterObserver = new RtlAdapterObserver((RtlPagerAdapter) adapter));
            ((RtlPagerAdapter) adapter).syncCurrentItem();
        }
    }

    private void detachAdapterObserver() {
        // Uses super.getAdapter because this class's getAdapter returns the unwrapped adapter,
        // which never carries this observer.
        PagerAdapter adapter = super.getAdapter();
        if (adapter instanceof RtlPagerAdapter && adapterObserver != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }
    }

    private void setCurrentItemWithoutNotification(int position) {
        // The flag is cleared after the call returns; setCurrentItem mirrors the position it is
        // given, so callers pass a logical index.
        notificationSuppressed = true;
        setCurrentItem(position, false);
        notificationSuppressed = false;
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        // Wrapping depends on the direction at the time of the call; in left-to-right the listener
        // is registered as given and no map entry is kept.
        if (isRtlLayout()) {
            RtlPageChangeListener wrapper = new RtlPageChangeListener(listener);
            listenerMap.put(listener, wrapper);
            listener = wrapper;
        }
        super.addOnPageChangeListener(listener);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        // In right-to-left the wrapper stored by addOnPageChangeListener is taken out of the map
        // and unregistered, so the map entry and the registration go together.
        super.removeOnPageChangeListener(isRtlLayout() ? listenerMap.remove(listener) : listener);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Callers give a logical index, and ViewPager receives the mirrored physical one.
        super.setCurrentItem(mirrorIndex(item), smoothScroll);
    }

    protected boolean isRtlLayout() {
        // The direction comes from the configuration locale, not from the view's resolved layout
        // direction, and it is read again on every call.
        return TextUtilsCompat.getLayoutDirectionFromLocale(getContext().getResources().getConfiguration().locale)
                == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public PagerAdapter getAdapter() {
        PagerAdapter adapter = super.getAdapter();
        // Callers get the adapter they passed to setAdapter, not the reversing wrapper.
        return adapter instanceof RtlPagerAdapter ? ((RtlPagerAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Override
    public int getCurrentItem() {
        return mirrorIndex(super.getCurrentItem());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the observer again after onDetachedFromWindow removed it, and syncs in case
        // the item count changed while the view was detached.
        attachAdapterObserver(super.getAdapter());
    }

    @Override
    protected void onDetachedFromWindow() {
        detachAdapterObserver();
        super.onDetachedFromWindow();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state produced by onSaveInstanceState below; any other Parcelable fails the
        // cast.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.superState);
        // If the direction is unchanged, the physical page restored by ViewPager is already
        // correct. If it flipped, the saved logical page is applied again through the mirroring
        // setter: with 5 pages saved at logical 1, the new right-to-left layout moves to physical
        // 3.
        if (saved.rtl != isRtlLayout()) {
            setCurrentItem(saved.position, false);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Stores the logical page so that it keeps its meaning if the layout direction changes.
        return new SavedState(super.onSaveInstanceState(), getCurrentItem(), isRtlLayout());
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The old wrapper's observer is removed before the adapter is replaced, so it stops
        // syncing a pager it no longer drives.
        detachAdapterObserver();
        final boolean rtl;
        if (adapter == null) {
            rtl = false;
        } else {
            rtl = isRtlLayout();
        }
        if (rtl) {
            RtlPagerAdapter wrapped = new RtlPagerAdapter(adapter);
            // The observer is attached to the wrapper before ViewPager receives the adapter.
            attachAdapterObserver(wrapped);
            adapter = wrapped;
        }
        super.setAdapter(adapter);
        if (rtl) {
            // Logical page 0 is the physical last page, so with 4 pages this selects physical 3;
            // the jump is made without notifying the wrapped listeners.
            setCurrentItemWithoutNotification(0);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(mirrorIndex(item));
    }

    private static class RtlAdapterObserver extends DataSetObserver {

        private final RtlPagerAdapter adapter;

        private RtlAdapterObserver(RtlPagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            // Runs on each data change so that syncCurrentItem can move the page when the count
            // differs from the stored one.
            adapter.syncCurrentItem();
        }
    }

    private class RtlPageChangeListener implements OnPageChangeListener {

        private final OnPageChangeListener delegate;
        /**
         * Last logical position reported to the delegate; it starts at -1 before any scroll.
         */
        private int mappedPosition;

        private RtlPageChangeListener(OnPageChangeListener delegate) {
            this.delegate = delegate;
            mappedPosition = -1;
        }

        private int reversePosition(int position) {
            PagerAdapter adapter = getAdapter();
            // Uses the outer getAdapter, which is the unwrapped adapter; its count equals the
            // wrapper's because getCount is forwarded.
            return adapter != null ? (adapter.getCount() - position - 1) : position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!notificationSuppressed) {
                // At rest the physical page maps across directly. Mid-scroll, ViewPager reports
                // the left page p with offset f; in reversed order the logical page is p + 1
                // mirrored, and the offset runs the other way. With 5 pages, physical 1 at offset
                // 0.25 becomes logical 5 - 2 - 1 = 2 at offset 0.75. Pixel offsets are passed on
                // unchanged.
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    mappedPosition = reversePosition(position);
                } else {
                    mappedPosition = reversePosition(position + 1);
                }
                delegate.onPageScrolled(mappedPosition,
                        positionOffset > 0 ? (1 - positionOffset) : positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection and scroll-state callbacks are forwarded with their arguments as given,
            // and only when notifications are not suppressed.
            if (!notificationSuppressed) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (!notificationSuppressed) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    }

    private class RtlPagerAdapter extends PagerAdapterWrapper {

        /**
         * Item count last seen by syncCurrentItem; it is used to detect count changes and as the
         * count in setPrimaryItem.
         */
        private int itemCount;

        public RtlPagerAdapter(PagerAdapter adapter) {
            super(adapter);
            itemCount = adapter.getCount();
        }

        private void syncCurrentItem() {
            final int count = getCount();
            if (count != itemCount) {
                // Jumps silently to the last page of the old count, mirrored with the new count,
                // and only then stores the new count. Growing from 3 to 5 items selects logical 2,
                // which is physical 5 - 2 - 1 = 2. With a stored count of 0, max keeps the index
                // at 0 instead of -1.
                setCurrentItemWithoutNotification(Math.max(0, itemCount - 1));
                itemCount = count;
            }
        }

        private int reverseIndex(int index) {
            // Mirrors with the current count: with 5 items, index 0 maps to 4.
            return getCount() - index - 1;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, reverseIndex(position), object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = super.getItemPosition(object);
            // Negative results are PagerAdapter's special codes, such as POSITION_NONE, and are
            // returned unmirrored; real positions are mirrored.
            return position >= 0 ? reverseIndex(position) : position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(reverseIndex(position));
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(reverseIndex(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return super.instantiateItem(container, reverseIndex(position));
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Mirrors with the stored count rather than getCount, so after a count change it uses
            // the previous count until syncCurrentItem runs.
            super.setPrimaryItem(container, itemCount - position - 1, object);
        }
    }

    public static class SavedState implements Parcelable {

        /**
         * Written and read in the order superState, position, rtl; the parcel constructor must
         * keep that order.
         */
        Parcelable superState;
        /**
         * The logical page taken from getCurrentItem, not the physical one.
         */
        int position;
        /**
         * Whether the layout was right-to-left when saved; it travels as a single byte, 1 or 0.
         */
        boolean rtl;

        public SavedState(Parcelable superState, int position, boolean rtl) {
            this.superState = superState;
            this.position = position;
            this.rtl = rtl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(superState, flags);
            dest.writeInt(position);
            dest.writeByte(rtl ? (byte) 1 : 0);
        }

        SavedState(Parcel in, ClassLoader classLoader) {
            // Falls back to this class's own loader when none is given, which is the case with the
            // one-argument createFromParcel.
            superState = in.readParcelable(classLoader != null ? classLoader : getClass().getClassLoader());
            position = in.readInt();
            rtl = in.readByte() != 0;
        }

        /**
         * A ClassLoaderCreator lets the framework pass in the loader needed to unparcel the nested
         * ViewPager state.
         */
        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source, null);
            }

            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }

}
