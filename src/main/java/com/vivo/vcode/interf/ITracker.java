/*
 * Contract for the tracker implementation that ComponentProvider creates; the public API forwards
 * its calls here.
 */
package com.vivo.vcode.interf;

import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.Keep;

import com.vivo.v5.webkit.WebView;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

/**
 * The tracker component: takes the app's events and its lifecycle.
 */
@Keep
public interface ITracker {
    void setUserTag(String tag);

    void manualReport();

    void onExit();

    void onKillProcess();

    /**
     * Each lifecycle call comes in two forms, one keyed by a Context and one by a ComponentName,
     * both with the span's start and end times.
     */
    void onPause(Context context, long startTime, long endTime);

    void onPause(ComponentName componentName, long startTime, long endTime);

    void onResume(Context context, long startTime, long endTime);

    void onResume(ComponentName componentName, long startTime, long endTime);

    /**
     * Two WebView registrations, one for the platform android.webkit.WebView and one for the
     * WebView type imported above; the method names differ only in case.
     */
    void registerWebview(android.webkit.WebView webView);

    void registerWebView(WebView webView);

    void onSingleEvent(SingleEvent event);

    void onDataEvent(DataEvent event);

    void onTraceEvent(TraceEvent event);

    void onAccountSignIn(String id, int tag, long regTime, long start, long end);

    void onAccountSignOut(long regTime, long start, long end);
}
