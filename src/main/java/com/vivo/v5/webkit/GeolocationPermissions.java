/*
 * Namespace for geolocation types; its Callback takes the origin, the decision, and whether to
 * remember it.
 */
package com.vivo.v5.webkit;

/**
 * Geolocation permission types of the V5 web view.
 */
public class GeolocationPermissions {
    /**
     * Answer to a page's geolocation prompt.
     */
    public interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
