/*
 * Fetches fonts through TwsCallback.fetchFonts, builds a Typeface from them, and caches successful
 * results under a key made of request id plus style. loadFont does the work on whatever thread
 * runs it: cache check, fetch, status mapping, then typeface build. getFontAsync coalesces
 * concurrent requests for the same key, so one fetch serves every waiting listener, with
 * pendingCallbacks guarded by pendingLock. getFontSync either runs loadFont inline or waits on
 * fetchExecutor up to a timeout. Success is code 0 with a typeface; failure is a non-zero code
 * with a null typeface.
 */
package app.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import callbacks.ResultListener;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import typefaces.TypefaceFactory;

class FontRequestWorker {

    /**
     * Outcome of one load: either a typeface with code 0, or a non-zero code with no typeface.
     */
    static final class FontResult {

        final Typeface typeface;

        final int resultCode;

        FontResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        @SuppressLint({"WrongConstant"})
        FontResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        @SuppressLint({"WrongConstant"})
        boolean isSuccess() {
            return this.resultCode == 0;
        }
    }

    static final util.FileUtils<String, Typeface> typefaceCache = new util.FileUtils<>(16);

    private static final ExecutorService fetchExecutor = FontTasks.createExecutor("fonts-androidx", 10, 10000);

    static final Object pendingLock = new Object();

    /**
     * Listeners waiting on an in-flight load, keyed by cache key; the presence of a key marks that
     * a load is already running. Touched only under pendingLock.
     */
    static final util.SimpleMap<String, ArrayList<ResultListener<FontResult>>> pendingCallbacks = new util.SimpleMap<>();

    /**
     * For example, id "abc" with style 1 gives "abc-1", so the same request in different styles is
     * cached and coalesced separately.
     */
    private static String createCacheKey(JsPromptResultAdapter jsPromptResultAdapter, int style) {
        return jsPromptResultAdapter.getId() + "-" + style;
    }

    /**
     * Collapses a fetch result into a single code. Status 0 with a null or empty font array gives
     * 1. With fonts, the first font with a non-zero code decides, and negative codes become -3, so
     * codes [0, 2] give 2 and [0, -5] give -3; all zeros give 0. Status 1 gives -2, and any other
     * status gives -3.
     */
    @SuppressLint({"WrongConstant"})
    private static int resultCodeFor(FontFetch.Result providerFetchResult) {
        int statusCode = providerFetchResult.getStatusCode();
        if (statusCode == 0) {
            FontFetch.FontInfo[] fonts = providerFetchResult.getFonts();
            if (fonts != null && fonts.length != 0) {
                for (FontFetch.FontInfo font : fonts) {
                    int fontResultCode = font.getResultCode();
                    if (fontResultCode != 0) {
                        return fontResultCode < 0 ? -3 : fontResultCode;
                    }
                }
                return 0;
            }
            return 1;
        }
        if (providerFetchResult.getStatusCode() != 1) {
            return -3;
        }
        return -2;
    }

    static FontResult loadFont(String cacheKey, Context context, JsPromptResultAdapter jsPromptResultAdapter, int style) {
        // The cache is checked again because callers test it only before scheduling this work, so
        // a load that finished in the meantime is reused.
        util.FileUtils<String, Typeface> fileUtils = typefaceCache;
        Typeface cached = fileUtils.get(cacheKey);
        if (cached != null) {
            return new FontResult(cached);
        }
        try {
            FontFetch.Result providerFetchResult = TwsCallback.fetchFonts(context, jsPromptResultAdapter, null);
            int resultCode = resultCodeFor(providerFetchResult);
            if (resultCode != 0) {
                return new FontResult(resultCode);
            }
            // Only a zero code reaches here, so the font array is non-empty.
            Typeface typeface = TypefaceFactory.createFromFonts(context, null, providerFetchResult.getFonts(), style);
            if (typeface != null) {
                fileUtils.put(cacheKey, typeface);
                return new FontResult(typeface);
            }
            // A null typeface from the factory is reported as -3 and is not cached, so the next
            // request fetches again.
            return new FontResult(-3);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontResult(-1);
        }
    }

    static Typeface getFontAsync(final Context context, final JsPromptResultAdapter jsPromptResultAdapter, final int style, Executor executor, final ConsoleMessageAdapter consoleMessageAdapter) {
        final String cacheKey = createCacheKey(jsPromptResultAdapter, style);
        // A hit is delivered to the callback on the calling thread and also returned. On every
        // other path the method returns null and the result arrives only through the callback.
        Typeface cached = typefaceCache.get(cacheKey);
        if (cached != null) {
            consoleMessageAdapter.onResult(new FontResult(cached));
            return cached;
        }
        ResultListener<FontResult> listener = new ResultListener<FontResult>() {
            @Override
            public void accept(FontResult result) {
                consoleMessageAdapter.onResult(result);
            }
        };
        synchronized (pendingLock) {
            util.SimpleMap<String, ArrayList<ResultListener<FontResult>>> pending = pendingCallbacks;
            ArrayList<ResultListener<FontResult>> arrayList = pending.get(cacheKey);
            // Another load for this key is already running, so the listener joins its list and no
            // second fetch starts.
            if (arrayList != null) {
                arrayList.add(listener);
                return null;
            }
            ArrayList<ResultListener<FontResult>> arrayList2 = new ArrayList<>();
            arrayList2.add(listener);
            pending.put(cacheKey, arrayList2);
        }
        Callable<FontResult> callable = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                return FontRequestWorker.loadFont(cacheKey, context, jsPromptResultAdapter, style);
            }
        };
        if (executor == null) {
            executor = fetchExecutor;
        }
        FontTasks.execute(executor, callable, new ResultListener<FontResult>() {
            @Override
            public void accept(FontResult fontResult) {
                ArrayList<ResultListener<FontResult>> arrayList3;
                // The list is detached under the lock, but its listeners run after the lock is
                // released, so callbacks never execute while pendingLock is held. A request that
                // arrives after the removal starts a fresh load.
                synchronized (FontRequestWorker.pendingLock) {
                    util.SimpleMap<String, ArrayList<ResultListener<FontResult>>> pendingMap = FontRequestWorker.pendingCallbacks;
                    arrayList3 = pendingMap.get(cacheKey);
                    if (arrayList3 == null) {
                        return;
                    }
                    pendingMap.remove(cacheKey);
                }
                for (int i = 0; i < arrayList3.size(); i++) {
                    arrayList3.get(i).accept(fontResult);
                }
            }
        });
        return null;
    }

    static Typeface getFontSync(final Context context, final JsPromptResultAdapter jsPromptResultAdapter, ConsoleMessageAdapter consoleMessageAdapter, final int style, int timeout) {
        final String cacheKey = createCacheKey(jsPromptResultAdapter, style);
        Typeface cached = typefaceCache.get(cacheKey);
        if (cached != null) {
            consoleMessageAdapter.onResult(new FontResult(cached));
            return cached;
        }
        // A timeout of -1 runs loadFont on the caller's thread with no limit; any other value
        // waits on fetchExecutor.
        if (timeout == -1) {
            FontResult loaded = loadFont(cacheKey, context, jsPromptResultAdapter, style);
            consoleMessageAdapter.onResult(loaded);
            return loaded.typeface;
        }
        Callable<FontResult> callable = new Callable<FontResult>() {
            @Override
            public FontResult call() {
                return FontRequestWorker.loadFont(cacheKey, context, jsPromptResultAdapter, style);
            }
        };
        try {
            FontResult result = FontTasks.submitAndWait(fetchExecutor, callable, timeout);
            consoleMessageAdapter.onResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            consoleMessageAdapter.onResult(new FontResult(-3));
            return null;
        }
    }
}
