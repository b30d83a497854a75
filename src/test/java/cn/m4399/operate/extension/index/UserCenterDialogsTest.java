/*
 * Robolectric tests that open the user-center web dialogs against stub routes and check the page
 * each one loads, its title, and what its JavaScript bridges answer or do. Before each test the
 * fixture starts with config "42" and the account and user-center routes, and "dave" logs in, so
 * every dialog sees a valid user. After each test the fixture is stopped so nothing carries over.
 * Calls into a page go through ExtFixture.bridge with a bridge name and a method name. Outcomes
 * that arrive later are awaited with ExtFixture.until, which checks a condition until it holds.
 */
package cn.m4399.operate.extension.index;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.SpannedString;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.CoreFixtures;
import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.component.FullscreenHtmlDialog;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.person.CancelAccountHtmlDialog;
import cn.m4399.operate.stub.AccountRoutes;
import cn.m4399.operate.stub.UserCenterRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterDialogsTest {
    /**
     * JUnit builds a new instance for each test, so these fields and the routes they hold are
     * fresh every time.
     */
    private final ExtFixture fixture = new ExtFixture();
    private final AccountRoutes accounts = new AccountRoutes();
    private final UserCenterRoutes userCenter = new UserCenterRoutes();
    /**
     * Set in setUp; its state is the key that the stub routes and the bridge answers are checked
     * against.
     */
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        // The routes are handed to start so they are served; start must run before login, which
        // goes through the account routes.
        fixture.start(CoreFixtures.config("42"), accounts, userCenter);
        user = ExtFixture.login(accounts, "dave");
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Every dialog here hosts its page under the same view id, so one lookup serves them all; the
     * cast fails if that view is not a WebView.
     */
    private static WebView page(Dialog dialog) {
        return (WebView) dialog.findViewById(Res.id("m4399_native_webview"));
    }

    @Test
    public void webDialogOpensItsPageUnderItsTitle() throws Exception {
        // The dialog is shown first so that ExtFixture.dialog can find it by class.
        new UserCenterWebDialog(fixture.game, "News", "https://m.example/news").show();

        Dialog dialog = ExtFixture.dialog(UserCenterWebDialog.class);
        assertEquals("https://m.example/news", shadowOf(page(dialog)).getLastLoadedUrl());
        assertEquals("News", ((TextView) dialog.findViewById(Res.id("m4399_ope_id_tv_nav_title"))).getText().toString());
        // Even the plain web dialog registers the accountAction bridge; the fragment tests call
        // kickOut on a bridge of the same name.
        assertNotNull(((ShadowWebView) shadowOf(page(dialog))).getJavascriptInterface("accountAction"));
    }

    @Test
    public void reportDialogHandsThePageItsArgumentsAndTheServiceEntry() throws Exception {
        // The service entry is registered before the dialog opens so the dialog's lookup finds it;
        // the service icon appears only after that answer, hence the wait below.
        userCenter.customer(user.state, "https://kf.example/entry", new JSONObject().put("title", "Service"));

        final ReportViolationDialog report = new ReportViolationDialog(fixture.game,
                Collections.singletonMap("role", "r1"), "Report", "https://m.example/report");
        report.show();

        assertEquals("https://m.example/report", shadowOf(page(report)).getLastLoadedUrl());
        // The arg bridge returns a JSON string that merges the game key and the user's state with
        // the constructor's map, so "role" comes back as "r1".
        JSONObject arg = new JSONObject((String) ExtFixture.bridge(page(report), "reportViolationNatives", "arg"));
        assertEquals(CoreFixtures.GAME_KEY, arg.getString("game_key"));
        assertEquals(user.state, arg.getString("state"));
        assertEquals("r1", arg.getString("role"));
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return report.findViewById(Res.id("m4399_ope_id_iv_service")).getVisibility() == View.VISIBLE;
            }
        });

        // A successful commit makes the dialog dismiss itself, but not at once, so the test waits
        // until it is no longer showing.
        ExtFixture.bridge(page(report), "CommitComplaintsSuccess", "onCommitSuccess");
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !report.isShowing();
            }
        });
    }

    @Test
    public void cancelAccountPageAnswersTheLoginTypeAndLogsOut() throws Exception {
        final CancelAccountHtmlDialog cancel = new CancelAccountHtmlDialog(fixture.game, "https://m.example/cancel");
        cancel.show();
        assertEquals("https://m.example/cancel", shadowOf(page(cancel)).getLastLoadedUrl());
        // The login made in setUp is reported to the page as type "4399".
        assertEquals("4399", ExtFixture.bridge(page(cancel), "AppBridge", "getLoginType"));

        // Logout both closes the dialog and clears the SDK's user, which the final assertion
        // checks.
        ExtFixture.bridge(page(cancel), "AppBridge", "logout");
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cancel.isShowing();
            }
        });
        assertFalse(SdkManager.getInstance().getUserInfo().isValid());
    }

    @Test
    public void cancelAccountPageClosesItselfOnFinish() throws Exception {
        CancelAccountHtmlDialog cancel = new CancelAccountHtmlDialog(fixture.game, "https://m.example/cancel");
        cancel.show();

        // Unlike logout, finish with false closes the dialog at once, with no wait, and keeps the
        // user logged in.
        ExtFixture.bridge(page(cancel), "AppBridge", "finish", false);

        assertFalse(cancel.isShowing());
        assertTrue(SdkManager.getInstance().getUserInfo().isValid());
    }

    @Test
    public void orientationPageOpensInTheOrientationItsLinkAsks() throws Exception {
        // The last argument names the query parameter that carries the orientation; this link has
        // no "o", so the page opens in an OperateActivity held in portrait.
        OrientationDialog.launch(fixture.game, "Guide", "https://m.example/guide?a=1", "o");
        // The launch only records an intent; building OperateActivity from it runs the page for
        // real.
        Intent intent = shadowOf(fixture.game).getNextStartedActivity();
        OperateActivity host = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        // The user-center page is taken from the first fragment the host activity holds.
        WebView webView = (WebView) host.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(Res.id("m4399_native_webview"));
        assertEquals("https://m.example/guide?a=1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());

        // A title of any CharSequence is accepted; with o=landscape the page opens in a
        // FullscreenHtmlDialog instead, and "&o=landscape" is dropped from the loaded URL.
        OrientationDialog.launch(fixture.game, new SpannedString("Guide"), "https://m.example/guide?a=1&o=landscape", "o");
        Dialog full = ExtFixture.dialog(FullscreenHtmlDialog.class);
        assertEquals("https://m.example/guide?a=1", shadowOf(page(full)).getLastLoadedUrl());
    }
}
