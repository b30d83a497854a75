/*
 * Checks that AdSdkManager.init starts each platform with its app id. It does so by reading the
 * messages each platform wrote under its own tag in Robolectric's ShadowLog. A second test checks
 * that a platform with an empty app id logs a failure.
 */
package com.elvatix.adunion;

import com.elvatix.adunion.core.AdSdkManager;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.sdk.model.AdPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdSdkManagerTest {

    /**
     * Collects, in order, the messages logged under one tag; a tag with no entries gives an empty
     * list.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startInitialisesEachPlatformWithItsAppId() {
        // The ad type and position play no part here; the asserts look only at init logs and the
        // AdSdkManager state.
        AdRecorder.start("5", "start-reward", new AdPosition("5", "start-unit", null, 0));

        assertTrue(logs("GDTAdSdk").contains("init success: appId = gdt-app"));
        assertTrue(logs("b").contains("mb-app"));
        assertTrue(logs("b").contains("onInitSuccess"));
        assertTrue(logs("c").contains("pangle-app"));
        assertTrue(logs("c").contains("success: TouTiao"));
        assertEquals(RuntimeEnvironment.getApplication(), AdSdkManager.getContext());
        // start always passes true as the debug flag.
        assertTrue(AdSdkManager.isDebug());
    }

    @Test
    public void aPlatformWithoutAppIdFailsItsInit() {
        Map<String, PlatformData> platforms = new HashMap<>();
        // An empty app id while the key is still set.
        platforms.put("3", new PlatformData("3", "", "mb-key"));
        AdSdkManager.init(RuntimeEnvironment.getApplication(), false, platforms,
                Collections.<String, Map<String, List<AdPosition>>>emptyMap());
        AdRecorder.idle();

        assertTrue(logs("b").contains("onInitFail：msg = app id is empty"));
    }
}
