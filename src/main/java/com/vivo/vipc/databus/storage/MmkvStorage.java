/*
 * Stores byte arrays and Bundles under a key made of authority plus "_" plus key, either in this
 * process's memory or in another process reached through a content provider. The public put, take,
 * putComplex and takeComplex methods use isSelf to choose the path. The remote path packs the
 * arguments into a Bundle and calls the provider with a method name. The receiving side hands that
 * Bundle to call(), which unpacks it and runs the same local insert or get. Each kind of data has
 * an LruCache. Entries leaving it move into a static WeakHashMap, which reads fall back to.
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

/*
 * ClassName: MmkvStorage
 * Description: mmkv数据存储实现类，维护一个LRU缓存，被LRU淘汰或替换的旧数据放入弱引用缓存
 */
public class MmkvStorage implements Storage {
    private final String TAG = "MmkvStorage";

    /**
     * Shared by every instance and guarded by synchronizing on the map itself, because a
     * WeakHashMap is not thread-safe. Keys are weakly held, so an entry lasts only while its key
     * String is still referenced elsewhere. Values are held strongly.
     */
    private static final WeakHashMap<String, byte[]> ScalingCache = new WeakHashMap<String, byte[]>();
    private static final WeakHashMap<String, Bundle> complexScalingCache = new WeakHashMap<>();

    private Context mContext;

    /**
     * These method names and Bundle keys make up the wire format between the two processes.
     * insertByProvider and the other provider methods write them, and call() reads them back, so
     * both sides must use the same strings.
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
     * Lru的核心缓存
     */
    private final int CORE_CACHE_SIZE = 1024;
    /**
     * sizeOf is not overridden, so the limit counts entries: at most 1024 byte arrays. Whether the
     * size is reached by entry count or bytes does not change that.
     */
    private final LruCache<String, byte[]> coreCache = new LruCache<String, byte[]>(CORE_CACHE_SIZE) {
        @Override
        protected void entryRemoved(boolean evicted, String key, byte[] oldValue, byte[] newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            VipcLog.logDebug(TAG, "coreCache entryRemoved key=" + key);
            synchronized (ScalingCache) {
                ScalingCache.put(key, oldValue);
            }
        }
    };

    // 支持复杂数据类型Bundle
    private final int COMPLEX_CORE_CACHE_SIZE = 500 * 1024;
    /**
     * With the default sizeOf, this limit is also an entry count, 500 * 1024 = 512000 Bundles, not
     * a byte budget.
     */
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

    private static volatile MmkvStorage mInstance = null;

    /**
     * The context is only used to get a ContentResolver for the provider calls.
     */
    private MmkvStorage(Context context) {
        mContext = context;
    }

    /**
     * Double-checked locking. The volatile field keeps another thread from seeing a partly built
     * instance. The first caller fixes the context that BusConfig supplies at that moment.
     */
    public static MmkvStorage getInstance() {
        if (mInstance == null) {
            synchronized (MmkvStorage.class) {
                if (mInstance == null) {
                    mInstance = new MmkvStorage(BusConfig.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    @Override
    public boolean put(String authority, String schema, String key, byte[] data) {
        VipcLog.logDebug(TAG, "put---authority=" + authority + ",  schema=" + schema + ",  key=" + key);
        // For a local authority the data goes straight into coreCache. Otherwise the result
        // depends on the remote process accepting a PUT call.
        if (isSelf(authority)) {
            return insert(authority, schema, key, data);
        } else {
            return insertByProvider(authority, schema, key, data);
        }
    }

    @Override
    public byte[] take(String authority, String schema, String key) {
        VipcLog.logDebug(TAG, "take---authority=" + authority + ",  schema=" + schema + ",  key=" + key);
        // A local miss returns null. A remote failure of any kind also returns null, so callers
        // cannot tell the two apart.
        if (isSelf(authority)) {
            return get(authority, schema, key);
        } else {
            return takeByProvider(authority, schema, key);
        }
    }

    @Override
    public boolean putComplex(String authority, String schema, String key, Bundle complexData) {
        VipcLog.logDebug(TAG, "putComplex---authority=" + authority + ",  schema=" + schema + ",  key=" + key);
        if (isSelf(authority)) {
            return insertComplex(authority, schema, key, complexData);
        } else {
            return insertComplexByProvider(authority, schema, key, complexData);
        }
    }

    @Override
    public Bundle takeComplex(String authority, String schema, String key) {
        VipcLog.logDebug(TAG, "takeComplex---authority=" + authority + ",  schema=" + schema + ",  key=" + key);
        if (isSelf(authority)) {
            return getComplex(authority, schema, key);
        } else {
            return takeComplexByProvider(authority, schema, key);
        }
    }

    private boolean insert(String authority, String schema, String key, byte[] data) {
        VipcLog.logDebug(TAG, "insert---authority=" + authority + ",  schema=" + schema + ",  key=" + key);
        // schema is not part of the key. For example, authority "a" with key "k" gives the key
        // "a_k" whatever the schema, so different schemas with the same authority and key share
        // one entry. LruCache.put throws NullPointerException when data is null.
        String module = authority + "_" + key;
        coreCache.put(module, data);
        VipcLog.logDebug(TAG, "insert success");
        return true;
    }

    @Override
    public Bundle call(String method, Bundle extra) {
        boolean result = false;
        Bundle bundle = null;

        switch (method) {
            case PUT:
                String putAuthority = extra.getString(_AUTHORITY);
                String putSchema = extra.getString(_SCHEMA);
                String putKey = extra.getString(_KEY);
                byte[] putData = extra.getByteArray(_DATA);
                VipcLog.logDebug(TAG, "put authority=" + putAuthority + ", schema=" + putSchema + ", key=" + putKey + ", data=" + putData);
                // extra.getByteArray returns null when the sender omitted data, and insert then
                // fails inside LruCache.put. The boolean result is always true when insert
                // returns.
                result = insert(putAuthority, putSchema, putKey, putData);
                bundle = new Bundle();
                bundle.putBoolean(_RESULT, result);
                break;
            case PUT_COMPLEX:
                String putComplexAuthority = extra.getString(_AUTHORITY);
                String putComplexSchema = extra.getString(_SCHEMA);
                String putComplexKey = extra.getString(_KEY);
                // Any Parcelable under _EXTRA is read as a Bundle. A different type would fail
                // with a ClassCastException at this assignment.
                Bundle putComplexData = extra.getParcelable(_EXTRA);
                VipcLog.logDebug(TAG, "put_complex authority=" + putComplexAuthority + ", schema=" + putComplexSchema
                        + ", key=" + putComplexKey + ", extra=" + putComplexData);
                result = insertComplex(putComplexAuthority, putComplexSchema, putComplexKey, putComplexData);
                bundle = new Bundle();
                bundle.putBoolean(_RESULT, result);
                break;
            case TAKE:
                String takeAuthority = extra.getString(_AUTHORITY);
                String takeSchema = extra.getString(_SCHEMA);
                String takeKey = extra.getString(_KEY);
                // On a miss takeData is null, and the reply still carries the _DATA key with a
                // null value. takeByProvider then returns null.
                byte[] takeData = get(takeAuthority, takeSchema, takeKey);
                bundle = new Bundle();
                bundle.putByteArray(_DATA, takeData);
                break;
            case TAKE_COMPLEX:
                String takeComplexAuthority = extra.getString(_AUTHORITY);
                String takeComplexSchema = extra.getString(_SCHEMA);
                String takeComplexKey = extra.getString(_KEY);
                Bundle takeComplexData = getComplex(takeComplexAuthority, takeComplexSchema, takeComplexKey);
                bundle = new Bundle();
                // A null result is stored as a null Parcelable, which takeComplexByProvider reads
                // back as null.
                bundle.putParcelable(_EXTRA, takeComplexData);
                break;
            default:
                bundle = new Bundle();
                break;
        }
        return bundle;
    }

    private byte[] get(String authority, String schema, String key) {
        String module = authority + "_" + key;
        VipcLog.logDebug(TAG, "take---module=" + module + "  key=" + key);
        byte[] data = null;
        // The LRU lookup also marks the entry as recently used. Only on a miss does the code lock
        // and check the weak fallback map.
        data = coreCache.get(module);

        if (data == null) {
            VipcLog.logDebug(TAG, "get from coreCache, data=null key=" + key);
            synchronized (ScalingCache) {
                data = ScalingCache.get(module);
            }
        }

        if (data == null) {
            VipcLog.logDebug(TAG, "get from ScalingCache, data=null key=" + key);
        }
        return data;
    }

    private boolean insertByProvider(String authority, String schema, String key, byte[] data) {
        // The URI is built from the caller-supplied authority. The same "mmkv" string is passed as
        // the call argument below.
        Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
        boolean result = false;

        VipcLog.logDebug(TAG, "insertByProvider uri=" + uri);
        ContentProviderClient client = null;
        try {
            // An unstable client means that if the remote process dies, a DeadObjectException is
            // thrown here instead of the caller being killed along with it.
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.logError(TAG, "insertByProvider: client=null");
                return result;
            }
            Bundle extra = new Bundle();
            extra.putString(_AUTHORITY, authority);
            extra.putString(_SCHEMA, schema);
            extra.putString(_KEY, key);
            extra.putByteArray(_DATA, data);
            // The remote side runs call() with PUT. Its reply holds _RESULT, and getBoolean gives
            // false if that key is missing.
            Bundle bundle = client.call(PUT, "mmkv", extra);
            if (bundle == null) {
                VipcLog.logError(TAG, "providerQuery bundle=null");
                return result;
            }
            result = bundle.getBoolean(_RESULT);
            VipcLog.logDebug(TAG, "insertByProvider: result=" + result);
            return result;
        } catch (DeadObjectException e) {
            VipcLog.logError(TAG, "insertByProvider: DeadObjectException=" + e);
        } catch (IllegalArgumentException illegalArgumentException) {
            VipcLog.logError(TAG, "insertByProvider: illegalArgumentException=" + illegalArgumentException);
        } catch (Exception e) {
            VipcLog.logErrorWithThrowable(TAG, "insertByProvider: exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError error) {
            VipcLog.logError(TAG, "insertByProvider: error=" + error);
        } finally {
            // Runs on every path, including the early returns after a null reply, so an acquired
            // client is always released. A failure in release is logged, not thrown.
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLog.logError(TAG, "insertByProvider client.release: " + e.getMessage());
                }
            }
        }
        // 调用过程中出现异常时返回false
        return false;
    }

    /**
     * Mirrors insertByProvider, but with no _DATA in the request. The reply's byte array is
     * returned, or null on any failure.
     */
    private byte[] takeByProvider(String authority, String schema, String key) {
        Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
        byte[] result = null;

        VipcLog.logDebug(TAG, "takeByProvider uri=" + uri);
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);

            if (client == null) {
                VipcLog.logError(TAG, "takeByProvider: client=null");
                return result;
            }

            Bundle extra = new Bundle();
            extra.putString(_AUTHORITY, authority);
            extra.putString(_SCHEMA, schema);
            extra.putString(_KEY, key);
            Bundle bundle = client.call(TAKE, "mmkv", extra);

            if (bundle == null) {
                VipcLog.logError(TAG, "takeByProvider bundle=null");
                return result;
            }
            // getByteArray gives null if the reply lacks _DATA, for example when the remote side
            // did not recognize the method and sent back an empty Bundle.
            result = bundle.getByteArray(_DATA);
        } catch (DeadObjectException e) {
            VipcLog.logError(TAG, "takeByProvider: DeadObjectException=" + e);
        } catch (IllegalArgumentException illegalArgumentException) {
            VipcLog.logError(TAG, "takeByProvider: illegalArgumentException=" + illegalArgumentException);
        } catch (Exception e) {
            VipcLog.logErrorWithThrowable(TAG, "takeByProvider: exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError error) {
            VipcLog.logError(TAG, "takeByProvider: error=" + error);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLog.logError(TAG, "takeByProvider client.release: " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Uses the same authority_key scheme as insert, but in the separate complexCoreCache. A byte
     * array and a Bundle with the same key do not overwrite each other. A null Bundle throws in
     * LruCache.put.
     */
    private boolean insertComplex(String authority, String schema, String key, Bundle complexData) {
        VipcLog.logDebug(TAG, "insertComplex---authority=" + authority + ",  schema=" + schema + ",  key=" + key
                + ", complexData=" + complexData);
        String module = authority + "_" + key;
        complexCoreCache.put(module, complexData);
        VipcLog.logDebug(TAG, "insertComplex success");
        return true;
    }

    /**
     * Unlike insertByProvider, the Bundle is sent as a nested Parcelable under _EXTRA, and the
     * method name is PUT_COMPLEX.
     */
    private boolean insertComplexByProvider(String authority, String schema, String key, Bundle complexData) {
        Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
        boolean result = false;

        VipcLog.logDebug(TAG, "insertComplexByProvider uri=" + uri);
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                VipcLog.logError(TAG, "insertComplexByProvider: client=null");
                return result;
            }
            Bundle extra = new Bundle();
            extra.putString(_AUTHORITY, authority);
            extra.putString(_SCHEMA, schema);
            extra.putString(_KEY, key);
            extra.putParcelable(_EXTRA, complexData);
            Bundle bundle = client.call(PUT_COMPLEX, "mmkv", extra);
            if (bundle == null) {
                VipcLog.logError(TAG, "insertComplexByProvider bundle=null");
                return result;
            }
            result = bundle.getBoolean(_RESULT);
            VipcLog.logDebug(TAG, "insertComplexByProvider: result=" + result);
            return result;
        } catch (DeadObjectException e) {
            VipcLog.logError(TAG, "insertComplexByProvider: DeadObjectException=" + e);
        } catch (IllegalArgumentException illegalArgumentException) {
            VipcLog.logError(TAG, "insertComplexByProvider: illegalArgumentException=" + illegalArgumentException);
        } catch (Exception e) {
            VipcLog.logErrorWithThrowable(TAG, "insertComplexByProvider: exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError error) {
            VipcLog.logError(TAG, "insertComplexByProvider: error=" + error);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLog.logError(TAG, "insertComplexByProvider client.release: " + e.getMessage());
                }
            }
        }
        // 调用过程中出现异常时返回false
        return false;
    }

    private Bundle getComplex(String authority, String schema, String key) {
        String module = authority + "_" + key;
        VipcLog.logDebug(TAG, "getComplex---module=" + module + "  key=" + key);
        Bundle data = null;
        // Works like get: an LRU lookup first, then a synchronized lookup in the weak map only on
        // a miss.
        data = complexCoreCache.get(module);
        if (data == null) {
            VipcLog.logDebug(TAG, "getComplex from coreCache, data=null key=" + key);
            synchronized (complexScalingCache) {
                data = complexScalingCache.get(module);
            }
        }
        if (data == null) {
            VipcLog.logDebug(TAG, "getComplex from ScalingCache, data=null key=" + key);
        }
        return data;
    }

    /**
     * Returns the remote Bundle from _EXTRA, or null when the client cannot be acquired, the reply
     * is null, or any exception occurs.
     */
    private Bundle takeComplexByProvider(String authority, String schema, String key) {
        Uri uri = BusUtil.getUriWithUserID(authority, "mmkv");
        Bundle result = null;

        VipcLog.logDebug(TAG, "takeComplexByProvider uri=" + uri);
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);

            if (client == null) {
                VipcLog.logError(TAG, "providerQuery: client=null");
                return result;
            }

            Bundle extra = new Bundle();
            extra.putString(_AUTHORITY, authority);
            extra.putString(_SCHEMA, schema);
            extra.putString(_KEY, key);
            Bundle bundle = client.call(TAKE_COMPLEX, "mmkv", extra);

            if (bundle == null) {
                VipcLog.logError(TAG, "takeComplexByProvider bundle=null");
                return result;
            }
            // The class loader must be set before getParcelable unparcels the nested Bundle.
            // Otherwise a Parcelable inside it may not resolve to this app's classes.
            bundle.setClassLoader(getClass().getClassLoader());
            result = bundle.getParcelable(_EXTRA);
        } catch (DeadObjectException e) {
            VipcLog.logError(TAG, "takeComplexByProvider: DeadObjectException=" + e);
        } catch (IllegalArgumentException illegalArgumentException) {
            VipcLog.logError(TAG, "takeComplexByProvider: illegalArgumentException=" + illegalArgumentException);
        } catch (Exception e) {
            VipcLog.logErrorWithThrowable(TAG, "takeComplexByProvider: exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError error) {
            VipcLog.logError(TAG, "takeComplexByProvider: error=" + error);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    VipcLog.logError(TAG, "providerQuery client.release: " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * A substring test, not an equality test. For example, with package "com.a.b", both
     * "com.a.b.provider" and "com.a.bc" count as local. An empty authority or package name always
     * sends the request through the provider.
     */
    private boolean isSelf(String authority) {
        String pkgName = BusUtil.pkgName();
        VipcLog.logDebug(TAG, "isSelf---authority=" + authority + "--pkgName=" + pkgName);
        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        return authority.contains(pkgName);
    }
}
