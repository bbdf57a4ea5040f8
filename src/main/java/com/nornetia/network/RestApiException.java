package com.nornetia.network;

import org.json.JSONObject;

/**
 * An HTTP error answered by the backend.
 */
public class RestApiException extends Exception {
    private final int mStatusCode;
    private final JSONObject mStatusError;

    public RestApiException(final int statusCode, final JSONObject statusError) {
        super(statusError.optString("message"));
        mStatusCode = statusCode;
        mStatusError = statusError;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * @return The error body.
     */
    public JSONObject getStatusError() {
        return mStatusError;
    }

    /**
     * @param object The sub-object that holds the field, or null for the body itself.
     * @param field  The field.
     * @return Whether the field is in the error body.
     */
    public boolean isStatusErrorFieldFound(final String object, final String field) {
        final JSONObject parent = (object == null) ? mStatusError : mStatusError.optJSONObject(object);
        return parent != null && parent.has(field);
    }
}
