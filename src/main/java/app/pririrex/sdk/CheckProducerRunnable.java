/*
 * Polls for a content provider whose authority is the producer package plus ".vipc". Through an
 * ExponentialBackoff it reposts itself on the shared handler until it finds the provider or runs
 * out of retries. The outcome goes back to that same handler as message 10002 on success or 10001
 * on giving up, each carrying a SomeArgs. The expected order is create, then startCheck, then
 * stopCheck or recycle.
 */
package app.pririrex.sdk;

import android.content.Context;
import android.os.Handler;

import com.vivo.vipc.common.database.constants.VipcDbConstants;

public class CheckProducerRunnable implements Runnable {
    private static final String TAG = "CheckProducerRunnable";
    private Context context;
    private ExponentialBackoff backoff;
    private Handler handler;
    private String producerPackage;
    private String authority;

    private CheckProducerRunnable(Context context, String pkgName, Handler handler, long maxDelay, int maximumBackoffs) {
        this.context = context;
        this.producerPackage = pkgName;
        // For package "a.b" the authority checked is "a.b.vipc".
        this.authority = pkgName + ".vipc";
        this.handler = handler;
        this.backoff = ExponentialBackoff.create(handler, this, maxDelay, maximumBackoffs);
    }

    public static CheckProducerRunnable create(Context context, String pkgName, Handler handler, long maxDelay, int maximumBackoffs) {
        return new CheckProducerRunnable(context, pkgName, handler, maxDelay, maximumBackoffs);
    }

    /**
     * The backoff is stopped before it is recycled, because its recycle nulls the handler that
     * stop uses to remove pending posts. After this, startCheck and stopCheck do nothing, since
     * backoff is null.
     */
    public void recycle() {
        VipcLog.logDebug(TAG, "recycle");
        if (this.backoff != null) {
            this.backoff.stop();
            this.backoff.recycle();
            this.backoff = null;
        }
        if (this.context != null) {
            this.context = null;
        }
        if (this.producerPackage != null) {
            this.producerPackage = null;
        }
        if (this.authority != null) {
            this.authority = null;
        }
        if (this.handler != null) {
            this.handler = null;
        }
    }

    public void startCheck() {
        VipcLog.logDebug(TAG, "startCheck: for " + this.producerPackage);
        if (this.backoff != null) {
            this.backoff.start();
        }
    }

    public void stopCheck() {
        VipcLog.logDebug(TAG, "stopCheck: for " + this.producerPackage);
        if (this.backoff != null) {
            this.backoff.stop();
        }
    }

    @Override
    public void run() {
        if (VipcDbConstants.checkProviderExist(this.context, this.authority)) {
            VipcLog.logDebug(TAG, "run: producer exist for " + this.producerPackage);
            SomeArgs args = SomeArgs.obtain();
            args.argi1 = 1002;
            args.arg1 = this.producerPackage;
            this.handler.obtainMessage(10002, args).sendToTarget();
        } else if (this.backoff == null || !this.backoff.hasRetriesLeft()) {
            if (this.handler == null) {
                VipcLog.logError(TAG, "unexpected state, maybe we're already recycled");
                return;
            }
            VipcLog.logDebug(TAG, "run: producer not exist and retry max failed " + this.producerPackage);
            SomeArgs args = SomeArgs.obtain();
            args.argi1 = 1002;
            // Only the give-up message sets argi2 and argi3. The success message leaves them at 0,
            // as a fresh or recycled SomeArgs holds them.
            args.argi2 = -2;
            args.argi3 = -1;
            args.arg1 = this.producerPackage;
            this.handler.obtainMessage(10001, args).sendToTarget();
        } else {
            VipcLog.logDebug(TAG, "run: producer not exist and retry for " + this.producerPackage);
            this.backoff.scheduleRetry();
        }
    }

    @Override
    public String toString() {
        return "CheckProducerRunnable{mContext=" + this.context + ", mProducerPkgName='" + this.producerPackage + '\'' + ", mAuthority='" + this.authority + '\'' + '}';
    }
}
