/*
 * Wraps the JSON that a Nuwa card's layout binds. The constructor turns null into an empty object,
 * while staticFrom returns null.
 */
package com.vivo.vipc.producer.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON content of a Nuwa card: the values its layout binds.
 */
public class NuwaJsonContent {
    private final JSONObject mJson;

    public NuwaJsonContent(JSONObject json) {
        mJson = json != null ? json : new JSONObject();
    }

    public static NuwaJsonContent staticFrom(JSONObject json) {
        return json != null ? new NuwaJsonContent(json) : null;
    }

    public JSONObject toJsonObj() throws JSONException {
        // Returns the held object itself, so edits to it change this content.
        return mJson;
    }
}
