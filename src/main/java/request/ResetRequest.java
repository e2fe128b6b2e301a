/*
 * Hands itself to UpgradeSession.abort, which ends it with complete or error before start returns.
 * finish has nothing to release.
 */
package request;

import android.content.Context;

/**
 * Aborts the earbud's running upgrade and completes; with none running it ends with an error.
 */
public class ResetRequest extends BaseRequest<Void, Void, Void> {

    public ResetRequest(RequestCallback<Void, Void, Void> callback) {
        super(callback);
    }

    @Override
    public void start(Context context) {
        UpgradeSession.getInstance().abort(this);
    }

    @Override
    protected void finish() {
    }
}
