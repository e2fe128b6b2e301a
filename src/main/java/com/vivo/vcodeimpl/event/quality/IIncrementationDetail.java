/*
 * A per-event counter group: callers pass event ids, and the boolean tells whether the item type
 * belongs to this group.
 */
package com.vivo.vcodeimpl.event.quality;

/**
 * A quality counter group kept per event id: counts the given events under the item type; false
 * when the type is not one of its items.
 */
public interface IIncrementationDetail {
    boolean onIncrease(int qualityItemType, String[] events);
}
