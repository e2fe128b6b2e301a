/*
 * Adds confirmation with a value to JsResultAdapter. cancel and plain confirm come from the
 * parent, which wraps the same system result.
 */
package app.webview;

import android.webkit.JsPromptResult;

import com.vivo.v5.interfaces.IJsPromptResult;

/**
 * The system web view's JavaScript prompt result, as the core's IJsPromptResult.
 */
final class JsPromptResultAdapter extends JsResultAdapter implements IJsPromptResult {
    private final JsPromptResult result;

    JsPromptResultAdapter(JsPromptResult result) {
        super(result);
        // Stored here again as a JsPromptResult, because the parent's field is private and typed
        // only as JsResult.
        this.result = result;
    }

    @Override
    public void confirm(String value) {
        if (result != null) {
            result.confirm(value);
        }
    }
}
