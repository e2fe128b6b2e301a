/*
 * Single-method contract for launching a request against an Android Context.
 */
package app.init;

import android.content.Context;

import request.BaseRequest;

public interface Starter {
    void start(Context context, BaseRequest request);
}
