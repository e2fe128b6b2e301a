/*
 * Forwards the current index and size to the wrapped system list. Each history item is wrapped in
 * an IWebHistoryItem only when it is asked for. The wrapped list must not be null, because every
 * method dereferences it without a check.
 */
package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.vivo.v5.interfaces.IWebBackForwardList;
import com.vivo.v5.interfaces.IWebHistoryItem;

/**
 * The system web view's history list, as the core's IWebBackForwardList.
 */
final class BackForwardListAdapter implements IWebBackForwardList {
    private final WebBackForwardList list;

    BackForwardListAdapter(WebBackForwardList list) {
        this.list = list;
    }

    @Override
    public int getCurrentIndex() {
        return list.getCurrentIndex();
    }

    @Override
    public int getSize() {
        return list.getSize();
    }

    /**
     * Null outside the list, as the system list answers.
     */
    @Override
    public IWebHistoryItem getItemAtIndex(int index) {
        final WebHistoryItem item = list.getItemAtIndex(index);
        if (item == null) {
            return null;
        }
        // Each call reads through to the system item, so nothing is copied. The id is the index
        // the item was fetched at, not an id of the system item: the entry fetched at index 2
        // reports 2.
        return new IWebHistoryItem() {
            @Override
            public Bitmap getFavicon() {
                return item.getFavicon();
            }

            @Override
            public int getId() {
                return index;
            }

            @Override
            public String getOriginalUrl() {
                return item.getOriginalUrl();
            }

            @Override
            public String getTitle() {
                return item.getTitle();
            }

            @Override
            public String getUrl() {
                return item.getUrl();
            }
        };
    }
}
