/*
 * Adds UI state to the earbud animation data: whether the change came from a click, whether the
 * screen is locked, whether an online bitmap name contains "on_tip", and an animation loader. It
 * also makes the object bindable through the data-binding Observable interface. Callbacks go into
 * a PropertyChangeRegistry created lazily, and both notify methods forward to it, doing nothing
 * until a callback has been added. isContainsTip reports the value from the last updateContainsTip
 * call, not the current names.
 */
package com.android.vivo.tws.caltavo.bean;

import android.text.TextUtils;

import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;

import com.vivo.tws.bean.EarbudCaltaVo;

import caltavo.animation.CaltaVoAnimationLoader;

import java.util.List;

public class EarbudCaltaVoUI extends EarbudCaltaVo implements Observable {

    private boolean isFromClick;
    /**
     * 标记是否锁屏
     */
    private boolean isKeyguard;

    /**
     * 是否包含tip
     */
    private boolean mContainsTip;

    /**
     * Released and set to null by clear.
     */
    private CaltaVoAnimationLoader mBitmapOptionUtils;

    public  EarbudCaltaVoUI() {
    }
    /**
     * transient keeps the registry out of Java serialization; it is created on the first
     * addOnPropertyChangedCallback.
     */
    private transient PropertyChangeRegistry mCallbacks;

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        // Only the null check and the creation are locked, so two concurrent first adds cannot
        // create two registries.
        synchronized (this) {
            if (mCallbacks == null) {
                mCallbacks = new PropertyChangeRegistry();
            }
        }
        mCallbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        synchronized (this) {
            // With no registry there is nothing to remove.
            if (mCallbacks == null) {
                return;
            }
        }
        mCallbacks.remove(callback);
    }

    public void clear() {
        if (mBitmapOptionUtils != null) {
            mBitmapOptionUtils.release();
            mBitmapOptionUtils = null;
        }
    }
    
    public  CaltaVoAnimationLoader getBitmapOptionUtils() {
        return mBitmapOptionUtils;
    }
    
    /**
     * True when getBitmapName() is null or its online list is null or empty; the fixed names are
     * not looked at.
     */
    public  boolean isBitmapListNameEmpty() {
        return getBitmapName() == null
                       || (getBitmapName().getBitmapOnlineName() == null
                                   || getBitmapName().getBitmapOnlineName().size() == 0);
    }
    
    /**
     * Stricter than isBitmapListNameEmpty, because enter, change, circle, left, right and box must
     * also be empty: an empty online list with a non-empty enter name gives false.
     */
    public  boolean isBitmapNameEmpty() {
        return getBitmapName() == null
                       || ((getBitmapName().getBitmapOnlineName() == null
                                   || getBitmapName().getBitmapOnlineName().size() == 0)
                                   && TextUtils.isEmpty(getBitmapName().getEnter())
                                   && TextUtils.isEmpty(getBitmapName().getChange())
                                   && TextUtils.isEmpty(getBitmapName().getCircle())
                                   && TextUtils.isEmpty(getBitmapName().getLeft())
                                   && TextUtils.isEmpty(getBitmapName().getRight())
                                   && TextUtils.isEmpty(getBitmapName().getBox()));
    }

    public boolean isContainsTip() {
        return mContainsTip;
    }

    public boolean isFromClick() {
        return isFromClick;
    }
    
    public boolean isKeyguard() {
        return isKeyguard;
    }
    
    public void notifyData() {
        notifyChange();
    }
    
    public void notifyChange() {
        synchronized (this) {
            if (mCallbacks == null) {
                return;
            }
        }
        // Field id 0 is the data-binding convention for "all properties changed".
        mCallbacks.notifyCallbacks(this, 0, null);
    }

    public void notifyPropertyChanged(int fieldId) {
        synchronized (this) {
            if (mCallbacks == null) {
                return;
            }
        }
        mCallbacks.notifyCallbacks(this, fieldId, null);
    }

    public void setBitmapOptionUtils(CaltaVoAnimationLoader bitmapOptionUtils) {
        mBitmapOptionUtils = bitmapOptionUtils;
    }

    public void setFromClick(boolean fromClick) {
        isFromClick = fromClick;
    }
    
    public void setKeyguard(boolean keyguard) {
        isKeyguard = keyguard;
    }

    /**
     *  更新是否包含tip标志
     */
    public void updateContainsTip() {
        List<String> bitmapNames = getBitmapName().getBitmapOnlineName();
        if (bitmapNames == null) {
            mContainsTip = false;
            return;
        }
        // Reset first so that an earlier true does not survive when no name matches.
        mContainsTip = false;
        // Stops at the first match: ["a", "x_on_tip_1"] sets true.
        for (String bitmapName : bitmapNames) {
            if (bitmapName.contains("on_tip")) {
                mContainsTip = true;
                break;
            }
        }
    }
}
