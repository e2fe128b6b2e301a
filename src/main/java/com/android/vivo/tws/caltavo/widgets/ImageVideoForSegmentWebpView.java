/*
 * Frame player built on ImageVideoView whose start, state and end events go through a
 * CaltaVoAnimationLoader. setOnlineOptionUtils stores the loader and also registers it as the
 * start/end listener. startAnimation posts the start callback to mHandler and then starts the
 * parent. run draws the bitmap list once at about 40 ms per frame, stops, and reports the end only
 * if surfaceReady is still true. When the surface is created, the loader may hand this view a new
 * bitmap list, keyed by the view's hashCode.
 */
package com.android.vivo.tws.caltavo.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import caltavo.animation.CaltaVoAnimationLoader;

import java.util.List;

import widget.video.ImageVideoView;

import app.util2.TwsLog;

/**
 * Plays a bitmap list once and reports start and end to a listener, normally the
 * CaltaVoAnimationLoader.
 */
public class ImageVideoForSegmentWebpView extends ImageVideoView {

    private static final String TAG = "ImageVideoForSegmentWebpView";

    /**
     * Usually the same object as onlineOptionUtils, but setOnAnimationStartListener can replace it
     * on its own.
     */
    private OnAnimationStartListener mOnAnimationStartListener;

    public ImageVideoForSegmentWebpView(Context context) {
        super(context);
    }

    public ImageVideoForSegmentWebpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageVideoForSegmentWebpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageVideoForSegmentWebpView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void init() {
        super.init();


    }

    @Override
    public void startAnimation() {

        surfaceReady = true;
        mIsDrawing = true;

        // The start callback is posted rather than called directly, so it runs on a later turn of
        // mHandler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnAnimationStartListener != null) {
                    mOnAnimationStartListener.onAnimationStart(ImageVideoForSegmentWebpView.this);
                }
            }
        });
        super.startAnimation();
    }

    public boolean isDrawing() {
        return mIsDrawing;
    }


    /**
     * Delegates to the loader, or returns 0 when none is set.
     */
    public int getCurrentState() {
        if (onlineOptionUtils != null) {
            return onlineOptionUtils.getCurrentState();
        }
        return 0;
    }

    public CaltaVoAnimationLoader getOnlineOptionUtils() {
        return onlineOptionUtils;
    }

    public void notifyOnlineState(final int state) {
        // The loader is checked when the posted task runs, so a loader set after this call is
        // still used.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onlineOptionUtils != null) {
                    onlineOptionUtils.restartAnimationByClick(state, ImageVideoForSegmentWebpView.this);
                }
            }
        });
    }


    private List<Bitmap> bitmaps;
    private CaltaVoAnimationLoader onlineOptionUtils;


    /**
     * Keeps the caller's list itself. run may later clear it, which also empties the caller's
     * list.
     */
    public void setBitmaps(List<Bitmap> mBitmaps) {
        this.bitmaps = mBitmaps;
    }


    public void setOnAnimationStartListener(OnAnimationStartListener onAnimationStartListener) {
        mOnAnimationStartListener = onAnimationStartListener;
    }

    /**
     * Registers the loader as the listener too, replacing any earlier listener.
     */
    public void setOnlineOptionUtils(CaltaVoAnimationLoader onlineOptionUtils) {
        this.onlineOptionUtils = onlineOptionUtils;
        setOnAnimationStartListener(onlineOptionUtils);
    }

    @Override
    public void run() {

        if (bitmaps == null || bitmaps.size() == 0) {
            TwsLog.info(TAG, "run mBitmaps == null || mBitmaps.size() == 0");
        } else {
            for (int i = 0; i < bitmaps.size(); i++) {
                if (!mIsDrawing) {
                    break;
                }
                try {
                    long start = System.currentTimeMillis();
                    drawFrame(bitmaps.get(i));
                    TwsLog.info(TAG, "run mBitmaps " + i);
                    int duration = 40;
                    // Sleeps 40 ms minus the draw time, never less than zero, giving about 25
                    // frames per second.
                    Thread.sleep(Math.max(0, duration - (System.currentTimeMillis() - start)));
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(TAG, "run mBitmaps.get(" + i + ")", e);
                }

            }
        }

        mHandler.removeCallbacks(this);

        // Playback is stopped before choosing whether to report the end.
        stopAnimation();

        // If surfaceReady is false after the pass, the frames are discarded and onAnimationEnd is
        // not called.
        if (!surfaceReady) {
            TwsLog.debug(TAG, "SurfaceView is not created. Cannot use mOnAnimationStartListener.");

            if (bitmaps != null) {
                bitmaps.clear();
            }

            return;
        }


        if (mOnAnimationStartListener != null) {
            mOnAnimationStartListener.onAnimationEnd(ImageVideoForSegmentWebpView.this);
        }


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The loader decides, from this view's hashCode, whether to hand over its current bitmap
        // list. The list is replaced before the parent's surface handling runs.
        if (onlineOptionUtils != null && onlineOptionUtils.updateLastViewState(hashCode())) {
            List<Bitmap> mNotLoopBitmaps2 = onlineOptionUtils.getBitmaps();
            TwsLog.info(TAG, " surfaceCreated newView");
            setBitmaps(mNotLoopBitmaps2);
        }

        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    /**
     * onAnimationStart arrives through a post to mHandler; onAnimationEnd is called at the end of
     * run.
     */
    public interface OnAnimationStartListener {
        void onAnimationStart(ImageVideoForSegmentWebpView view);

        void onAnimationEnd(ImageVideoForSegmentWebpView view);
    }
}
