/*
 * Null-tolerant wrapper over an IWebHistoryItem. Each getter forwards to the wrapped item, and
 * when no item is present it falls back to null for the favicon, 0 for the id and an empty string
 * for the URL and title fields.
 */
package com.vivo.v5.webkit;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.vivo.v5.interfaces.IWebHistoryItem;

@Keep
public class WebHistoryItem implements Cloneable {
	private IWebHistoryItem mVivoWebHistoryItem = null;
	
    /**
     * Package-private. WebBackForwardList.getItemAtIndex creates items here and passes only
     * non-null ones.
     */
    WebHistoryItem(IWebHistoryItem webHistoryItem) {
    	mVivoWebHistoryItem = webHistoryItem;
    }

    /**
     * Get the favicon for this item.
     */
    public Bitmap getFavicon() {
    	if(mVivoWebHistoryItem != null){
    		return mVivoWebHistoryItem.getFavicon();
    	}
        return null;
    }

    /**
     * Get the id for this item.
     */
    public int getId() {
    	if(mVivoWebHistoryItem != null){
    		return mVivoWebHistoryItem.getId();
    	}
        return 0;
    }

    /**
     * Get the original url for this item.
     */
    public String getOriginalUrl() {
    	if(mVivoWebHistoryItem != null){
    		return mVivoWebHistoryItem.getOriginalUrl();
    	}
        return "";
    }

    /**
     * Get the title for this item.
     */
    public String getTitle() {
    	if(mVivoWebHistoryItem != null){
    		return mVivoWebHistoryItem.getTitle();
    	}
        return "";
    }

    public String getUrl() {
    	if(mVivoWebHistoryItem != null){
    		return mVivoWebHistoryItem.getUrl();
    	}
        return "";
    }
    
    @Override
    protected synchronized WebHistoryItem clone() throws CloneNotSupportedException{
    	// The result of super.clone() is thrown away. The returned object shares the same wrapped
    	// history item instead of copying it.
    	super.clone();
    	WebHistoryItem newObj =  new WebHistoryItem(mVivoWebHistoryItem);
    	return  newObj;
    }
}
