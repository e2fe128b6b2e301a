/*
 * Keeps the current account id and tag in a process-wide singleton: signIn sets them and signOut
 * clears them.
 */
package com.vivo.vcodeimpl.event.account;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * The signed-in account of the app's user (id and tag), from sign-in until sign-out.
 */
public final class AccountEventRecorder {
    private static final String TAG = RuleUtil.genTag(AccountEventRecorder.class);
    private static final AccountEventRecorder INSTANCE = new AccountEventRecorder();
    private String mAccountId;
    private int mTag;

    private AccountEventRecorder() {
    }

    public static AccountEventRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized together with signOut, so the id and the tag always change as a pair.
     */
    public synchronized void signIn(String id, int tag, long regTime, long start, long end) {
        mAccountId = id;
        mTag = tag;
        LogUtil.d(TAG, "sign in, tag " + tag + ", registered " + regTime);
    }

    public synchronized void signOut(long regTime, long start, long end) {
        // After sign-out there is no id, and the tag is back to 0.
        mAccountId = null;
        mTag = 0;
        LogUtil.d(TAG, "sign out");
    }

}
