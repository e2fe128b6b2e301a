/*
 * Watches the register table URI of one producer package. When a change carries source type 0 and
 * the same producer package, it posts message 5103 with the package name to a caller-supplied
 * handler; all other changes are logged and ignored. The URI is built once in the constructor.
 * observe checks the context, the URI and that the producer exists before registering with
 * descendants included. unobserve unregisters, and dispose unregisters then drops the context,
 * handler and URI, so later calls do nothing.
 */
package vipc.consumer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.pririrex.sdk.SomeArgs;
import app.pririrex.sdk.VipcLog;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.tables.RegisterTable;

public final class RegisterObserver extends ContentObserver {


    private Handler handler;
    private String packageName;
    private Context context;
    private Uri registerUri;

    private RegisterObserver(Context context, Handler handler, String pkgName) {
        // With a null handler, the framework calls onChange directly on its binder thread; the
        // work is then posted to the handler field.
        super(null);
        this.context = context;
        this.packageName = pkgName;
        this.handler = handler;
        // Built once here; after dispose nulls it, observe refuses to register.
        this.registerUri = RegisterTable.buildTabUri(this.packageName);
    }

    public static RegisterObserver create(Context context, Handler handler, String pkgName) {
        return new RegisterObserver(context, handler, pkgName);
    }

    public void dispose() {
        VipcLog.logDebug("RegisterObserver","dispose");
        // Must run before context is cleared, since unobserve needs it to reach the content
        // resolver.
        unobserve();
        if (context != null) {
            context = null;
        }
        if (handler != null) {
            handler = null;
        }
        if (registerUri != null) {
            registerUri = null;
        }
    }

    public void observe() {

        VipcLog.logDebug("RegisterObserver","observe");
        if (context == null) {
            VipcLog.logDebug("RegisterObserver","observe context is null");
            return;
        }
        if (registerUri == null) {
            VipcLog.logDebug("RegisterObserver","observe uri is null");
            return;
        }
        // If the producer is not found, nothing is registered and no changes are delivered.
        if (!VipcDbConstants.checkProducerExist(context, registerUri)) {
            VipcLog.logDebug("RegisterObserver","observe invalid producer");
            return;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        // notifyForDescendants is true, so changes to URIs below the register table URI also reach
        // onChange.
        contentResolver.registerContentObserver(registerUri, true, this);
    }

    public void unobserve() {
        VipcLog.logDebug("RegisterObserver","unobserve");
        if (context == null) {
            VipcLog.logDebug("RegisterObserver","unobserve context is null");
            return;
        }
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        VipcLog.logError("RegisterObserver","Should never be reached.");
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        VipcLog.logDebug("RegisterObserver","onChange: selfChange=" + selfChange + ", uri=" +
                uri + ", mProducerPkgName=" + packageName);
        String sourceType = uri.getQueryParameter("arg_source_type");
        String producerPkgName = uri.getQueryParameter("arg_pkg_name");
        // Both query parameters must match. For example, arg_source_type=0 with this observer's
        // package posts the message, while source type 1 or another package is ignored. A missing
        // source type is null and never equals "0".
        if (TextUtils.equals(sourceType, String.valueOf(0))
                && TextUtils.equals(producerPkgName, packageName)) {
            VipcLog.logDebug("RegisterObserver","onChange: need poll producer info");

            // Copied to a local so a concurrent dispose cannot null the handler between the check
            // and its use.
            final Handler target = handler;
            if (target == null) {
                VipcLog.logDebug("RegisterObserver","onChange: handler is null");
                return;
            }
            SomeArgs args = SomeArgs.obtain();
            args.arg1 = packageName;

            Message message = target.obtainMessage(5103, args);
            message.sendToTarget();
        } else {
            VipcLog.logDebug("RegisterObserver","onChange: ignore");
        }
    }
}
