/*
 * Default implementation of IExtensionClient that apps can subclass to receive extension
 * callbacks. Nearly every callback is an empty no-op. The boolean answers are false except
 * onRenderProcessGone, which answers true, and createInnerDialogBuilder returns null. The only
 * real logic bridges the interface's custom-view callback to this class's own CustomViewCallback,
 * so subclasses override the onShowCustomView variant that takes
 * ExtensionClient.CustomViewCallback.
 */
package com.vivo.v5.extension;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.annotation.Keep;

import com.vivo.v5.interfaces.IExtensionClient;

/**
 * 在加v层实现的扩展接口ExtensionClient，用户可以继承此类
 */
@Keep
public class ExtensionClient implements IExtensionClient {

    /**
     * Local callback type handed to subclasses; its onCustomViewHidden forwards to the
     * IExtensionClient callback the caller supplied.
     */
    @Keep
    public interface CustomViewCallback {
        void onCustomViewHidden();
    }

    /**
     * Override point reached through the final interface method below. When no subclass overrides
     * it, this false is what that method returns.
     */
    public boolean onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        return false;
    }

    @Override
    public void showFileChooser(ValueCallback<String[]> callback, String acceptType, boolean capture) {
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }


    @Override
    public final boolean onShowCustomView(View view, int i, final IExtensionClient.CustomViewCallback customViewCallback) {
        return onShowCustomView(view, i, new ExtensionClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                // The caller may pass a null callback, in which case hiding the view notifies
                // nobody.
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
            }
        });
    }

    @Override
    public boolean onHideCustomView() {
        return false;
    }

    @Override
    public void onReceivedQRCodeResultFromLongPress(String info) {
    }

    @Override
    public void onFillCodeSuccessed(boolean result){
    }

    @Override
    public void displayReaderModeMenu(boolean show){
    }

    /**
     * The two readerModeInfo overloads differ only by the coverUrl argument, and both ignore their
     * input here.
     */
    @Override
    public void readerModeInfo(String downloadFileName, String previousPage, String nextPage, String currentPageUrl, String downloadUrl, int pageNumber) {
    }

    @Override
    public void readerModeInfo(String downloadFileName,String previousPage, String nextPage, String currentPageUrl, String downloadUrl, String coverUrl, int pageNumber) {
    }

    @Override
    public void readerModeCurrentPage(int pageNumber) {
    }

    @Override
    public void readerModeCurrentPageAndOffset(int pageNumber, int verticalOffset, int scrollRange) {
    }

    @Override
    public void onTtsInitialized(boolean success) {
    }

    @Override
    public void hasReaderMode() {
    }

    @Override
    public void sendReaderModeNovelListInfo(String novelListJsonString, int count) {
    }

    @Override
    public void gotoReaderMode(){
    }

    @Override
    public void hasReaderMode(boolean enable, String urlFound, Bundle options) {

    }

    @Override
    public void gotoReaderMode(boolean loadOfflineCache, String url, Bundle options) {

    }

    @Override
    public void readerModeRetryLoad() {
    }

    @Override
    public void callbackSetReaderModeBackgroundColor(int color) {
    }

    @Override
    public void requestSwitchTab(int index) {
    }

    @Override
    public void onSetPageJointCurrentFrameUrl(String url){
    }

    @Override
    public void didLoadInSameDocument(String url,int errorCode) {
    }

    @Override
    public void onTopControlsChanged(float topControlsOffsetY, float bottomControlsOffsetY, float contentOffsetY) {
    }

    @Override
    public void onTouchEventAck(MotionEvent ev, boolean type, boolean consumed, boolean notConsumed) {
    }

    @Override
    public void onNewNavigationEntryAdded(int index) {}

    @Override
    public void onNavigationEntryIndexChangedByBackForward(int index) {}

    @Override
    public void onLoadPreReadPage(String url) {}

    @Override
    public void documentAvailableInMainFrame() {}

    @Override
    public AlertDialog.Builder createInnerDialogBuilder(boolean[] refuseIfNoCallback){
        return null;
    }

    @Override
    public void registerAutofillText(int ids) {}

    @Override
    public void gotoPictureMode(String accessToken, String encodeString) {}

    @Override
    public void addPictureModeImage(String src){}

    @Override
    public void onMainFrameHeadersReceived(String type, boolean newSession){

    }

    @Override
    public void onReceivedResponseStatus(int code,int cacheStatus){

    }

    @Override
    public void didFirstMessageForFrame() {}

    @Override
    public void didFirstFrameOnResume() {
    }

    @Override
    public void onSaveImageCompleted(String type, String imgUrl, String invokerUrl, String imgFilePath, long imgSize){

    }

    @Override
    public void onSaveImageFailed(String errorReason, String imgFilePath, String srcWebUrl, String srcWebTitle){

    }

    @Override
    public void openLinkInNewWebView(String url, String title, String parentUrl) {
    }

    @Override
    public boolean onRenderProcessGone(){
        return true;
    }

    @Override
    public boolean onPromptUserToSavePassword() {
        return false;
    }

    @Override
    public boolean handleWebSearch(String query) {
        return false;
    }

    @Override
    public boolean handleGotoUrl(String url) {
        return false;
    }
}
