package com.vivo.v5.interfaces;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * a web view's history list.
 */
public interface IWebBackForwardList {
    int getCurrentIndex();

    IWebHistoryItem getItemAtIndex(int index);

    int getSize();
}
