/*
 * Forwards cancel and confirm to the wrapped system result and does nothing when it is null. The
 * class is not final, so JsPromptResultAdapter can extend it.
 */
package app.webview;

import android.webkit.JsResult;

import com.vivo.v5.interfaces.IJsResult;

/**
 * The system web view's JavaScript dialog result, as the core's IJsResult.
 */
class JsResultAdapter implements IJsResult {
    private final JsResult result;

    JsResultAdapter(JsResult result) {
        this.result = result;
    }

    @Override
    public void cancel() {
        if (result != null) {
            result.cancel();
        }
    }

    @Override
    public void confirm() {
        if (result != null) {
            result.confirm();
        }
    }
}
