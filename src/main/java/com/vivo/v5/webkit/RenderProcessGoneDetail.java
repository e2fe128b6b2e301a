/*
 * Abstract detail telling whether the renderer ended by crashing.
 */
package com.vivo.v5.webkit;

/**
 * Why the renderer of a web view went away.
 */
public abstract class RenderProcessGoneDetail {
    public abstract boolean didCrash();
}
