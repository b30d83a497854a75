/*
 * Tests FullscreenHtmlDialog on a live activity. When shown, it loads the given URL into its
 * WebView, stretches its window to full width, and puts the builder's title in the navigation bar.
 * Back presses go through the WebView's history before the dialog closes, which the second test
 * checks by seeding the shadow WebView's history.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.Res;
import cn.m4399.operate.ui.base.BaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullscreenHtmlDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void showsTheUrlInAFullWidthWebViewUnderItsTitle() {
        FullscreenHtmlDialog dialog = new FullscreenHtmlDialog(activity, "https://www.example/landscape.html",
                new BaseDialog.DialogBuilder().title("Guide"));
        dialog.show();

        assertTrue(dialog.isShowing());
        WebView web = (WebView) dialog.findViewById(Res.id("m4399_native_webview"));
        assertEquals("https://www.example/landscape.html", shadowOf(web).getLastLoadedUrl());
        // The window attributes are read after show(), so the width checked is the one set when
        // the dialog is displayed.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        assertEquals("Guide", ((TextView) dialog.findViewById(Res.id("m4399_ope_id_tv_nav_title"))).getText().toString());
    }

    @Test
    public void backGoesThroughThePageHistoryBeforeClosing() {
        FullscreenHtmlDialog dialog = new FullscreenHtmlDialog(activity, "https://www.example/a.html",
                new BaseDialog.DialogBuilder());
        dialog.show();
        WebView web = (WebView) dialog.findViewById(Res.id("m4399_native_webview"));
        // The user follows a link on the page.
        shadowOf(web).pushEntryToHistory("https://www.example/a.html");
        shadowOf(web).pushEntryToHistory("https://www.example/b.html");

        // The dialog stays open and calls goBack once instead of dismissing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // After that single goBack the shadow history is left with one entry, so this press closes
        // the dialog.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }
}
