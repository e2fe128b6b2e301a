/*
 * Holds byte arrays and Bundles under an authority-plus-key name, either in this process's memory
 * or in another process reached through a content provider. The public take, put, takeComplex and
 * putComplex methods ask isSelf whether the authority belongs to this package; if it does they use
 * the local caches directly, otherwise they send a request Bundle through
 * ContentProviderClient.call. The call method is the receiving side of that exchange: it unpacks
 * the same Bundle keys and serves the request from the local caches. Each cache is an LruCache
 * whose removed entries move into a static WeakHashMap, so reads try the LRU first and the weak
 * map second. A single lazily created instance holds the application context used for provider
 * lookups.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.text.TextUtils;
import android.util.LruCache;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.utils.BusUtil;

import java.util.WeakHashMap;

import app.pririrex.sdk.VipcLog;

public class MemoryStorage implements Storage {

    private final String TAG = "MemoryStorage";
    /**
     * These method names and Bundle keys form the protocol shared by the *ByProvider senders and
     * call(), so both ends must use the same strings.
     */
    private final String PUT = "put";
    private final String PUT_COMPLEX = "putComplex";
    private final String TAKE = "take";
    private final String TAKE_COMPLEX = "takeComplex";
    private final String _KEY = "key";
    private final String _SCHEMA = "schema";
    private final String _AUTHORITY = "authority";
    private final String _DATA = "data";
    private final String _EXTRA = "extra";
    private final String _RESULT = "result";

    /**
     * sizeOf is not overridden, so this limit counts entries rather than bytes: at most 1024
     * arrays of any length.
     */
    private final int CORE_CACHE_SIZE = 1024;
    // Entries evicted from the core cache fall back to a weakly referenced cache.
    private final LruCache<String, byte[]> coreCache = new LruCache<String, byte[]>(CORE_CACHE_SIZE) {
        @Override
        protected void entryRemoved(boolean evicted, String key, byte[] oldValue, byte[] newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            VipcLog.logDebug(TAG, "coreCache entryRemoved key=" + key);
            // WeakHashMap is not synchronized, and this callback can run on any thread that calls
            // put, so every access to it locks on the map itself.
            synchronized (ScalingCache) {
                ScalingCache.put(key, oldValue);
            }
        }
    };

    /**
     * WeakHashMap holds its keys weakly, so an entry here can disappear after garbage collection
     * once nothing else references the key String; lookups may therefore miss data that was once
     * stored.
     */
    private static final WeakHashMap<String, byte[]> ScalingCache = new WeakHashMap<>();

    /**
     * As with coreCache, the limit counts Bundles, so up to 512000 entries stay strongly held
     * before any fall back to the weak map.
     */
    private final int COMPLEX_CORE_CACHE_SIZE = 1024 * 500;
    private final LruCache<String, Bundle> complexCoreCache = new LruCache<String, Bundle>(COMPLEX_CORE_CACHE_SIZE) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Bundle oldValue, Bundle newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            VipcLog.logDebug(TAG, "complexCoreCache entryRemoved key=" + key);
            synchronized (complexScalingCache) {
                complexScalingCache.put(key, oldValue);
            }
        }
    };

    private static final WeakHashMap<String, Bundle> complexScalingCache = new WeakHashMap<>();

    private static volatile MemoryStorage mInstance;

    private Context mContext;

    private MemoryStorage(Context context) {
        this.mContext = context;
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to threads
     * that skip the lock, and the second check stops two threads that both saw null from creating
     * two instances.
     */
    public static MemoryStorage getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (MemoryStorage.class) {
            if (mInstance != null) {
                return mInstance;
            }
            mInstance = new MemoryStorage(BusConfig.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * The lookup name is authority, underscore, key, so authority "com.a.bus" with key "k" reads
     * "com.a.bus_k"; schema is only logged and plays no part in the name, so calls that differ
     * only in schema share an entry.
     */
    private byte[] get(String authority, String schema, String key) {
        String moduleKey = authority + "_" + key;
        VipcLog.logDebug(TAG, "get---module=" + moduleKey + "  key=" + key);
        byte[] data = coreCache.get(moduleKey);
        if (data == null) {
            // Logged on a coreCache miss, just before the weak map is tried.
            VipcLog.logDebug(TAG, "get from coreCache, data=" + data + " key=" + key);
            synchronized (ScalingCache) {
                data = ScalingCache.get(moduleKey);
            }
        }
        // A second null means both caches missed, and null is returned to the caller.
        if (data == null) {
            VipcLog.logDebug(TAG, "get from ScalingCache, data=" + data + " key=" + key);
        }
        return data;
    }

    /**
     * Same two-level lookup as get, over the Bundle caches, using the same authority_key name.
     */
    private Bundle getComplex(String authority, String schema, String key) {
        String moduleKey = authority + "_" + key;
        VipcLog.logDebug(TAG, "getComplex---module=" + moduleKey + "  key=" + key);
        Bundle data = complexCoreCache.get(moduleKey);
        if (data == null) {
            VipcLog.logDebug(TAG, "getComplex from coreCache, data=" + data + " key=" + key);
            synchronized (complexScalingCache) {
                data = complexScalingCache.get(moduleKey);
            }
        }
        if (data == null) {
            VipcLog.logDebug(TAG, "getComplex from ScalingCache, data=" + data + " key=" + key);
        }
        return data;
    }

    /**
     * Stores under the same authority_key name that get reads. LruCache rejects null keys and
     * values with NullPointerException, so a null data array throws here instead of returning
     * false; otherwise the result is always true.
     */
    private boolean insert(String authority, String schema, String key, byte[] data) {
        VipcLog.logDebug(TAG, "insert---authority=" + authority + ", " + " schema=" + schema + ", " + " key=" + key);
        String moduleKey = authority + "_" + key;
        // Replacing or evicting an entry pushes the displaced value into ScalingCache through
        // entryRemoved.
        coreCache.put(moduleKey, data);
        VipcLog.logDebug(TAG, "insert success");
        return true;
    }

    /**
     * Same as insert for Bundles; a null Bundle throws from LruCache.put rather than yielding
     * false.
     */
    private boolean insertComplex(String authority, String schema, String key, Bundle data) {
        VipcLog.logDebug(TAG, "insertComplex---authority=" + authority + ", " + " schema=" + schema + ", " + " key=" + key);
        String moduleKey = authority + "_" + key;
        complexCoreCache.put(moduleKey, data);
        VipcLog.logDebug(TAG, "insertComplex success");
        return true;
    }

    /**
     * Asks the provider behind the authority for the byte array stored under key and returns null
     * on any failure, so callers cannot tell a missing value from a broken connection.
     */
    private byte[] takeByProvider(String authority, String schema, String key) {
        byte[] result = null;
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        VipcLog.logDebug(TAG, "takeByProvider uri=" + uri);
        ContentProviderClient client = null;
        try {
            // An unstable client does not tie this process's life to the provider's process: if
            // that process dies, the call throws DeadObjectException instead. A null client means
            // no provider answers this URI.
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.logError(TAG, "takeByProvider: client=null");
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putString(_AUTHORITY, authority);
            bundle.putString(_SCHEMA, schema);
            bundle.putString(_KEY, key);
            // The other side answers TAKE by looking up its own caches and putting the array under
            // _DATA, which may be absent when nothing is stored.
            Bundle resultBundle = client.call(TAKE, "memory", bundle);
            if (resultBundle == null) {
                VipcLog.logError(TAG, "takeByProvider bundle=null");
                return null;
            }
            result = resultBundle.getByteArray(_DATA);
        } catch (DeadObjectException e) {
            VipcLog.logError(TAG, "takeByProvider: DeadObjectException=" + e);
        } catch (IllegalArgumentException e) {
            VipcLog.logError(TAG, "takeByProvider: illegalArgumentException=" + e);
        } catch (Exception e) {
            VipcLog.logErrorWithThrowable(TAG, "takeByProvider: exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError e) {
            VipcLog.logError(TAG, "takeByProvider: error=" + e);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e2) {
                    VipcLog.logError(TAG, "takeByProvider client.release: " + e2.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Mirrors takeByProvider for Bundles, reading the reply's _EXTRA entry.
     */
    private Bundle takeComplexByProvider(String authority, String schema, String key) {
        Bundle extra = null;
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        VipcLog.logDebug(TAG, "takeComplexByProvider uri=" + uri);
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.logError(TAG, "takeComplexByProvider: client=null");
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putString(_AUTHORITY, authority);
            bundle.putString(_SCHEMA, schema);
            bundle.putString(_KEY, key);
            Bundle resultBundle = client.call(TAKE_COMPLEX, "memory", bundle);
            if (resultBundle == null) {
                VipcLog.logError(TAG, "takeComplexByProvider bundle=null");
                return null;
            }
            // Without this class loader the returned Bundle could not unmarshal parcelable classes
            // that belong to this app when getParcelable reads it.
            resultBundle.setClassLoader(getClass().getClassLoader());
            extra = resultBundle.getParcelable(_EXTRA);
        } catch (DeadObjectException e) {
            VipcLog.logError(TAG, "takeComplexByProvider: DeadObjectException=" + e);
        } catch (IllegalArgumentException e) {
            VipcLog.logError(TAG, "takeComplexByProvider: illegalArgumentException=" + e);
        } catch (Exception e) {
            VipcLog.logErrorWithThrowable(TAG, "takeComplexByProvider: exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError e) {
            VipcLog.logError(TAG, "takeComplexByProvider: error=" + e);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e2) {
                    VipcLog.logError(TAG, "takeComplexByProvider client.release: " + e2.getMessage());
                }
            }
        }
        return extra;
    }

    // Failures while talking to the provider are reported as failure.
    private boolean insertByProvider(String authority, String schema, String key, byte[] data) {
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        VipcLog.logDebug(TAG, "insertByProvider uri=" + uri);
        ContentProviderClient client = null;
        boolean result = false;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.logError(TAG, "insertByProvider: client=null");
                return false;
            }
            Bundle bundle = new Bundle();
            bundle.putString(_AUTHORITY, authority);
            bundle.putString(_SCHEMA, schema);
            bundle.putString(_KEY, key);
            bundle.putByteArray(_DATA, data);
            Bundle resultBundle = client.call(PUT, "memory", bundle);
            if (resultBundle == null) {
                VipcLog.logError(TAG, "insertByProvider bundle=null");
                return false;
            }
            // getBoolean yields false when the reply lacks _RESULT, so an empty reply counts as
            // failure.
            result = resultBundle.getBoolean(_RESULT);
            VipcLog.logDebug(TAG, "insertByProvider: result=" + result);
        } catch (DeadObjectException e) {
            VipcLog.logError(TAG, "insertByProvider: DeadObjectException=" + e);
            result = false;
        } catch (IllegalArgumentException e) {
            VipcLog.logError(TAG, "insertByProvider: illegalArgumentException=" + e);
            result = false;
        } catch (Exception e) {
            VipcLog.logErrorWithThrowable(TAG, "insertByProvider: exception=" + e.getMessage(), e);
            result = false;
        } catch (UnsatisfiedLinkError e) {
            VipcLog.logError(TAG, "insertByProvider: error=" + e);
            result = false;
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e2) {
                    VipcLog.logError(TAG, "insertByProvider client.release: " + e2.getMessage());
                }
            }
        }
        return result;
    }

    // Failures while talking to the provider are reported as failure.
    private boolean insertComplexByProvider(String authority, String schema, String key, Bundle data) {
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        VipcLog.logDebug(TAG, "insertComplexByProvider uri=" + uri);
        ContentProviderClient client = null;
        boolean result = false;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.logError(TAG, "insertComplexByProvider: client=null");
                return false;
            }
            Bundle bundle = new Bundle();
            bundle.putString(_AUTHORITY, authority);
            bundle.putString(_SCHEMA, schema);
            bundle.putString(_KEY, key);
            bundle.putParcelable(_EXTRA, data);
            Bundle resultBundle = client.call(PUT_COMPLEX, "memory", bundle);
            if (resultBundle == null) {
                VipcLog.logError(TAG, "insertComplexByProvider bundle=null");
                return false;
            }
            result = resultBundle.getBoolean(_RESULT);
            VipcLog.logDebug(TAG, "insertComplexByProvider: result=" + result);
        } catch (DeadObjectException e) {
            VipcLog.logError(TAG, "insertComplexByProvider: DeadObjectException=" + e);
            result = false;
        } catch (IllegalArgumentException e) {
            VipcLog.logError(TAG, "insertComplexByProvider: illegalArgumentException=" + e);
            result = false;
        } catch (Exception e) {
            VipcLog.logErrorWithThrowable(TAG, "insertComplexByProvider: exception=" + e.getMessage(), e);
            result = false;
        } catch (UnsatisfiedLinkError e) {
            VipcLog.logError(TAG, "insertComplexByProvider: error=" + e);
            result = false;
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e2) {
                    VipcLog.logError(TAG, "insertComplexByProvider client.release: " + e2.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Decides whether an authority is served from this process: the match is a substring test, so
     * with package "com.x.app", the authority "com.x.app.bus" counts as self. An empty authority
     * or package name always routes through the provider.
     */
    private boolean isSelf(String authority) {
        String pkgName = BusUtil.pkgName();
        VipcLog.logDebug(TAG, "isSelf---authority=" + authority + "--pkgName=" + pkgName);
        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        return authority.contains(pkgName);
    }

    @Override
    public byte[] take(String authority, String schema, String key) {
        VipcLog.logDebug(TAG, "take---authority=" + authority + ", " + " schema=" + schema + ", " + " key=" + key);
        // Local authorities skip the provider round trip and read the in-process caches directly.
        if (isSelf(authority)) {
            return get(authority, schema, key);
        }
        return takeByProvider(authority, schema, key);
    }

    @Override
    public boolean put(String authority, String schema, String key, byte[] data) {
        VipcLog.logDebug(TAG, "put---authority=" + authority + ", " + " schema=" + schema + ", " + " key=" + key);
        // A local put returns true, or throws on null data; a remote put returns false on any
        // transport failure.
        if (isSelf(authority)) {
            return insert(authority, schema, key, data);
        }
        return insertByProvider(authority, schema, key, data);
    }

    @Override
    public Bundle takeComplex(String authority, String schema, String key) {
        VipcLog.logDebug(TAG, "takeComplex---authority=" + authority + ", " + " schema=" + schema + ", " + " key=" + key);
        // Same routing as take; a miss or failure returns null in both paths.
        if (isSelf(authority)) {
            return getComplex(authority, schema, key);
        }
        return takeComplexByProvider(authority, schema, key);
    }

    @Override
    public boolean putComplex(String authority, String schema, String key, Bundle complexData) {
        VipcLog.logDebug(TAG, "putComplex---authority=" + authority + ", " + " schema=" + schema + ", " + " key=" + key + ", complexData=" + complexData);
        // Same routing as put, for Bundles.
        if (isSelf(authority)) {
            return insertComplex(authority, schema, key, complexData);
        }
        return insertComplexByProvider(authority, schema, key, complexData);
    }

    @Override
    public Bundle call(String method, Bundle args) {
        Bundle result = new Bundle();
        boolean isSuccess = false;
        switch (method) {
            case PUT:
                String authority1 = args.getString(_AUTHORITY);
                String schema1 = args.getString(_SCHEMA);
                String key1 = args.getString(_KEY);
                byte[] data = args.getByteArray(_DATA);
                VipcLog.logDebug(TAG, "put" + " authority=" + authority1 + ", schema=" + schema1 + ", key=" + key1 + ", data=" + data);
                // insert throws when the request has no _DATA array, so the reply never reaches
                // the caller in that case.
                isSuccess = insert(authority1, schema1, key1, data);
                result.putBoolean(_RESULT, isSuccess);
                break;

            case PUT_COMPLEX:
                String authority2 = args.getString(_AUTHORITY);
                String schema2 = args.getString(_SCHEMA);
                String key2 = args.getString(_KEY);
                // No class loader is set on args before this read, unlike the client side of
                // TAKE_COMPLEX.
                Bundle extra2 = args.getParcelable(_EXTRA);
                VipcLog.logDebug(TAG, "put_complex" + " authority=" + authority2 + ", schema=" + schema2 + ", key=" + key2 + ", extra=" + extra2);
                isSuccess = insertComplex(authority2, schema2, key2, extra2);
                result.putBoolean(_RESULT, isSuccess);
                break;

            case TAKE:
                String authority3 = args.getString(_AUTHORITY);
                String schema3 = args.getString(_SCHEMA);
                String key3 = args.getString(_KEY);
                byte[] data3 = get(authority3, schema3, key3);
                // A miss stores null under _DATA, which the remote takeByProvider reads back as
                // null.
                result.putByteArray(_DATA, data3);
                break;

            case TAKE_COMPLEX:
                String authority4 = args.getString(_AUTHORITY);
                String schema4 = args.getString(_SCHEMA);
                String key4 = args.getString(_KEY);
                Bundle result4 = getComplex(authority4, schema4, key4);
                // The result Bundle nests the stored Bundle under _EXTRA, matching what
                // takeComplexByProvider reads.
                result.putParcelable(_EXTRA, result4);
                break;
        }
        return result;
    }
}
