/*
 * Reads the JSON setup from res/raw on first use, caches it in a static field, and answers boolean
 * flags from it. It also resolves drawables by name at run time.
 */
package com.nornetia.model.setup;

import android.content.Context;

import com.nornetia.MyApplication;
import com.nornetia.R;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * The app setup, shipped in res/raw.
 */
public class RemoteSetup {
    private static RemoteSetup sSetup;

    private final JSONObject mParams;

    private RemoteSetup(final JSONObject params) {
        mParams = params;
    }

    public static RemoteSetup getSetup() {
        // Only the first call reads and parses the resource; later calls return the cached object.
        if (sSetup == null) {
            try (InputStream in = MyApplication.getInstance().getResources().openRawResource(R.raw.setup)) {
                sSetup = new RemoteSetup(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
            } catch (Exception e) {
                // Any read or parse failure becomes an unchecked IllegalStateException. sSetup
                // stays null in that case, so the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return sSetup;
    }

    public boolean getBooleanParam(final String key) {
        // optBoolean gives false for a missing key, or for a value that is neither a boolean nor
        // the string "true" or "false".
        return mParams.optBoolean(key);
    }

    /**
     * @return The id of the drawable of that name.
     */
    public Integer getImage(final String name, final Context context) {
        // getIdentifier returns 0 when no drawable has that name; the int is boxed on return.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
