/*
 * Stand-in for the Nuwa card engine (com.vivo.nuwaengine), a renderer that cannot be had: the
 * cards an app keeps by id.
 */
package com.vivo.nuwaengine.resolve;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppletManager {
    private static final AppletManager INSTANCE = new AppletManager();
    private final Map<Long, ResolvedCard> cards = new ConcurrentHashMap<>();

    private AppletManager() {
    }

    public static AppletManager getInstance() {
        return INSTANCE;
    }

    public void setResolvedCard(long id, ResolvedCard card) {
        cards.put(id, card);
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
