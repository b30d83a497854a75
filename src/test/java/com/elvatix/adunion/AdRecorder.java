/*
 * Implements all three callback interfaces, so one object can be handed to any ad manager. Each
 * callback variant maps onto one of a few words (load, show, click, complete, skipped, close, or
 * "error: " plus the message), so tests compare one list whatever a platform calls its callbacks.
 * The static start and idle methods drive the library and the main looper, and close ends an ad
 * that is on screen.
 */
package com.elvatix.adunion;

import android.os.Looper;
import android.view.View;

import com.elvatix.adunion.core.AdSdkManager;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.listener.AdCallback;
import com.elvatix.adunion.listener.AdEventListener;
import com.elvatix.adunion.listener.RewardCallback;
import com.elvatix.adunion.sdk.model.AdPosition;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side in the ad tests: starts the library with one position and records every callback
 * the game gets, in order.
 */
public class AdRecorder implements RewardCallback, AdEventListener, AdCallback {

    /**
     * Only ever grows, and tests assert on its exact order, so a callback that fires twice is
     * recorded twice.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Set only by onLoaded(View); stays null until a banner load reports its view.
     */
    public View banner;

    /**
     * Starts the library with the three platforms and one position of the given ad type.
     */
    public static void start(String adType, String positionId, AdPosition... units) {
        // Platform ids 1, 3 and 5 each get an app id; only platform 3 also gets a second value.
        Map<String, PlatformData> platforms = new HashMap<>();
        platforms.put("1", new PlatformData("1", "gdt-app", null));
        platforms.put("3", new PlatformData("3", "mb-app", "mb-key"));
        platforms.put("5", new PlatformData("5", "pangle-app", null));
        Map<String, Map<String, List<AdPosition>>> positions = new HashMap<>();
        // Keyed by ad type, then by position id, and holding just this one type and one position.
        positions.put(adType, Collections.singletonMap(positionId, Arrays.asList(units)));
        AdSdkManager.init(RuntimeEnvironment.getApplication(), true, platforms, positions);
        // Runs whatever init queued on the main looper before start returns.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the shown ad's screen and runs tasks until the game hears it: the reload is queued. */
    public void close() {
        ShadowDialog.getLatestDialog().dismiss();
        // Runs one task at a time and stops as soon as close is recorded, so tasks queued after
        // it, such as the reload, stay pending for the test to run later.
        while (!events.contains("close")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Override
    public void onLoad() {
        events.add("load");
    }

    @Override
    public void onLoaded() {
        events.add("load");
    }

    @Override
    public void onLoaded(View view) {
        banner = view;
        events.add("load");
    }

    @Override
    public void onAdLoaded() {
        events.add("load");
    }

    @Override
    public void onShow() {
        events.add("show");
    }

    @Override
    public void onAdShow() {
        events.add("show");
    }

    @Override
    public void onClick() {
        events.add("click");
    }

    @Override
    public void onAdVideoBarClick() {
        events.add("click");
    }

    @Override
    public void onClicked() {
        events.add("click");
    }

    @Override
    public void onAdClicked() {
        events.add("click");
    }

    @Override
    public void onVideoAdComplete() {
        events.add("complete");
    }

    /**
     * The only callback that can record skipped.
     */
    @Override
    public void onComplete(boolean skipped) {
        events.add(skipped ? "skipped" : "complete");
    }

    @Override
    public void onClose() {
        events.add("close");
    }

    @Override
    public void onClosed() {
        events.add("close");
    }

    @Override
    public void onAdClosed() {
        events.add("close");
    }

    /**
     * Each error callback records the message after the prefix "error: ", so tests match the full
     * text.
     */
    @Override
    public void onError(String message) {
        events.add("error: " + message);
    }

    @Override
    public void onFailed(String message) {
        events.add("error: " + message);
    }

    @Override
    public void onAdError(String message) {
        events.add("error: " + message);
    }
}
