/*
 * Exercises JumpRouter.dispatchUrl across its link kinds. Copy links go to the clipboard with a
 * toast, jump-to-server links open CustomerServiceFragment, plain URLs open TranslucentFragment,
 * and scheme links without a numeric id open nothing. Each opened page is checked by taking the
 * intent recorded on the shadow activity, building OperateActivity from it, and reading the first
 * fragment's WebView URL and navigation title.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.Res;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JumpRouterTest {
    private Activity activity;

    @Before
    public void setUp() {
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the activity the router asked for and returns the fragment it shows. */
    private Fragment openedPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Every page opened by the router must go through OperateActivity; the assert fails fast
        // if another activity was started.
        assertEquals(OperateActivity.class.getName(), intent.getComponent().getClassName());
        OperateActivity page = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        // The first fragment is the page itself, because the host shows only what the intent
        // describes.
        return page.getSupportFragmentManager().getFragments().get(0);
    }

    private static String loadedUrl(Fragment page) {
        WebView web = (WebView) page.getView().findViewById(Res.id("m4399_native_webview"));
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String navTitle(Fragment page) {
        return ((TextView) page.getView().findViewById(Res.id("m4399_ope_id_tv_nav_title"))).getText().toString();
    }

    @Test
    public void copyLinkCopiesTheTextAndToasts() {
        // The second argument is null in every test, and routing still works without it.
        JumpRouter.dispatchUrl(activity, null, "copy:GIFT-2024");

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Res.getString(Res.string("m4399_ope_auth_copy_success")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverLinkOpensCustomerServicePageWithItsTitle() {
        // The title query parameter is taken out of the URL: the page loads the URL with only
        // gid=7 and shows "Help" as its title.
        JumpRouter.dispatchUrl(activity, null, "jump-to-server:https://kf.example/chat?gid=7&title=Help");

        Fragment page = openedPage();
        assertSame(CustomerServiceFragment.class, page.getClass());
        assertEquals("https://kf.example/chat?gid=7", loadedUrl(page));
        assertEquals("Help", navTitle(page));
    }

    @Test
    public void serverLinkWithoutTitleUsesTheCustomerServiceTitle() {
        // With no title parameter, the navigation bar falls back to the customer service web title
        // string.
        JumpRouter.dispatchUrl(activity, null, "jump-to-server:https://kf.example/chat");

        Fragment page = openedPage();
        assertEquals("https://kf.example/chat", loadedUrl(page));
        assertEquals(Res.getString(Res.string("m4399_ope_index_customer_service_web_title")), navTitle(page));
    }

    @Test
    public void otherLinkOpensGenericPageWithCustomTitle() {
        // The suffix is split off even though the URL has no "?", leaving the plain news.html URL
        // and the title "News".
        JumpRouter.dispatchUrl(activity, null, "https://www.example/news.html&android-custom-title=News");

        Fragment page = openedPage();
        assertSame(TranslucentFragment.class, page.getClass());
        assertEquals("https://www.example/news.html", loadedUrl(page));
        assertEquals("News", navTitle(page));
        assertEquals(View.VISIBLE, page.getView().findViewById(Res.id("m4399_ope_id_nav_bar")).getVisibility());
    }

    @Test
    public void linksWithoutANumericIdOpenNothing() {
        // One link carries a page URL and the other the word latest; neither has a numeric id, so
        // neither starts an activity.
        JumpRouter.dispatchUrl(activity, null, "jump-to-game-box-activies:https://www.example/act/summer.html");
        JumpRouter.dispatchUrl(activity, null, "jump-to-post-detail:latest");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherLinkWithoutTitleHidesTheNavigationBar() {
        // With no custom title suffix, the generic page hides its navigation bar completely.
        JumpRouter.dispatchUrl(activity, null, "https://www.example/plain.html");

        Fragment page = openedPage();
        assertEquals("https://www.example/plain.html", loadedUrl(page));
        assertEquals(View.GONE, page.getView().findViewById(Res.id("m4399_ope_id_nav_bar")).getVisibility());
    }
}
