/*
 * Watches notification URIs of one producer package through the content resolver and turns each
 * change into a message on a caller-supplied handler. observe builds one notify URI per module
 * path, records which path it came from, and registers this observer on it with descendants
 * included. unobserve unregisters and forgets the paths; dispose also drops the context, handler
 * and map, so later calls do nothing. onChange sends a live-data message when the URI carries a
 * live-data action. Otherwise it picks a message id from the trigger action and whether the last
 * segment is numeric, then attaches id, package, module path and database version.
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
import com.vivo.vipc.common.database.tables.NotificationTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationObserver extends ContentObserver {
    private Handler handler;
    private String packageName;
    private Context context;
    /**
     * Maps each registered notify URI to the module path it was built from; onChange uses this map
     * to recover the module path of a changed URI.
     */
    private Map<Uri, String> observedModulePaths;
    /**
     * Counts live-data notifications only, and the count is used just for logging.
     */
    private AtomicInteger notifyCount = new AtomicInteger();


    private NotificationObserver(Context context, Handler handler, String pkgName) {
        // With a null handler, the framework calls onChange directly on its binder thread; the
        // work is then handed to the handler field.
        super(null);
        this.context = context;
        this.packageName = pkgName;
        this.handler = handler;
        observedModulePaths = new HashMap<>();
    }

    public static NotificationObserver create(Context context, Handler handler, String pkgName) {
        return new NotificationObserver(context, handler, pkgName);
    }

    /**
     * For example, ".../42" gives 42, while ".../module" or a URI with no path gives -1. onChange
     * uses -1 to choose between the paired message ids.
     */
    private static long getUriId(Uri uri) {
        try {
            return Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * Any parse failure, including a missing parameter passed as null, yields the default.
     */
    private int parseIntOr(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * True when scheme and authority match and the matcher's segments are a prefix of the changed
     * URI's segments. For example, a/b matches a/b/7 but not a/c/7; query parameters are ignored.
     */
    private boolean uriMatches(Uri matcherUri, Uri matchedUri) {
        if (!Objects.equals(matchedUri.getScheme(), matcherUri.getScheme())) {
            return false;
        }

        if (!Objects.equals(matchedUri.getAuthority(), matcherUri.getAuthority())) {
            return false;
        }

        List<String> paths = matchedUri.getPathSegments();
        List<String> matcherPaths = matcherUri.getPathSegments();
        int N = matcherPaths.size();
        if (paths.size() < N) {
            return false;
        }

        for (int i = 0; i < N; i++) {
            if (!Objects.equals(paths.get(i), matcherPaths.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Unregisters first, while context is still set, because unobserve needs it. After this,
     * observe and unobserve return early and onChange drops changes.
     */
    public void dispose() {
        VipcLog.logDebug("NotificationObserver","dispose");
        unobserve();
        if (context != null) {
            context = null;
        }
        if (handler != null) {
            handler = null;
        }

        if (observedModulePaths != null) {
            observedModulePaths = null;
        }
    }

    public void observe(String... modulePaths) {
        VipcLog.logDebug("NotificationObserver","observe");
        if (context == null) {
            VipcLog.logDebug("NotificationObserver","observe context is null");
            return;
        }
        // If the producer package is not found, nothing is registered and no changes are
        // delivered.
        if (!VipcDbConstants.checkProducerExist(context, packageName)) {
            VipcLog.logDebug("NotificationObserver","observe invalid producer");
            return;
        }
        final ContentResolver contentResolver = context.getContentResolver();
        for (String modulePath : modulePaths) {
            VipcLog.logDebug("NotificationObserver","observe: modulePath=" + modulePath);
            Uri uri = NotificationTable.buildNotifyUriWithModulePathSegments(packageName, modulePath).build();
            VipcLog.logDebug("NotificationObserver","observe: uri=" + uri);
            // Observing the same module path again overwrites the entry for the same URI key.
            if (observedModulePaths != null) {
                observedModulePaths.put(uri, modulePath);
            }
            // notifyForDescendants is true, so changes to any URI below this one, such as an
            // id-suffixed URI, reach onChange.
            contentResolver.registerContentObserver(uri, true, this);
        }
    }

    public void unobserve() {
        VipcLog.logDebug("NotificationObserver","unobserve");
        if (context == null) {
            VipcLog.logDebug("NotificationObserver","unobserve context is null");
            return;
        }
        // Removes every registration of this observer at once, covering all module paths.
        context.getContentResolver().unregisterContentObserver(this);
        if (observedModulePaths != null) {
            observedModulePaths.clear();
        }
    }


    @Override
    public void onChange(boolean selfChange) {
        // The two-argument overload is overridden without delegating here, so dispatch goes there
        // instead.
        VipcLog.logError("NotificationObserver","Should never be reached.");
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        VipcLog.logDebug("NotificationObserver","onChange: selfChange=" + selfChange + ", uri=" + uri);
        // Copied to a local so a concurrent dispose cannot null the handler between the check and
        // its use.
        final Handler target = handler;
        if (target == null) {
            VipcLog.logDebug("NotificationObserver","onChange: handler is null");
            return;
        }
        Message message;
        // Live-data changes take precedence: any non-empty live-data action sends 8103 with the
        // whole URI and package, skipping the id and module-path lookup.
        if (!TextUtils.isEmpty(uri.getQueryParameter("arg_livedata_action"))) {
            VipcLog.logWarning("NotificationObserver","onChange: selfChange=" + selfChange + ", uri=" + uri  + " , notifyCount=" +
                notifyCount.incrementAndGet());

            SomeArgs args = SomeArgs.obtain();
            args.arg1 = uri;
            args.arg2 = packageName;

            message = target.obtainMessage(8103, args);
        } else {
            // Kept when the trigger action is absent or is not one of the three handled below.
            int msgId = 6110;
            long uriId = getUriId(uri);

            String triggerAction = uri.getQueryParameter("arg_trigger_action");
            if (!TextUtils.isEmpty(triggerAction)) {
                switch (triggerAction) {
                    case "insert":
                        // Each action maps to a pair of ids: the first when the URI ends in a
                        // numeric id, the second otherwise. For example, insert on .../42 gives
                        // 6105, and insert on .../module gives 6104.
                        msgId = uriId != -1L ? 6105 : 6104;
                        break;
                    case "update":
                        msgId =  uriId != -1L ? 6107 : 6106;
                        break;
                    case "delete":
                        msgId =  uriId != -1L ? 6109 : 6108;
                        break;
                }
            }
            String modulePath = null;
            if (observedModulePaths != null) {
                // Takes the first registered URI that prefixes the changed one; modulePath stays
                // null if none match or after dispose.
                for (Map.Entry<Uri, String> entry : observedModulePaths.entrySet()) {
                    VipcLog.logDebug("NotificationObserver","onChange: key=" + entry.getKey() + ", value=" + entry.getValue());
                    if (uriMatches(entry.getKey(), uri)) {
                        modulePath = entry.getValue();
                        break;
                    }
                }
            }

            // A missing or non-numeric dbver parameter becomes 0.
            int dbVer = parseIntOr(uri.getQueryParameter("dbver"), 0);

            VipcLog.logDebug("NotificationObserver","onChange: msgId=" + msgId + ",mPkgName=" + packageName + ",dbVer =" + dbVer + ", id=" + uriId + ", modulePath=" + modulePath);

            SomeArgs args = SomeArgs.obtain();
            // arg1 is a boxed Long here but a Uri in the live-data branch, so the handler must
            // tell them apart by message id.
            args.arg1 = uriId;
            args.arg2 = packageName;
            args.arg3 = modulePath;
            args.arg4 = dbVer;

            message = target.obtainMessage(msgId, args);
        }
        // Delivered on the handler's thread, which receives the args as the message object.
        message.sendToTarget();
    }
}
