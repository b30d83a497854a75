package com.elvatix.adunion.fullscreen;

import android.app.Activity;

import com.elvatix.adunion.listener.AdEventListener;
import com.elvatix.adunion.sdk.model.AdPosition;

public interface FullScreenCallback {
    /**
     * The third argument is passed the screen orientation by the strategy, despite its name.
     */
    void load(Activity activity, AdPosition adUnit, int slotType, AdEventListener listener);

    /**
     * Expected to be called only after load has set up the platform ad.
     */
    void show(Activity activity, AdPosition adUnit);
}
