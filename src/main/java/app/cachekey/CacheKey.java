package app.cachekey;

import org.greenrobot.eventbus.SubscriberMethod;

/**
 * Equality needs the very same key object, compared by identity, plus an equal owner. An equal but
 * distinct key object never matches.
 */
final class CacheKey {
    final Object key;

    final SubscriberMethod owner;

    volatile boolean active;

    CacheKey(Object obj, SubscriberMethod owner) {
        this.key = obj;
        this.owner = owner;
        this.active = true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CacheKey) {
            CacheKey cacheKey = (CacheKey)obj;
            if (this.key == cacheKey.key && this.owner.equals(cacheKey.owner)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The owner's method name is not readable outside the event bus, so the hash is the key's
     * alone; equal keys are the same object, so it still agrees with equals.
     */
    @Override
    public int hashCode() {
        return this.key.hashCode();
    }
}
