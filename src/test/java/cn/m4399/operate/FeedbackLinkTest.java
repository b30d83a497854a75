/*
 * Sends the feedback jump link with the fullscreen option through JumpRouter on the game activity.
 * It expects a full screen HTML dialog whose web view loads the service URL from the online
 * config.
 */
package cn.m4399.operate;

import android.webkit.WebView;

import cn.m4399.operate.component.FullscreenHtmlDialog;
import cn.m4399.operate.component.JumpRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackLinkTest {
    private final FloatFixture fixture = new FloatFixture();

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void feedbackLinkOpensTheServicePageFullScreen() throws Exception {
        fixture.start();
        // The link carries the fullscreen option as its query; the second argument is passed as
        // null.
        JumpRouter.dispatchUrl(fixture.game, null, "jump-to-feedback?fullscreen");
        FloatFixture.settle();

        FullscreenHtmlDialog dialog = (FullscreenHtmlDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = (WebView) dialog.findViewById(Res.id("m4399_native_webview"));
        // The expected URL is the service url in CoreFixtures.config().
        assertEquals("https://kf.example", shadowOf(web).getLastLoadedUrl());
    }
}
