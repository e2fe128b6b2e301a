/*
 * Holds a table indexed by region minus one whose entry picks the host branch in
 * ServerUrl.buildUrl(). The table is sized from ServerRegion.values(), and any region whose entry
 * stays 0, such as THIRD, matches no host.
 */
package com.vivo.upgrade.library.request;

// Maps a server region to the host chosen in ServerUrl.buildUrl().
final class ServerRegionMap {
    static final int[] supportedServerRegion = new int[ServerUrl.ServerRegion.values().length];

    static {
        try {
            // Each entry is set in its own try block, so a failure on one does not skip the other.
            supportedServerRegion[ServerUrl.ServerRegion.FIRST - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            supportedServerRegion[ServerUrl.ServerRegion.SECOND - 1] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }

    ServerRegionMap() {
    }
}
