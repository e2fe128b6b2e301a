package com.vivo.v5.interfaces;

import android.net.Uri;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * a page's permission request.
 */
public interface IPermissionRequest {
    void deny();

    Uri getOrigin();

    String[] getResources();

    void grant(String[] resources);
}
