/*
 * Performs one key update as a Callable. It joins the server url and request into a GET url and
 * answers from a static cache when that is allowed and fresh. Otherwise it downloads the body,
 * stores it with a timestamp and returns it. Failures come back as a result holding a
 * SecurityKeyException and are never thrown.
 */
package keystore;

import android.content.Context;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import app.util2.TwsLog;

/**
 * Fetches new key data for the platform key store: a GET of the key server's url with the update
 * request as its query; the answer's body is the key data. Answers may be kept for a while, one
 * per request.
 */
public class KeyUpdateTask implements Callable<KeyUpdateResult> {
    /**
     * Shared by every task in the process and keyed by the full request url. Both maps are guarded
     * by locking on cached, and each timestamp sits in a one-element array.
     */
    private static final Map<String, long[]> cachedAt = new HashMap<>();
    private static final Map<String, byte[]> cached = new HashMap<>();

    private final LogConfig config;
    private final String request;
    private final String url;
    /**
     * Controls only reading: every successful download is stored whatever this flag says.
     */
    private final boolean useCache;
    private final long cacheMaxTime;

    public KeyUpdateTask(LogConfig config, String request, String url, boolean isKeyFFlag, boolean useCache, long cacheMaxTime) {
        this.config = config;
        this.request = request;
        this.url = url;
        this.useCache = useCache;
        this.cacheMaxTime = cacheMaxTime;
    }

    /** No factory-mode flag exists off the maker's phones, so updates are always allowed. */
    public static boolean isUpdateAllowed(Context context) {
        return true;
    }

    public static String getCountryCode(Context context) {
        // With no context the default locale is used; otherwise the first locale of the app's
        // configuration.
        Locale locale = context == null ? Locale.getDefault() : context.getResources().getConfiguration().getLocales().get(0);
        return locale.getCountry();
    }

    @Override
    public KeyUpdateResult call() {
        // A missing url or request is refused before any network use, but an empty request string
        // passes.
        if (url == null || url.isEmpty() || request == null) {
            return new KeyUpdateResult(new SecurityKeyException("Invalied url", 602));
        }
        String target = url + (url.contains("?") ? "&" : "?") + request;
        synchronized (cached) {
            long[] at = cachedAt.get(target);
            // Fresh means younger than cacheMaxTime milliseconds: with 60000, an answer stored 30
            // s ago is reused and one stored 60 s ago is fetched again.
            if (useCache && at != null && System.currentTimeMillis() - at[0] < cacheMaxTime) {
                return new KeyUpdateResult(cached.get(target));
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            // With both timeouts at 3 s, a stalled server raises a SocketTimeoutException, which
            // the IOException catch turns into a failure result.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new KeyUpdateResult(new SecurityKeyException("update key fail, http " + connection.getResponseCode(), 163));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            byte[] keys = out.toByteArray();
            synchronized (cached) {
                cached.put(target, keys);
                cachedAt.put(target, new long[]{System.currentTimeMillis()});
            }
            return new KeyUpdateResult(keys);
        } catch (IOException e) {
            TwsLog.error("SecurityKey", config, "update key request failed: " + e.getMessage());
            return new KeyUpdateResult(new SecurityKeyException("update key fail", 161));
        } finally {
            // Runs on every path once the connection is open, including the non-OK return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
