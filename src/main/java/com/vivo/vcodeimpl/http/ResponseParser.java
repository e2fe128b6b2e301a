package com.vivo.vcodeimpl.http;

import org.json.JSONObject;

/**
 * Converts a decoded JSON network response into a typed Java object.
 *
 * @param <T> the parsed response type
 */
public interface ResponseParser<T> {
    /**
     * Parses the response JSON for a request.
     *
     * @param response the decoded response body
     * @return the parsed response value
     */
    T parse(JSONObject response);
}
