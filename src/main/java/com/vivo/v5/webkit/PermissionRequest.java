/*
 * Abstract request exposing the page origin and the requested resources; it is answered by
 * granting some of them or by denying.
 */
package com.vivo.v5.webkit;

import android.net.Uri;

/**
 * A page's request for a protected resource (camera, microphone...).
 */
public abstract class PermissionRequest {
    public abstract Uri getOrigin();

    public abstract String[] getResources();

    public abstract void grant(String[] resources);

    public abstract void deny();
}
