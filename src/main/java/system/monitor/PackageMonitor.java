/*
 * Watches package add, remove and replace broadcasts and, when either of two fixed package names
 * is affected, notifies a listener after a debounce delay. The receiver runs on the background
 * handler's thread and posts a delayed message to a handler on that same looper, whose callback
 * invokes onPackageChanged. A burst of broadcasts collapses into one notification, because each
 * new broadcast cancels the pending message and restarts the delay. A second register call is
 * ignored.
 */
package system.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import worker.BackgroundHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import vivo.util.VLog;

public class PackageMonitor {

    /**
     * Set to true by the first register call so the receiver is never registered twice.
     */
    public AtomicBoolean registered = new AtomicBoolean(false);
    private static final String TAG = "PackageMonitor";
    private static final int TRIGGER_PACKAGE_CHANGE_MSG = 1;

    /**
     * Debounce delay in milliseconds, thirty seconds.
     */
    private static final int DEFAULT_DELAY_TIME = 30 * 1000;
    public Context context;

    public Handler handler;
    public PackageChangeListener listener;

    public BroadcastReceiver packageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && handler != null) {
                        Uri pkgUri = intent.getData();
                        if (pkgUri != null) {
                            // For package broadcasts the data URI has the form package:name, so
                            // the scheme-specific part is the package name.
                            String pkgName = pkgUri.getSchemeSpecificPart();
                            VLog.i(TAG, "pkg = " + pkgName + ", action = " + intent.getAction());
                            if (TextUtils.equals(pkgName, "com.vivo.aiengine")
                                    || TextUtils.equals(pkgName, "com.vivo.connbase")) {
                                postDelayedNotify();
                            }
                        }
                    } else {
                        VLog.i(TAG, "intent = " + intent + ", mHandler = " + handler);
                    }
                }
            };

    private void postDelayedNotify() {
        // Clearing any pending message before re-posting restarts the window: broadcasts at 0 s
        // and 10 s yield a single callback at 40 s.
        if (handler.hasMessages(TRIGGER_PACKAGE_CHANGE_MSG)) {
            handler.removeMessages(TRIGGER_PACKAGE_CHANGE_MSG);
        }
        handler.sendEmptyMessageDelayed(TRIGGER_PACKAGE_CHANGE_MSG, DEFAULT_DELAY_TIME);
        VLog.i(TAG, "send event " + TRIGGER_PACKAGE_CHANGE_MSG);
    }

    public Handler.Callback messageCallback =
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case TRIGGER_PACKAGE_CHANGE_MSG:
                            if (listener != null) {
                                listener.onPackageChanged();
                            } else {
                                VLog.w(TAG, "mINotify is null,error");
                            }
                            break;
                        default:
                            break;
                    }
                    // Returns true for every message, marking it handled even for unknown codes.
                    return true;
                }
            };

    public PackageMonitor(Context context, PackageMonitor.PackageChangeListener listener) {
        // The application context outlives any shorter-lived context that a caller might pass in.
        this.context = context.getApplicationContext();
        this.handler =
                new Handler(BackgroundHandler.get().getLooper(),
                        messageCallback);


        this.listener = listener;
    }

    public void register() {
        if (registered.getAndSet(true)) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        // Broadcasts are accepted only from senders holding the given permission, and onReceive
        // runs on the background handler rather than the main thread.
        context.registerReceiver(
                packageReceiver,
                filter,
                "android.permission.DELETE_PACKAGES",
                BackgroundHandler.get());
    }

    public interface PackageChangeListener {
        /** 包名变化 */
        void onPackageChanged();
    }
}
