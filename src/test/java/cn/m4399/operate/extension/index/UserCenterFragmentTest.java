/*
 * Tests of the user-center fragment: what its page learns through the personalCenter and
 * accountAction bridges, and what the fragment does when the page calls them. There is no @Before;
 * each test calls open, which starts the fixture with the given config and with account,
 * complaint, user-center and pay routes. It then logs in "alice", launches the fragment and builds
 * its OperateActivity from the captured intent. The page and fragment fields are filled only by
 * open, so webView, call and lastUrl work only after it has run.
 */
package cn.m4399.operate.extension.index;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.CoreFixtures;
import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.stub.AccountRoutes;
import cn.m4399.operate.stub.ComplaintRoutes;
import cn.m4399.operate.stub.PayRoutes;
import cn.m4399.operate.stub.UserCenterRoutes;
import cn.m4399.operate.ui.base.LoadingDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    /**
     * The fragment is launched with this address and it must be the first URL the page loads.
     */
    private static final String PAGE = "https://m.example/uc";
    private final ExtFixture fixture = new ExtFixture();
    private final AccountRoutes accounts = new AccountRoutes();
    private final ComplaintRoutes complaints = new ComplaintRoutes();
    private final UserCenterRoutes userCenter = new UserCenterRoutes();
    private UserInfo user;
    private OperateActivity page;
    private UserCenterFragment fragment;

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * The config is a parameter so that a test could open the page under a different one; every
     * test here passes "42".
     */
    private void open(JSONObject config) throws Exception {
        fixture.start(config, accounts, complaints, userCenter,
                new PayRoutes().game(CoreFixtures.GAME_KEY, "union-uc", new JSONObject(), null));
        user = ExtFixture.login(accounts, "alice");
        // Registers alice's state with the complaint routes so the fragment's unread-complaint
        // query has a user to answer for.
        complaints.user(user.state);

        UserCenterFragment.launch(fixture.game, PAGE);

        Intent intent = shadowOf(fixture.game).getNextStartedActivity();
        page = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        Fragment shown = page.getSupportFragmentManager().getFragments().get(0);
        // The cast fails, and so does the test, if the first fragment is not a UserCenterFragment.
        fragment = (UserCenterFragment) shown;
    }

    private WebView webView() {
        return (WebView) fragment.getView().findViewById(Res.id("m4399_native_webview"));
    }

    /**
     * Runs a bridge method on this page's WebView, passing any arguments on unchanged.
     */
    private Object call(String bridge, String method, Object... args) throws Exception {
        return ExtFixture.bridge(webView(), bridge, method, args);
    }

    /**
     * The last loaded URL covers both page loads and the javascript: URLs the fragment injects,
     * which the change tests rely on.
     */
    private String lastUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    @Test
    public void pageAnswersTheUserAndTheGameThroughItsBridge() throws Exception {
        open(CoreFixtures.config("42"));

        assertEquals(PAGE, lastUrl());
        // The user bridge returns a JSON string with the uid, state and access token of the user
        // who is logged in.
        JSONObject json = new JSONObject((String) call("personalCenter", "user"));
        assertEquals(user.uid, json.getString("uid"));
        assertEquals(user.state, json.getString("state"));
        assertEquals(user.accessToken, json.getString("accessToken"));
        assertEquals(CoreFixtures.GAME_KEY, call("personalCenter", "gameKey"));
        assertEquals(SdkManager.getInstance().getDeviceId(), call("personalCenter", "udId"));
        assertEquals(SdkManager.getInstance().getDeviceModel(), call("personalCenter", "device"));
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The outer call must be named through the enclosing instance, because
                // Callable.call hides it inside this class.
                return "union-uc".equals(UserCenterFragmentTest.this.call("personalCenter", "gameUnion"));
            }
        });
    }

    @Test
    public void pageIsToldOfUserChangesAndUnreadComplaints() throws Exception {
        open(CoreFixtures.config("42"));

        // Logging in "bob" while the page is open makes the fragment call window.userRefresh() at
        // once, with no wait.
        ExtFixture.login(accounts, "bob");
        assertEquals("javascript:window.userRefresh();", lastUrl());

        // Marks complaint "c-9" answered for bob's state. Replaying onPageFinished makes the
        // fragment query again, and once the unread answer arrives it calls
        // window.msgRedDotVisible().
        complaints.user(SdkManager.getInstance().getUserInfo().state)
                .answered(SdkManager.getInstance().getUserInfo().state, "c-9");
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), PAGE);
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "javascript:window.msgRedDotVisible();".equals(lastUrl());
            }
        });
    }

    @Test
    public void personalSettingsOpenFromThePage() throws Exception {
        open(CoreFixtures.config("42"));
        // Only a bind_phone row is set, after open and before the click; the protocol row has no
        // entry, so it stays GONE.
        userCenter.settings(user.state, new JSONObject().put("bind_phone",
                new JSONObject().put("label", "Bind a phone").put("ui_type", "url").put("url", "https://m.example/phone")));

        call("personalCenter", "personalSettingClick");

        Dialog settings = ExtFixture.dialogWith(Res.id("m4399_ope_id_ll_bind_phone"));
        assertEquals(View.VISIBLE, settings.findViewById(Res.id("m4399_ope_id_ll_bind_phone")).getVisibility());
        assertEquals(View.GONE, settings.findViewById(Res.id("m4399_ope_id_ll_protocol")).getVisibility());
    }

    @Test
    public void recommendedItemCalledOffTheMainThreadOpensItsPage() throws Exception {
        open(CoreFixtures.config("42"));

        // A WebView calls JavaScript interfaces off the main thread, so the bridge call is made
        // from its own thread; join makes sure it has returned before the dialog is looked up.
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name becomes the dialog's title and the url its page, as the assertions
                    // below check.
                    call("personalCenter", "recommendItemClick", "{\"name\":\"Tanks\",\"url\":\"https://m.example/tanks\",\"id\":12}");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        bridgeThread.start();
        bridgeThread.join();

        Dialog dialog = ExtFixture.dialog(UserCenterWebDialog.class);
        WebView web = (WebView) dialog.findViewById(Res.id("m4399_native_webview"));
        assertEquals("https://m.example/tanks", shadowOf(web).getLastLoadedUrl());
        assertEquals("Tanks", ((TextView) dialog.findViewById(Res.id("m4399_ope_id_tv_nav_title"))).getText().toString());
    }

    @Test
    public void backPressedClosesTheUserCenter() throws Exception {
        open(CoreFixtures.config("42"));

        // backPressed finishes the host activity at once.
        call("personalCenter", "backPressed");

        assertTrue(page.isFinishing());
    }

    @Test
    public void kickOutClosesTheUserCenterWithItsToast() throws Exception {
        open(CoreFixtures.config("42"));

        // The toast text comes from the JSON argument; the activity finishes later, so it is
        // awaited before the toast is checked.
        call("accountAction", "kickOut", "{\"toast\":\"Logged in elsewhere\"}");
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        });

        assertEquals("Logged in elsewhere", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountStartsTheSwitch() throws Exception {
        open(CoreFixtures.config("42"));

        // With switching enabled, the first call shows a LoadingDialog.
        call("personalCenter", "switchAccount");

        // The switch shows its loading dialog until the servers have answered its preparation.
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog loading = ShadowDialog.getLatestDialog();
                return loading instanceof LoadingDialog && !loading.isShowing();
            }
        });

        // Switching is turned off in the live config, so the next call only shows the
        // switch-account message as a toast, and at once.
        SdkManager.getInstance().getConfig().switchAccount.enabled = false;
        call("personalCenter", "switchAccount");
        assertEquals(Res.getString(Res.string("m4399_ope_index_switch_account_msg")), ShadowToast.getTextOfLatestToast());
    }
}
