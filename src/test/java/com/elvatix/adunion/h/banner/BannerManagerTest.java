/*
 * Runs the same banner flow for each of platforms 1, 3 and 5, each under its own position id. The
 * flow is load, show, click, long click, then show again, and the test checks that the game hears
 * load, click, close and a fresh load.
 */
package com.elvatix.adunion.h.banner;

import android.app.Activity;

import com.elvatix.adunion.AdRecorder;
import com.elvatix.adunion.sdk.model.AdPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

    @Test
    public void showHandsTheGameABannerViewWhoseClickAndCloseComeBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String platform : Arrays.asList("1", "3", "5")) {
            AdRecorder game = new AdRecorder();
            AdRecorder.start("1", "banner-" + platform, new AdPosition(platform, "banner-unit", null, 0));

            BannerManager.getInstance().load("banner-" + platform, game);
            AdRecorder.idle();
            // load alone tells the game nothing; the load callback, with the view, comes only with
            // show.
            assertTrue(game.events.isEmpty());

            BannerManager.getInstance().show(activity, "banner-" + platform);
            AdRecorder.idle();
            assertEquals(Collections.singletonList("load"), game.events);

            // The click records click and the long click records close; the second show then loads
            // a new banner.
            game.banner.performClick();
            game.banner.performLongClick();
            BannerManager.getInstance().show(activity, "banner-" + platform);
            AdRecorder.idle();
            // The platform id is the assert message, so a failure names the platform.
            assertEquals(platform, Arrays.asList("load", "click", "close", "load"), game.events);
        }
    }
}
