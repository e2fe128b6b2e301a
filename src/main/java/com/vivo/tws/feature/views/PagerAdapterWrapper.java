/*
 * Wraps another PagerAdapter and passes each overridden PagerAdapter call straight to it with the
 * same arguments, returning its result unchanged. Subclasses override single methods to change the
 * arguments before delegating through super, and getWrappedAdapter lets callers reach the inner
 * adapter again.
 */
package com.vivo.tws.feature.views;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * PagerAdapter that forwards every call to a wrapped adapter.
 */
class PagerAdapterWrapper extends PagerAdapter {

    /**
     * The adapter that receives every forwarded call; it is fixed at construction and never
     * replaced.
     */
    private final PagerAdapter wrapped;

    protected PagerAdapterWrapper(PagerAdapter wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        wrapped.destroyItem(container, position, object);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        wrapped.startUpdate(container);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return wrapped.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return wrapped.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return wrapped.getPageWidth(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return wrapped.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return wrapped.isViewFromObject(view, object);
    }

    /**
     * Observers go onto the wrapped adapter's own list, so change notifications raised by the
     * inner adapter reach them directly, and unregisterDataSetObserver removes them from that same
     * list.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    /**
     * Saved state belongs only to the wrapped adapter; the wrapper adds nothing of its own to save
     * or restore.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        wrapped.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return wrapped.saveState();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        wrapped.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        wrapped.finishUpdate(container);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    /**
     * Returns the inner adapter exactly as it was passed to the constructor, so callers can unwrap
     * it and see the original.
     */
    public PagerAdapter getWrappedAdapter() {
        return wrapped;
    }

}
