/*
 * Loads and shows one interstitial from platform 3 with a placement id. It then dismisses the
 * latest Robolectric dialog and expects load, show and close in that order.
 */
package com.elvatix.adunion.interstitial;

import android.app.Activity;

import com.elvatix.adunion.AdRecorder;
import com.elvatix.adunion.sdk.model.AdPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void loadThenShowReachesTheGameUntilClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdRecorder game = new AdRecorder();
        AdRecorder.start("3", "interstitial-play", new AdPosition("3", "mb-interstitial", "mb-placement", 0));

        InterstitialAdManager.getInstance().load(activity, "interstitial-play", game);
        AdRecorder.idle();
        assertEquals(Collections.singletonList("load"), game.events);

        // show takes no Activity, unlike load.
        InterstitialAdManager.getInstance().show("interstitial-play");
        AdRecorder.idle();
        // The ad appears as the latest dialog; dismissing it and running the looper delivers
        // close.
        ShadowDialog.getLatestDialog().dismiss();
        AdRecorder.idle();

        assertEquals(Arrays.asList("load", "show", "close"), game.events);
    }
}
