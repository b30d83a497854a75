/*
 * Exercises RewardVideoManager against the platform stubs. It covers a normal load, show, close
 * and reload, rotation past a failing unit, the error when every unit fails, and refusal of an
 * unknown position, of a load before init and of a second load inside a unit's interval. JUnit
 * builds a new instance per test method, so each test gets its own AdRecorder.
 */
package com.elvatix.adunion.reward;

import android.app.Activity;

import com.elvatix.adunion.AdRecorder;
import com.elvatix.adunion.core.AdSdkManager;
import com.elvatix.adunion.message.ErrorMessages;
import com.elvatix.adunion.sdk.model.AdPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoManagerTest {

    private Activity activity;
    private final AdRecorder game = new AdRecorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void loadThenShowRewardsAndCloses() {
        AdRecorder.start("5", "reward-play", new AdPosition("5", "pangle-reward", null, 0));

        RewardVideoManager.getInstance().loadAd(activity, "reward-play", game);
        AdRecorder.idle();
        assertEquals(Collections.singletonList("load"), game.events);

        RewardVideoManager.getInstance().showAd(activity, "reward-play");
        AdRecorder.idle();
        game.close();
        RewardVideoManager.getInstance().showAd(activity, "reward-play");
        AdRecorder.idle();
        // The closed ad is spent and loaded again at once, ready for the next show.
        assertEquals(Arrays.asList("load", "show", "complete", "close",
                "error: Reward Video ad load failed, message = AD not ready now!", "load"), game.events);
    }

    @Test
    public void aFailingUnitRotatesToTheNextOne() {
        // The platform 1 unit has an empty id, so its load fails and rotation moves on to the
        // platform 3 unit.
        AdRecorder.start("5", "reward-rotate", new AdPosition("1", "", null, 0),
                new AdPosition("3", "mb-reward", "mb-placement", 0));

        RewardVideoManager.getInstance().loadAd(activity, "reward-rotate", game);
        AdRecorder.idle();
        assertEquals(Collections.singletonList("load"), game.events);

        RewardVideoManager.getInstance().showAd(activity, "reward-rotate");
        AdRecorder.idle();
        // No close follows, because this test dismisses nothing.
        assertEquals(Arrays.asList("load", "show", "complete"), game.events);
    }

    @Test
    public void whenEveryUnitFailsTheGameGetsTheLastError() {
        // A single unit with an empty id: with nothing to rotate to, the game gets that unit's
        // error text, code 4001.
        AdRecorder.start("5", "reward-fail", new AdPosition("1", "", null, 0));

        RewardVideoManager.getInstance().loadAd(activity, "reward-fail", game);
        AdRecorder.idle();

        assertEquals(Collections.singletonList("error: Reward Video ad load failed, error code = 4001, message = posId is empty"),
                game.events);
    }

    @Test
    public void anUnknownPositionIsRefused() {
        AdRecorder.start("5", "reward-known", new AdPosition("5", "pangle-known", null, 0));

        // Loads a position id that start never configured.
        RewardVideoManager.getInstance().loadAd(activity, "reward-unknown", game);
        AdRecorder.idle();

        assertEquals(Collections.singletonList("error: Can not load ad,please check the posId is correct"), game.events);
    }

    @Test
    public void loadingBeforeTheStartIsRefused() throws Exception {
        // Clears AdSdkManager's private static instance field by reflection, which the manager
        // takes as not started.
        Field instance = AdSdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        RewardVideoManager.getInstance().loadAd(activity, "reward-unstarted", game);
        AdRecorder.idle();

        assertEquals(Collections.singletonList("error: Mob4399 SDK need initialization first"), game.events);
    }

    @Test
    public void aRequestInsideTheIntervalIsRefused() {
        // The last AdPosition argument, 60000, is the interval; the same number goes to
        // frequentRequestMessage to build the expected text.
        AdRecorder.start("5", "reward-throttle", new AdPosition("1", "gdt-throttle", null, 60000));
        RewardVideoManager.getInstance().loadAd(activity, "reward-throttle", game);
        AdRecorder.idle();

        // A second load of the same position right after the first succeeded, with Robolectric's
        // clock still well inside the 60000 interval.
        RewardVideoManager.getInstance().loadAd(activity, "reward-throttle", game);
        AdRecorder.idle();

        assertEquals(Arrays.asList("load", "error: " + ErrorMessages.frequentRequestMessage(60000)), game.events);
    }
}
