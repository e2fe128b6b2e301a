/*
 * Stand-in for the Nuwa card engine (com.vivo.nuwaengine), a renderer that cannot be had: turns a
 * card's layout path into a resolved card (a plain view, see ResolvedCard) and keeps it by id.
 */
package com.vivo.nuwaengine.resolve;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppletViewResolver {
    private static final AppletViewResolver INSTANCE = new AppletViewResolver();
    private final Map<Long, ResolvedCard> cards = new ConcurrentHashMap<>();
    private ResolverOptions options;

    private AppletViewResolver() {
    }

    public static AppletViewResolver getInstance() {
        return INSTANCE;
    }

    public void setResolveOptions(ResolverOptions options) {
        this.options = options;
    }

    /**
     * Null without a layout path or a context.
     */
    public ResolvedCard getResolvedCard(long id, String layoutPath, Context context, ViewGroup container) {
        if (TextUtils.isEmpty(layoutPath) || context == null) {
            return null;
        }
        ResolvedCard card = new ResolvedCard(id, layoutPath, context, options != null && options.interceptClickEvent);
        cards.put(id, card);
        return card;
    }

    public ResolvedCard getResolvedCard(long id) {
        return cards.get(id);
    }

    public void releaseResolvedCard(long id) {
        cards.remove(id);
    }

    public void releaseOtherCardsExcept(long id) {
        Iterator<Long> ids = cards.keySet().iterator();
        while (ids.hasNext()) {
            if (ids.next() != id) {
                ids.remove();
            }
        }
    }

    public void releaseAllCards() {
        cards.clear();
    }
}
