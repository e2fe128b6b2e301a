/*
 * create builds the observer and registers it for the producer's notification-table URI and every
 * URI below it, which is why the constructor is private; release unregisters it. Changes arrive on
 * the thread of the handler given to create. onChange forwards only URIs whose path starts with
 * the table name followed by the prefix.
 */
package channel;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.internal.livedata.LiveDataManager;

/**
 * Watches one producer package's notification table and hands each change to LiveDataManager.
 */
public final class ConsumerChannel extends ContentObserver {
    private final Context mContext;
    private final String mPackageName;
    private String mPrefix = "";

    private ConsumerChannel(Context context, Handler handler, String packageName) {
        super(handler);
        mContext = context;
        mPackageName = packageName;
    }

    public static ConsumerChannel create(Context context, Handler handler, String packageName) {
        ConsumerChannel channel = new ConsumerChannel(context, handler, packageName);
        context.getContentResolver().registerContentObserver(NotificationTable.buildTabUri(packageName), true, channel);
        return channel;
    }

    public void setPrefix(String prefix) {
        // Null is stored as empty, and then every path under the table passes the check.
        mPrefix = prefix != null ? prefix : "";
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri != null && uri.getPath() != null && uri.getPath().startsWith("/" + NotificationTable.TABLE_NAME + mPrefix)) {
            LiveDataManager.getInstance().handleUriNotify(mContext, uri, mPackageName);
        }
    }

    public void release() {
        mContext.getContentResolver().unregisterContentObserver(this);
    }
}
