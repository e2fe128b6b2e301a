/*
 * Passes the decoded JSON reply through unchanged, for requests whose typed result is the
 * JSONObject itself.
 */
package com.vivo.vcodeimpl.http;

import org.json.JSONObject;

/**
 * Default no-op parser for JSON responses.
 */
public class IdentityParser implements ResponseParser<JSONObject> {
    @Override
    public JSONObject parse(JSONObject response) {
        return passThrough(response);
    }

    public JSONObject passThrough(JSONObject response) {
        return response;
    }
}
