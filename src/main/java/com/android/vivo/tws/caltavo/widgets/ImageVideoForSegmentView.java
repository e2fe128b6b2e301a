/*
 * Frame player built on ImageVideoView that plays an optional one-shot bitmap sequence and then
 * repeats a loop sequence. Callers set loopRes or notLoopRes and call restartAnimation, which
 * raises the surfaceReady and mIsDrawing flags and starts the parent animation. Each run pass
 * draws one sequence at about 40 ms per frame, then either reposts itself through mHandler or
 * stops. After a one-shot pass, mLoop becomes true only if a non-empty loop sequence exists. That
 * way the next pass repeats the loop, and playback ends when the loop is missing.
 */
package com.android.vivo.tws.caltavo.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.android.vivo.tws.caltavo.bean.TwsCaltaVoBitmapBean;

import widget.video.ImageVideoView;

import caltavo.animation.CaltaVoAnimationLoader;

import app.util2.TwsLog;

/**
 * @Package: com.android.vivo.tws.caltavo.widgets
 */
public class ImageVideoForSegmentView extends ImageVideoView {
    /**
     * Frames repeated on every pass while mLoop is true.
     */
    private TwsCaltaVoBitmapBean.BitmapBean loopRes;

    public TwsCaltaVoBitmapBean.BitmapBean getLoopRes() {
        return loopRes;
    }

    public TwsCaltaVoBitmapBean.BitmapBean getNotLoopRes() {
        return notLoopRes;
    }

    /**
     * Frames drawn once, in a pass where mLoop is false.
     */
    private TwsCaltaVoBitmapBean.BitmapBean notLoopRes;


    public ImageVideoForSegmentView(Context context) {
        super(context);
    }

    public ImageVideoForSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageVideoForSegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageVideoForSegmentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void init() {
        super.init();

        // Playback starts in one-shot mode, so the first pass draws notLoopRes.
        mLoop = false;

    }

    public void restartAnimation() {
        // Both flags are forced on before delegating, so the mIsDrawing checks in run let frames
        // draw.
        surfaceReady = true;
        mIsDrawing = true;
        TwsLog.info("ImageVideoForSegmentView", "restartAnimation mLoop == " + mLoop + " , mIsDrawing == " + mIsDrawing + " , " + Thread.currentThread().getName());
        super.startAnimation();
    }


    /**
     * Fixed at 0; this view keeps no loader state.
     */
    public int getCurrentState() {
        return 0;
    }

    /**
     * Always null, because setOnlineOptionUtils keeps nothing.
     */
    public CaltaVoAnimationLoader getOnlineOptionUtils() {
        return null;
    }

    @Override
    public void run() {

        if (mLoop) {
            // An empty or missing loop sequence clears mLoop, so this pass ends with
            // stopAnimation.
            if (loopRes == null || loopRes.getBitmaps() == null || loopRes.getBitmaps().size() == 0) {
                TwsLog.info("ImageVideoForSegmentView", "run mLoopRes == null || mLoopRes.getBitmaps() == null || mLoopRes.getBitmaps().size() == 0");
                mLoop = false;
            } else {
                for (int i = 0; i < loopRes.getBitmaps().size(); i++) {
                    // Clearing mIsDrawing elsewhere cuts the sequence short at the next frame.
                    if (!mIsDrawing) {
                        break;
                    }
                    try {
                        long start = System.currentTimeMillis();
                        drawFrame(loopRes.getBitmaps().get(i));
                        int duration = 40;
                        // Sleeps 40 ms minus the draw time, never less than zero. For example, a
                        // 15 ms draw sleeps 25 ms, while a 50 ms draw does not sleep. This gives
                        // roughly 25 frames per second.
                        Thread.sleep(Math.max(0, duration - (System.currentTimeMillis() - start)));
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable("ImageVideoForSegmentView", "run mLoopRes.getBitmaps()", e);
                    }
                }

            }
        } else {

            if (notLoopRes == null || notLoopRes.getBitmaps() == null || notLoopRes.getBitmaps().size() == 0) {
                TwsLog.info("ImageVideoForSegmentView", "run mNotLoopRes == null || mNotLoopRes.getBitmaps() == null || mNotLoopRes.getBitmaps().size() == 0");
            } else {
                for (int i = 0; i < notLoopRes.getBitmaps().size(); i++) {
                    if (!mIsDrawing) {
                        break;
                    }
                    try {
                        long start = System.currentTimeMillis();
                        drawFrame(notLoopRes.getBitmaps().get(i));
                        int duration = 40;
                        Thread.sleep(Math.max(0, duration - (System.currentTimeMillis() - start)));
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable("ImageVideoForSegmentView", "run mNotLoopRes.getBitmaps()", e);
                    }
                }

            }

            // After the one-shot pass, a usable loop sequence switches the next pass to looping.
            // Otherwise playback stops.
            if (loopRes == null || loopRes.getBitmaps() == null || loopRes.getBitmaps().size() == 0) {
                TwsLog.info("ImageVideoForSegmentView", "set mLoop = false because mLoopRes == null || mLoopRes.getBitmaps() == null || mLoopRes.getBitmaps().size() == 0");
                mLoop = false;
            } else {
                TwsLog.info("ImageVideoForSegmentView", "set mLoop = true");
                mLoop = true;
            }
        }

        // Drops any queued copy of this runnable, so at most one pass is pending.
        mHandler.removeCallbacks(this);

        // Queues another loop pass only while looping and still drawing. Otherwise the animation
        // stops.
        if (mLoop && mIsDrawing) {
            mHandler.post(this);
        } else {
            this.stopAnimation();
        }
    }


    public void setLoopRes(TwsCaltaVoBitmapBean.BitmapBean loopRes) {
        this.loopRes = loopRes;
    }

    public void setNotLoopRes(TwsCaltaVoBitmapBean.BitmapBean notLoopRes) {
        this.notLoopRes = notLoopRes;
    }

    /**
     * Accepts the loader but ignores it.
     */
    public void setOnlineOptionUtils(CaltaVoAnimationLoader onlineOptionUtils) {
    }
}
