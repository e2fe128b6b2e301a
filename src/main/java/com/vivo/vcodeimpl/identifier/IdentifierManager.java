/*
 * Singleton that answers identifier queries in one of two ways: from values stored by
 * setCustomIdentifier, or through com.vivo.identifier.IdentifierManager with the context given to
 * init. The mCustom flag picks the source for each getter at the moment of the call.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

/**
 * The device identifiers sent with events: ids the app set itself (TrackerConfig
 * .setCustomIdentifier) win; otherwise they are read from the system's identifier service.
 */
public final class IdentifierManager {
    private static final IdentifierManager INSTANCE = new IdentifierManager();
    /**
     * Set by init and passed to the system lookups, so init has to run before any getter that is
     * not in custom mode.
     */
    private Context mContext;
    /**
     * volatile, so a switch made inside the synchronized setter is seen by getters that read
     * without locking.
     */
    private volatile boolean mCustom;
    private String mOaid;
    private String mVaid;
    private String mAaid;
    private String mGuid;
    private String mUdid;

    private IdentifierManager() {
    }

    public static IdentifierManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Synchronized, so the flag and the five ids are written as one set.
     */
    public synchronized void setCustomIdentifier(boolean custom, String oaid, String vaid, String aaid,
                                                 String guid, String udid) {
        mCustom = custom;
        mOaid = oaid;
        mVaid = vaid;
        mAaid = aaid;
        mGuid = guid;
        mUdid = udid;
    }

    public String getOAID(String packageName) {
        // In custom mode the stored value is returned even when it is null; nothing falls back to
        // the system service.
        return mCustom ? mOaid : com.vivo.identifier.IdentifierManager.getOAID(mContext);
    }

    public String getVAID(String packageName) {
        return mCustom ? mVaid : com.vivo.identifier.IdentifierManager.getVAID(mContext);
    }

    public String getAAID(String packageName) {
        return mCustom ? mAaid : com.vivo.identifier.IdentifierManager.getAAID(mContext);
    }

    public String getGUID(String packageName) {
        return mCustom ? mGuid : com.vivo.identifier.IdentifierManager.getGUID(mContext);
    }

    /** The Google advertising id is not read by this build; only a custom UDID stands for it. */
    public String getGaid(String packageName) {
        return mCustom ? mUdid : null;
    }
}
