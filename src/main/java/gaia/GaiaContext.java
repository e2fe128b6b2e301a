package gaia;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The process-wide context of the GAIA client: it runs tasks in the background, on the UI thread
 * or after a delay, and hands out the managers of the protocol layer.
 */
public final class GaiaContext {
    private static final GaiaContext INSTANCE = new GaiaContext();

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ScheduledThreadPoolExecutor background = new ScheduledThreadPoolExecutor(2, runnable -> {
        Thread thread = new Thread(runnable, "gaia-task");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Delayed tasks by runnable, so that cancel can find them; a task leaves the map when it runs.
     */
    private final Map<Runnable, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

    private GaiaContext() {
    }

    public static GaiaContext getInstance() {
        return INSTANCE;
    }

    public static Executor getExecutor() {
        return INSTANCE::execute;
    }

    public static GaiaContext getTaskExecutor() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        background.execute(runnable);
    }

    public void run(Runnable runnable) {
        background.execute(runnable);
    }

    public void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /**
     * Runs the task once after delayMs in the background. Scheduling a task again replaces the
     * pending run of the same runnable.
     */
    public void schedule(Runnable runnable, long delayMs) {
        cancel(runnable);
        scheduled.put(runnable, background.schedule(() -> {
            scheduled.remove(runnable);
            runnable.run();
        }, delayMs, TimeUnit.MILLISECONDS));
    }

    /**
     * Cancels a pending delayed run of the runnable; a run already started is not interrupted.
     */
    public void cancel(Runnable runnable) {
        ScheduledFuture<?> future = scheduled.remove(runnable);
        if (future != null) {
            future.cancel(false);
        }
    }
}
