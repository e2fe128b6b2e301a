/*
 * Declares, with no default bodies, the callbacks the kernel's web view makes to its host beyond
 * the chrome client: custom views, file choosing, reader and picture modes, navigation entries,
 * top-control offsets, touch acks, saved images and search or URL handling, so an implementer must
 * define every one.
 */
package com.vivo.v5.interfaces;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * the extension callbacks the core calls.
 */
public interface IExtensionClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }

    void showFileChooser(ValueCallback<String[]> callback, String acceptType, boolean capture);
    boolean onShowCustomView(View view, int i, IExtensionClient.CustomViewCallback customViewCallback);
    boolean onHideCustomView();
    void onReceivedQRCodeResultFromLongPress(String info);
    void onFillCodeSuccessed(boolean result);
    void displayReaderModeMenu(boolean show);
    void readerModeInfo(String downloadFileName, String previousPage, String nextPage, String currentPageUrl, String downloadUrl, int pageNumber);
    void readerModeInfo(String downloadFileName,String previousPage, String nextPage, String currentPageUrl, String downloadUrl, String coverUrl, int pageNumber);
    void readerModeCurrentPage(int pageNumber);
    void readerModeCurrentPageAndOffset(int pageNumber, int verticalOffset, int scrollRange);
    void onTtsInitialized(boolean success);
    void hasReaderMode();
    void sendReaderModeNovelListInfo(String novelListJsonString, int count);
    void gotoReaderMode();
    void hasReaderMode(boolean enable, String urlFound, Bundle options);
    void gotoReaderMode(boolean loadOfflineCache, String url, Bundle options);
    void readerModeRetryLoad();
    void callbackSetReaderModeBackgroundColor(int color);
    void requestSwitchTab(int index);
    void onSetPageJointCurrentFrameUrl(String url);
    void didLoadInSameDocument(String url,int errorCode);
    void onTopControlsChanged(float topControlsOffsetY, float bottomControlsOffsetY, float contentOffsetY);
    void onTouchEventAck(MotionEvent ev, boolean type, boolean consumed, boolean notConsumed);
    void onNewNavigationEntryAdded(int index);
    void onNavigationEntryIndexChangedByBackForward(int index);
    void onLoadPreReadPage(String url);
    void documentAvailableInMainFrame();
    AlertDialog.Builder createInnerDialogBuilder(boolean[] refuseIfNoCallback);
    void registerAutofillText(int ids);
    void gotoPictureMode(String accessToken, String encodeString);
    void addPictureModeImage(String src);
    void onMainFrameHeadersReceived(String type, boolean newSession);
    void onReceivedResponseStatus(int code,int cacheStatus);
    void didFirstMessageForFrame();
    void didFirstFrameOnResume();
    void onSaveImageCompleted(String type, String imgUrl, String invokerUrl, String imgFilePath, long imgSize);
    void onSaveImageFailed(String errorReason, String imgFilePath, String srcWebUrl, String srcWebTitle);
    void openLinkInNewWebView(String url, String title, String parentUrl);
    boolean onRenderProcessGone();
    boolean onPromptUserToSavePassword();
    boolean handleWebSearch(String query);
    boolean handleGotoUrl(String url);

}
