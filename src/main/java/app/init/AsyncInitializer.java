/*
 * Runs a request's start on the shared GaiaContext executor, so the calling thread doesn't wait
 * for initialization.
 */
package app.init;

import android.content.Context;

import gaia.GaiaContext;
import request.BaseRequest;

final class AsyncInitializer {

    private static void initialize(BaseRequest request, Context context) {
        request.start(context);
    }

    void scheduleInit(final Context context, final BaseRequest request) {
        GaiaContext.getInstance().execute(() -> initialize(request, context));
    }
}
