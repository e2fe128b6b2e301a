/*
 * Receives click and exposure events for views built from a producer's LiveData, each tagged with
 * the schema, command, sender package and card JSON.
 */
package com.vivo.vipc.livedata;

/**
 * Told of clicks on, and exposure of, the Nuwa views a producer's LiveData is shown in.
 */
public interface NuwaViewListener {
    void onClick(String schema, int cmd, String viewId, String fromPkgName, String nuwaJsonContent);

    void onExposure(String schema, int cmd, boolean exposure, String fromPkgName, String nuwaJsonContent);
}
