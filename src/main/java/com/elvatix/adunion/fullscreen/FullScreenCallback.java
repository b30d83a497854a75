/*
 * Adapter contract that the rotation strategy drives: load a platform ad for a unit with an
 * orientation and a listener, then show it later.
 */
package com.elvatix.adunion.fullscreen;

import android.app.Activity;

import com.elvatix.adunion.listener.AdEventListener;
import com.elvatix.adunion.sdk.model.AdPosition;

public interface FullScreenCallback {
    /**
     * The third argument is the screen orientation.
     */
    void load(Activity activity, AdPosition adUnit, int orientation, AdEventListener listener);

    void show(Activity activity, AdPosition adUnit);
}
