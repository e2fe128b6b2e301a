/*
 * Forwards cancel to the wrapped system handler and does nothing when that handler is null. cancel
 * is the only method overridden here.
 */
package app.webview;

import android.webkit.HttpAuthHandler;

/**
 * The system web view's answer to an HTTP authentication challenge, as the V5 HttpAuthHandler.
 */
final class AuthHandlerAdapter extends com.vivo.v5.webkit.HttpAuthHandler {
    private final HttpAuthHandler handler;

    AuthHandlerAdapter(HttpAuthHandler handler) {
        this.handler = handler;
    }

    @Override
    public void cancel() {
        if (handler != null) {
            handler.cancel();
        }
    }
}
