package com.vivo.v5.compat;

/**
 * What uses a V5 web view core: IWebViewProxy, the host view that the core hands its view
 * callbacks back to.
 */
public interface IWebViewUser {
}
