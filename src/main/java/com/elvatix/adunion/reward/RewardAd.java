/*
 * Contract every reward video platform implements: load an ad for a position with a callback, then
 * show it for that position.
 */
package com.elvatix.adunion.reward;

import android.app.Activity;

import com.elvatix.adunion.sdk.model.AdPosition;
import com.elvatix.adunion.listener.RewardCallback;

public interface RewardAd {
    void loadAd(Activity activity, AdPosition adPosition, RewardCallback callback);

    void showAd(Activity activity, AdPosition adPosition);
}
