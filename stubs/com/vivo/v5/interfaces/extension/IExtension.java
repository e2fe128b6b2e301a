package com.vivo.v5.interfaces.extension;

/**
 * Stand-in for the browser-kernel SDK type of this name (the kernel is not part of this project):
 * a web view's extension.
 */
public interface IExtension {
}
