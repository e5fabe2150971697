package com.mirotia.app.network;

import org.json.JSONObject;

/**
 * The answer of one request: success means the server answered with HTTP 200; the body is then
 * parsed only when getJSONResponse is called.
 */
public class HttpResponseWrapper {
    private final boolean success;
    private final String response;

    public HttpResponseWrapper(boolean success, String response) {
        this.success = success;
        this.response = response;
    }

    public boolean isAPIResponseSuccess() {
        return success;
    }

    public String getHTTPResponse() {
        return response;
    }

    /**
     * Parses on every call, so each caller gets its own object. Throws when the body is not a JSON
     * object.
     */
    public JSONObject getJSONResponse() throws Exception {
        return new JSONObject(response);
    }
}
