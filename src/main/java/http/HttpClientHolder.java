/*
 * Lets OkHttp calls be blocked once mobile data usage is exceeded. execute and enqueue first run
 * checkAllowed, then keep the call in the shared running set until it finishes.
 * onDataUsageExceeded sets the block flag and, when off Wi-Fi, cancels everything in that set. The
 * flag is never cleared here, so after the first report every new call made off Wi-Fi is refused.
 */
package http;

import android.content.Context;

import app.util3.NetworkUtils2;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Runs the app's HTTP calls, so that the data-usage guard can stop them: once the system reports
 * that mobile data usage is exceeded, calls in flight on mobile data are cancelled and new ones
 * fail with an IOException unless the phone is on Wi-Fi.
 */
public class HttpClientHolder {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built holder to other
     * threads.
     */
    private static volatile HttpClientHolder instance;

    private final Context context;
    /**
     * A concurrent set because calls are added and removed on caller and OkHttp threads while
     * onDataUsageExceeded iterates it.
     */
    private final Set<Call> running = ConcurrentHashMap.newKeySet();
    private volatile boolean mobileDataBlocked = false;

    private HttpClientHolder(Context context) {
        this.context = context;
    }

    public static HttpClientHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    // Keeps the application context, so an activity passed in is not held for the
                    // process's life.
                    instance = new HttpClientHolder(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Response execute(Call call) throws IOException {
        checkAllowed(call);
        running.add(call);
        try {
            return call.execute();
        } finally {
            // Removed in finally, so a failed or cancelled call does not stay in the set.
            running.remove(call);
        }
    }

    public void enqueue(Call call, Callback callback) {
        try {
            checkAllowed(call);
        } catch (IOException e) {
            // A refused call is reported through the caller's own onFailure, synchronously, and
            // nothing is enqueued.
            callback.onFailure(call, e);
            return;
        }
        running.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                running.remove(call);
                callback.onFailure(c, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try {
                    callback.onResponse(c, response);
                } finally {
                    // Removes the original call even when the caller's onResponse throws.
                    running.remove(call);
                }
            }
        });
    }

    public void onDataUsageExceeded() {
        mobileDataBlocked = true;
        if (!NetworkUtils2.isWifi(context)) {
            for (Call call : running) {
                // OkHttp then makes a blocking execute throw and ends an enqueued call in
                // onFailure.
                call.cancel();
            }
        }
    }

    private void checkAllowed(Call call) throws IOException {
        if (mobileDataBlocked && !NetworkUtils2.isWifi(context)) {
            throw new IOException("mobile data usage exceeded: " + call.request().url());
        }
    }
}
