package com.nornetia.ui.event;

import org.json.JSONObject;

/**
 * Posted when the login finds the user's session open on another device.
 */
public class ConflictSessionEvent {
    public final JSONObject mStatusError;
    /**
     * The id of the form that asked for the login.
     */
    public final long mUniqueId;

    public ConflictSessionEvent(final JSONObject statusError, final long uniqueId) {
        mStatusError = statusError;
        mUniqueId = uniqueId;
    }
}
