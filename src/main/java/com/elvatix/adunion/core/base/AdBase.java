package com.elvatix.adunion.core.base;

import android.os.SystemClock;

/**
 * Base of the platform ads: refuses a request that follows the last one too soon.
 */
public abstract class AdBase {

    /**
     * -1 means no request has been accepted yet, so the first one always goes through.
     */
    private long lastRequestTime = -1;

    /**
     * @return true when the last accepted request is less than intervalMillis ago; otherwise this
     * request is accepted and timed from now
     */
    protected boolean isFrequentRequest(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is unaffected by clock changes. A refused request does not restart the
        // wait. With an interval of 3000 and the last request at 10000, a call at 12000 is refused
        // and one at 13000 is accepted.
        if (lastRequestTime >= 0 && now - lastRequestTime < intervalMillis) {
            return true;
        }
        lastRequestTime = now;
        return false;
    }
}
