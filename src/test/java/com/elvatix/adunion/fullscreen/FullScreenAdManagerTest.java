/*
 * Drives FullScreenAdManager end to end against the platform stubs: load, run the main looper,
 * show, close, then show again, checking the events the game hears and the report log. A second
 * test lists first a unit whose platform has no full screen video and expects the load to succeed
 * on the next unit.
 */
package com.elvatix.adunion.fullscreen;

import android.app.Activity;
import android.content.res.Configuration;

import com.elvatix.adunion.AdRecorder;
import com.elvatix.adunion.sdk.model.AdPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdManagerTest {

    @Test
    public void loadThenShowPlaysThroughAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdRecorder game = new AdRecorder();
        // Ad type 6 with a single unit on platform 5.
        AdRecorder.start("6", "fullscreen-play", new AdPosition("5", "pangle-fullscreen", null, 0));
        FullScreenAdManager manager = FullScreenAdManager.getInstance();

        manager.load(activity, "fullscreen-play", Configuration.ORIENTATION_PORTRAIT, game);
        // The load answers through the main looper, so nothing is ready until the queue runs.
        assertFalse(manager.isReady("fullscreen-play"));
        AdRecorder.idle();
        assertEquals(Collections.singletonList("load"), game.events);
        assertTrue(manager.isReady("fullscreen-play"));

        manager.show(activity, "fullscreen-play");
        AdRecorder.idle();
        // close stops right after the close event, so the reload queued behind it has not run yet.
        game.close();
        // This show runs before the reload, so it fails with "not ready"; the idle after it then
        // finishes the reload, which gives the final load.
        manager.show(activity, "fullscreen-play");
        AdRecorder.idle();

        assertEquals(Arrays.asList("load", "show", "complete", "close",
                "error: Full Screen Video ad load failed, message = AD not ready now!", "load"), game.events);
        // A video played to the end is reported as complete.
        boolean reported = false;
        // Passes if any report line starts with complete for ad type 6; the rest of the message is
        // left free.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdEventReporter")) {
            reported |= item.msg.startsWith("complete: adType = 6");
        }
        assertTrue(reported);
    }

    @Test
    public void unitOfAPlatformWithoutFullScreenVideosIsPassedOver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdRecorder game = new AdRecorder();
        // Platform 3 comes first and has no full screen video, so the manager goes on to the
        // platform 1 unit.
        AdRecorder.start("6", "fullscreen-two", new AdPosition("3", "mb-fullscreen", null, 0),
                new AdPosition("1", "gdt-fullscreen", null, 0));

        FullScreenAdManager.getInstance().load(activity, "fullscreen-two", Configuration.ORIENTATION_PORTRAIT, game);
        AdRecorder.idle();

        // A single load and no error: the unit that was passed over sends nothing to the game.
        assertEquals(Collections.singletonList("load"), game.events);
        assertTrue(FullScreenAdManager.getInstance().isReady("fullscreen-two"));
    }
}
