/*
 * Stand-in for the download-manager SDK (com.vivo.ic.dm), which is not served anywhere. It really
 * downloads, through okhttp, on one worker thread: a task is a ContentValues row (uri, title,
 * hint = target path, allowed_network_types 0 any / 2 Wi-Fi only, extra_one, extra_two, extras).
 * A partial file (target + ".part") left by an earlier try is resumed with an HTTP Range request.
 * Listeners hear onTaskStarted, onTaskProgress, onTaskCompleted (status 200), onTaskFailed (with
 * the number of tries made) and onIdsRemoved (task held back because the network is not allowed).
 * The shrunk name c_2.g().i(values) of the SDK is getInstance().start(values).
 */
package com.vivo.ic.dm;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import download.listener.DownloadTask;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    public static final int STATUS_SUCCESS = 200;
    private static final int MAX_TRIES = 3;
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final List<DownloadTask> listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private final OkHttpClient client = new OkHttpClient();
    private volatile DownloadConfig config;
    private volatile Context context;
    private volatile ExecutorService executor;
    private volatile String threadPrefix = "";

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Gives the manager the context it checks the network with, and its thread name prefix. */
    public void setup(Context context, String threadPrefix) {
        this.context = context.getApplicationContext();
        this.threadPrefix = threadPrefix == null ? "" : threadPrefix;
    }

    public void init(DownloadConfig config) {
        this.config = config;
    }

    public void addDownloadListener(DownloadTask listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Queues one download; returns its id. */
    public long start(ContentValues values) {
        DownloadInfo info = new DownloadInfo(nextId.getAndIncrement(), values, targetPath(values));
        submit(info);
        return info.getId();
    }

    private Future<?> submit(DownloadInfo info) {
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor(r -> new Thread(r, threadPrefix + "DownloadManager"));
                }
            }
        }
        return executor.submit(() -> run(info));
    }

    private String targetPath(ContentValues values) {
        String hint = values.getAsString("hint");
        if (hint != null && !hint.isEmpty()) {
            return hint;
        }
        String uri = values.getAsString("uri");
        String name = uri == null ? "download" : uri.substring(uri.lastIndexOf('/') + 1);
        String dir = config != null ? config.getSavePath() : (context != null ? context.getCacheDir().getPath() : ".");
        return dir + File.separator + name;
    }

    private void run(DownloadInfo info) {
        if (info.getAllowedNetworkTypes() == 2 && !isOnWifi()) {
            for (DownloadTask l : listeners) {
                l.onIdsRemoved(new long[]{info.getId()});
            }
            return;
        }
        for (DownloadTask l : listeners) {
            try {
                l.onTaskStarted(info);
            } catch (DownloadException e) {
                return;
            }
        }
        int tries = 0;
        while (tries < MAX_TRIES) {
            tries++;
            try {
                fetch(info);
                for (DownloadTask l : listeners) {
                    l.onTaskCompleted(info, STATUS_SUCCESS);
                }
                return;
            } catch (IOException e) {
                // tried again, resuming from what the partial file holds
            }
        }
        for (DownloadTask l : listeners) {
            l.onTaskFailed(info, tries);
        }
    }

    private void fetch(DownloadInfo info) throws IOException {
        File target = new File(info.getFileName());
        File part = new File(target.getPath() + ".part");
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        long have = part.exists() ? part.length() : 0;
        Request.Builder builder = new Request.Builder().url(info.getUri());
        if (have > 0) {
            builder.header("Range", "bytes=" + have + "-");
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            boolean append = have > 0 && response.code() == 206;
            if (!append) {
                have = 0;
            }
            ResponseBody body = response.body();
            long total = body.contentLength() < 0 ? -1 : have + body.contentLength();
            try (InputStream in = body.byteStream();
                 OutputStream out = new FileOutputStream(part, append)) {
                byte[] buffer = new byte[8192];
                int n;
                int lastPercent = -1;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    have += n;
                    if (total > 0) {
                        int percent = (int) (have * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            for (DownloadTask l : listeners) {
                                l.onTaskProgress(info, percent);
                                l.onBytesUpdated(info, have, total, total - have);
                            }
                        }
                    }
                }
            }
        }
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!part.renameTo(target)) {
            throw new IOException("cannot move " + part + " to " + target);
        }
    }

    private boolean isOnWifi() {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
