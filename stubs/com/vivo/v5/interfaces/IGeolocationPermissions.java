package com.vivo.v5.interfaces;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * geolocation permission types.
 */
public interface IGeolocationPermissions {
    interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
