/*
 * Draws bitmaps one at a time onto a transparent surface that sits above the window. All instances
 * share one static HandlerThread, and each view posts itself to that thread through its own
 * Handler. mIsDrawing records that playback was asked for, and surfaceReady records that the
 * surface exists. surfaceCreated restarts a playback that was requested before the surface
 * existed. surfaceDestroyed cancels the pending run but leaves mIsDrawing set, so playback resumes
 * when the surface comes back.
 */
package widget.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView that plays a sequence of bitmaps as frames. Subclasses decide the frames in run(),
 * which runs on a drawing thread (mHandler) and draws each frame with drawFrame; startAnimation
 * posts it, stopAnimation ends it. Frames are drawn only while the surface exists.
 */
public class ImageVideoView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * One thread is shared by every instance and is never quit, so frames from all views are drawn
     * one after another on it.
     */
    private static HandlerThread drawThread;

    /** Whether run() plays the looping segment. */
    protected volatile boolean mLoop;
    /** Cleared by stopAnimation; run() stops drawing frames when it is false. */
    protected volatile boolean mIsDrawing;
    /** Whether the surface exists, so frames can be drawn. */
    protected volatile boolean surfaceReady;
    /** The drawing thread's handler. */
    protected Handler mHandler;

    /**
     * Reused for every frame so that drawing allocates no new Rect.
     */
    private final Rect dst = new Rect();

    public ImageVideoView(Context context) {
        super(context);
        init();
    }

    public ImageVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ImageVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Synchronized so that two views created at the same moment cannot start two threads. Each
     * call still returns a new Handler on the shared looper.
     */
    private static synchronized Handler drawHandler() {
        if (drawThread == null) {
            drawThread = new HandlerThread("ImageVideoView");
            drawThread.start();
        }
        return new Handler(drawThread.getLooper());
    }

    /** Sets up the drawing thread and a transparent surface. */
    protected void init() {
        mHandler = drawHandler();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // TRANSLUCENT keeps the surface's alpha channel, and setZOrderOnTop puts the surface above
        // the window, so cleared pixels show what lies beneath.
        holder.setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
    }

    /** Starts playing: run() is posted to the drawing thread. */
    public void startAnimation() {
        mIsDrawing = true;
        // Removing a queued run first means that calling startAnimation twice leaves run() queued
        // only once.
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    /** Stops playing after the frame being drawn. */
    public void stopAnimation() {
        mIsDrawing = false;
        // This only cancels a run that has not started yet. A run already in progress stops only
        // when its own code sees mIsDrawing become false.
        mHandler.removeCallbacks(this);
    }

    /** Plays nothing here; subclasses draw their frames. */
    @Override
    public void run() {
    }

    /** Draws one frame scaled into the view, if the surface exists. */
    protected void drawFrame(Bitmap bitmap) {
        // Returns without drawing when the surface is gone, or when the bitmap is null or
        // recycled.
        if (!surfaceReady || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        SurfaceHolder holder = getHolder();
        // lockCanvas can return null while the surface is not usable; that frame is then skipped.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            // CLEAR wipes the previous frame to transparent, so transparent pixels in the new
            // bitmap do not show the old frame through them.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            dst.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // A null source rectangle takes the whole bitmap, and dst spans the whole canvas, so
            // every frame is stretched to the view's size regardless of its aspect ratio.
            canvas.drawBitmap(bitmap, null, dst, null);
        } finally {
            // The canvas is posted in finally, so an exception while drawing cannot leave the
            // surface locked.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // A startAnimation call made before the surface existed left mIsDrawing true; playback is
        // started again here.
        if (mIsDrawing) {
            startAnimation();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        mHandler.removeCallbacks(this);
    }
}
