package com.nornetia.ui.util;

import android.os.SystemClock;

/**
 * Filters the clicks that follow another one too closely.
 */
public class MultiClicksFilter {
    private static final long DELAY_MS = 1000;

    private long mLastClickTime = -DELAY_MS;

    public boolean isClickEnable() {
        return SystemClock.elapsedRealtime() - mLastClickTime >= DELAY_MS;
    }

    /**
     * Saves the current time as the last click time.
     */
    public void refresh() {
        mLastClickTime = SystemClock.elapsedRealtime();
    }
}
