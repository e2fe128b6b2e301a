/*
 * Handle for a permission request, which WebChromeClient2 denies by default through deny().
 */
package com.vivo.ic.webkit;

public interface PermissionRequest2
{
    void deny();
}
