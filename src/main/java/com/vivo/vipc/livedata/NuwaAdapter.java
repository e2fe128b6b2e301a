/*
 * Turns data callbacks into a card view inside a container. On a successful result it asks
 * ConsumerManager to create and bind a card, keeps the returned NuwaView and then calls the
 * doSuccess hook; on failure it calls only doError. Subclasses override the hooks and
 * createCardView, while onChanged itself is final.
 */
package com.vivo.vipc.livedata;

import android.content.Context;
import android.view.ViewGroup;

import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.consumer.api.NuwaView;

import app.pririrex.sdk.VipcLog;

/**
 * 标准适配器
 */
public class NuwaAdapter implements LiveData.ChangedListener {
    private static final String TAG = "NuwaAdapter";
    private ViewGroup mAppletContainer;
    private Integer mAcceptCmd = null;
    protected NuwaView mCardView;
    private Context context;

    public NuwaAdapter(Context context, ViewGroup cardContainer) {
        this.context = context;
        this.mAppletContainer = cardContainer;
    }

    public boolean accept(int cmd) {
        // No command is accepted until setCmd is called; e.g. after setCmd(3), accept(3) is true
        // and accept(4) is false.
        if (mAcceptCmd == null) {
            return false;
        }
        return mAcceptCmd == cmd;
    }

    protected NuwaView createCardView(LiveData data, ViewGroup cardContainer) {
        // A null manager is logged and yields a null card, which onChanged then stores in
        // mCardView.
        final ConsumerManager consumerManager = ConsumerManager.getInstance(null);
        if (consumerManager == null) {
            VipcLog.logError(TAG, "consumerManager null");
            return null;
        }
        return consumerManager.createAndBindCard(context, cardContainer, data);
    }

    public void despose() {
        mCardView = null;
    }

    protected void doError(LiveData data, ViewGroup cardContainer) {
    }

    protected void doSuccess(LiveData data, ViewGroup cardContainer) {
    }

    public NuwaView getNuwaView() {
        return mCardView;
    }

    @Override
    public final void onChanged(int cmd, LiveData data) {
        if (VipcLog.isDebugLoggable()) {
            VipcLog.logDebug(TAG, "onChanged(), cmd = " + cmd + ", data = " + data);
        }
        if (data.isSuccess()) {
            // Each successful update replaces any earlier card, while an error leaves the previous
            // card in place.
            mCardView = createCardView(data, mAppletContainer);
            doSuccess(data, mAppletContainer);
        } else {
            doError(data, mAppletContainer);
        }
    }

    public void setCmd(int acceptCmd) {
        mAcceptCmd = acceptCmd;
    }
}
