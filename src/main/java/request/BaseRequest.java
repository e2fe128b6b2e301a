/*
 * Base for requests that report a result, progress or error to a RequestCallback. Subclasses
 * implement start and finish, and call complete, error or progress as work goes on. Each report is
 * logged first, then delivered by posting the callback call to the GaiaContext executor. The
 * callback therefore runs wherever that executor runs it, not on the reporting thread. complete
 * and error call finish right after posting, so finish may run before the callback does; progress
 * does not call finish.
 */
package request;

import android.content.Context;

import androidx.core.util.Pair;
import gaia.GaiaContext;
import earphone.Logger;

public abstract class BaseRequest<Result, Progress, Error> {

    /**
     * May be null; then reports are only logged, and complete and error still call finish.
     */
    private final RequestCallback<Result, Progress, Error> callback;

    protected BaseRequest(RequestCallback<Result, Progress, Error> callback) {
        this.callback = callback;
    }

    private void dispatchComplete(Result result) {
        this.callback.onComplete(result);
    }

    private void dispatchError(Error error) {
        this.callback.onError(error);
    }

    private void dispatchProgress(Progress progress) {
        this.callback.onProgress(progress);
    }

    protected void complete(final Result result) {
        Logger.log(true, "Request", "onComplete", new Pair<>("result", result));
        if (this.callback != null) {
            GaiaContext.getExecutor().execute(() -> dispatchComplete(result));
        }
        finish();
    }

    protected void error(final Error reason) {
        Logger.log(true, "Request", "onPacketError", new Pair<>("reason", reason));
        if (this.callback != null) {
            GaiaContext.getExecutor().execute(() -> dispatchError(reason));
        }
        finish();
    }

    protected void progress(final Progress progress) {
        Logger.log(true, "Request", "onProgress", new Pair<>("progress", progress));
        if (this.callback != null) {
            GaiaContext.getExecutor().execute(() -> dispatchProgress(progress));
        }
    }

    public abstract void start(Context context);

    protected abstract void finish();

}
