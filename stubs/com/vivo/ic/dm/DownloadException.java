/*
 * Stand-in for the download-manager SDK (com.vivo.ic.dm), which is not served anywhere: the
 * exception its listener callbacks may throw.
 */
package com.vivo.ic.dm;

public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
