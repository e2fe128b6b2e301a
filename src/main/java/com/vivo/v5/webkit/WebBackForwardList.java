/*
 * Wraps an IWebBackForwardList behind the platform-style back/forward list API and returns 0 or
 * null when no list was given. Each item request builds a new WebHistoryItem around the wrapped
 * item. getCurrentItem combines getSize, getCurrentIndex and getItemAtIndex while holding the same
 * monitor.
 */
package com.vivo.v5.webkit;

import androidx.annotation.Keep;

import com.vivo.v5.interfaces.IWebBackForwardList;

import java.io.Serializable;

@Keep
public class WebBackForwardList implements Serializable, Cloneable {
    /**
     * May be null; every accessor checks it before delegating.
     */
    private IWebBackForwardList mVivoWebBackForwardList = null;
    public WebBackForwardList(IWebBackForwardList vivoWebBackForwardList) {
        mVivoWebBackForwardList = vivoWebBackForwardList;
    }

    /**
     * Get the current position in the back-forward list.
     */
    public synchronized int getCurrentIndex() {
    	if (mVivoWebBackForwardList != null) {
            return mVivoWebBackForwardList.getCurrentIndex();
        }
        return 0;
    }

    /**
     * Get the current item in the back-forward list.
     */
    public synchronized WebHistoryItem getCurrentItem() {
        // A size of zero returns null directly, so an empty or missing list never has
        // getItemAtIndex asked for the current index.
        if (getSize() == 0) {
            return null;
        } else {
            return getItemAtIndex(getCurrentIndex());
        }
    }

    /**
     * Get the history item at the given index.
     */
    public synchronized WebHistoryItem getItemAtIndex(int index) {
    	// The wrapped lookup runs twice, once to test for null and once for the value. A null item
    	// yields null rather than a wrapper around null.
    	if(mVivoWebBackForwardList != null && mVivoWebBackForwardList.getItemAtIndex(index) != null){
    		return new WebHistoryItem(mVivoWebBackForwardList.getItemAtIndex(index));
    	} else{
    		return null;
    	}    	
    }

    /**
     * Get the size of the back/forward list.
     */
    public synchronized int getSize() {
    	if (mVivoWebBackForwardList != null) {
            return mVivoWebBackForwardList.getSize();
        }
        return 0;
    }

	public IWebBackForwardList getWebBackForwardList() {
		return mVivoWebBackForwardList;
	}
	
	@Override
	protected synchronized WebBackForwardList clone() throws CloneNotSupportedException {
		// The copy from super.clone() is discarded. The new object shares the same wrapped list
		// rather than copying it.
		super.clone();
		WebBackForwardList newObj = new WebBackForwardList(mVivoWebBackForwardList); 
		return newObj;
	}
}
