/*
 * Starter that hands each request to AsyncInitializer, so start returns before the request itself
 * has started.
 */
package app.init;

import android.content.Context;

import request.BaseRequest;

public final class DefaultStarter implements Starter {
    private final AsyncInitializer worker = new AsyncInitializer();

    @Override
    public void start(Context context, BaseRequest request) {
        worker.scheduleInit(context, request);
    }
}
