/*
 * Lets callers add to a counter group without knowing its items; the boolean tells whether this
 * group took the type.
 */
package com.vivo.vcodeimpl.event.quality;

/**
 * A quality counter group: adds a value to the counter of the given item type; false when the
 * type is not one of its items.
 */
public interface IIncrementation {
    boolean onIncrease(int qualityItemType, long value);
}
