/*
 * Pairs a rendered View with its CardInfo and reports the card's exposure as a live-data event
 * addressed by the card's package, module path and action type.
 */
package com.vivo.vipc.consumer.api;

import android.content.ContentValues;
import android.view.View;

import com.vivo.vipc.internal.livedata.LiveDataManager;

import jaldefen.CardInfo;

public class NuwaView {
    private final View view;
    private final CardInfo nuwaTag;

    public NuwaView(View view, CardInfo nuwaTag) {
        this.view = view;
        this.nuwaTag = nuwaTag;
    }

    public View getView() {
        return view;
    }

    /**
     * 发送nuwaTag曝光状态
     * @param visible 是否曝光
     */
    public void sendExposureStatus(boolean visible) {
        ContentValues cv = new ContentValues();
        cv.put("exposure", visible);
        cv.put("nuwaJsonContent", nuwaTag.getJsonContent());//传递下json内容
        // Both view and nuwaTag must be non-null here; the event is sent through the view's own
        // context.
        LiveDataManager.getInstance().sendEvent(view.getContext(), nuwaTag.getPkgName(),nuwaTag.getModulePath(),nuwaTag.getActionType(),"___NUWA_VIEW_ON_EXPOSURE",cv);
    }
}
