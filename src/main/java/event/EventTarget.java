package event;

/**
 * What a device-information event is about.
 */
public enum EventTarget {
    /**
     * The GAIA protocol version of the earbud, known once the link is up.
     */
    GAIA_VERSION
}
