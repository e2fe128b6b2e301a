/*
 * Holds decoded animation frames in seven fixed slots (enter, change, circle, connecting, left,
 * right, box) plus a map from integer keys to lists of online frame sets. Each slot is a
 * BitmapBean carrying its frames and playback settings. recycle frees the native memory of every
 * frame reachable from the holder, skipping null slots, null beans and bitmaps already recycled.
 * Once recycled, those frames can no longer be drawn.
 */
package com.android.vivo.tws.caltavo.bean;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TwsCaltaVoBitmapBean {

    private BitmapBean enter;
    private BitmapBean change;
    private BitmapBean circle;
    private BitmapBean connecting;
    private BitmapBean left;
    private BitmapBean right;
    private BitmapBean box;
    /**
     * getOnlineBitmapSize counts this map's keys, not its frames.
     */
    private Map<Integer, List<BitmapBean>> onlineBitmaps;
    
    public TwsCaltaVoBitmapBean() {
    }
    
    /**
     * One frame sequence with its playback settings; the setters store values without any checks.
     */
    public static class BitmapBean {
        /**
         * recycle frees these bitmaps in place but leaves them in the list.
         */
        private List<Bitmap> mBitmaps;
        private String      mName;
        private int         mState;
        private int         mCircleCount;
        private boolean     mNeedContinue;
        /**
         * 是持续动画
         */
        private boolean mIsLastAnim;
        private int     endIndex;
    
        public List<Bitmap> getBitmaps() {
            return mBitmaps;
        }
    
        public int getCircleCount() {
            return mCircleCount;
        }
    
        public int getEndIndex() {
            return endIndex;
        }
    
        public String getName() {
            return mName;
        }
    
        public int getState() {
            return mState;
        }
    
        public boolean isLastAnim() {
            return mIsLastAnim;
        }
    
        public boolean isNeedContinue() {
            return mNeedContinue;
        }
    
        public void recycle() {
            // Locks on this bean so that concurrent recycle calls on it run one at a time, and the
            // isRecycled check makes repeat calls harmless.
            synchronized (this) {
                if (mBitmaps != null && mBitmaps.size() > 0) {
                    for (int i = 0; i < mBitmaps.size(); i++) {
                        Bitmap bitmap = mBitmaps.get(i);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
        }
    
        public void setBitmaps(List<Bitmap> bitmaps) {
            mBitmaps = bitmaps;
        }
    
        public void setCircleCount(int circleCount) {
            mCircleCount = circleCount;
        }
    
        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }
    
        public void setLastAnim(boolean lastAnim) {
            mIsLastAnim = lastAnim;
        }
    
        public void setName(String name) {
            mName = name;
        }
    
        public void setNeedContinue(boolean needContinue) {
            mNeedContinue = needContinue;
        }
    
        public void setState(int state) {
            mState = state;
        }
    
        @Override
        public String toString() {
            // The output leaves out endIndex and mIsLastAnim; when frames are present, each bitmap
            // in the list is printed.
            return "BitmapBean{" +
                           "mName='" + mName + '\'' +
                           ", mState=" + mState + '\'' +
                           ", mCircleCount=" + mCircleCount + '\'' +
                           ", mNeedContinue=" + mNeedContinue + '\'' +
                           ", mBitmaps=" + (mBitmaps != null ? Arrays.toString(mBitmaps.toArray()) : null) +
                           '}';
        }
    }
    
    public BitmapBean getBox() {
        return box;
    }
    
    public BitmapBean getChange() {
        return change;
    }
    
    public BitmapBean getCircle() {
        return circle;
    }
    
    public BitmapBean getConnecting() {
        return connecting;
    }
    
    public BitmapBean getEnter() {
        return enter;
    }
    
    public BitmapBean getLeft() {
        return left;
    }
    
    /**
     * Counts map keys: {1:[a,b], 2:[c]} gives 2, and a null map gives 0.
     */
    public int getOnlineBitmapSize() {
        return onlineBitmaps == null ? 0 : onlineBitmaps.size();
    }
    
    public Map<Integer, List<BitmapBean>> getOnlineBitmaps() {
        return onlineBitmaps;
    }
    
    public BitmapBean getRight() {
        return right;
    }
    
    /**
     * Fixed slots are recycled first, then every bean in every online list.
     */
    public void recycle() {
        if (enter != null) {
            enter.recycle();
        }
        if (change != null) {
            change.recycle();
        }
        if (circle != null) {
            circle.recycle();
        }
        if (connecting != null) {
            connecting.recycle();
        }
        if (left != null) {
            left.recycle();
        }
        if (right != null) {
            right.recycle();
        }
        if (box != null) {
            box.recycle();
        }

        // With no map, only the fixed slots can hold frames.
        if (onlineBitmaps == null) {
            return;
        }

        Set<Map.Entry<Integer, List<BitmapBean>>> set = onlineBitmaps.entrySet();
        for (Map.Entry<Integer, List<BitmapBean>> entry : set) {
            // Null entries and null beans are skipped.
            if (entry == null) {
                continue;
            }
            List<BitmapBean> bitmapBeans = entry.getValue();
            for (BitmapBean bitmapBean : bitmapBeans) {
                if (bitmapBean != null) {
                    bitmapBean.recycle();
                }
            }

        }
    }
    
    public void setBox(BitmapBean box) {
        this.box = box;
    }
    
    public void setChange(BitmapBean change) {
        this.change = change;
    }
    
    public void setCircle(BitmapBean circle) {
        this.circle = circle;
    }
    
    public void setConnecting(BitmapBean connecting) {
        this.connecting = connecting;
    }
    
    public void setEnter(BitmapBean enter) {
        this.enter = enter;
    }
    
    public void setLeft(BitmapBean left) {
        this.left = left;
    }
    
    /**
     * Stores the caller's map itself, so later changes to it are seen by recycle.
     */
    public void setOnlineBitmaps(Map<Integer, List<BitmapBean>> onlineBitmaps) {
        this.onlineBitmaps = onlineBitmaps;
    }
    
    public void setRight(BitmapBean right) {
        this.right = right;
    }
}
