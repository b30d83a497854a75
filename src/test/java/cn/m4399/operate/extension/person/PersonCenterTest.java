/*
 * Tests of the personal settings dialog opened by PersonCenterLauncher, and of the pages its rows
 * and links open. setUp starts the fixture with account and user-center routes, logs in "carol",
 * and registers four rows: protocol, id_card, bind_phone and cancel_account. Each row's ui_type
 * decides what a click does: "url" opens the row's page, "toast" shows its toast. Tests swap in
 * new rows for the same state partway through, and settingLoads counts requests to conf.html with
 * func=setting, which shows when the settings were fetched again.
 */
package cn.m4399.operate.extension.person;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.operate.CoreFixtures;
import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.component.JumpRouter;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.UserCenterWebDialog;
import cn.m4399.operate.stub.AccountRoutes;
import cn.m4399.operate.stub.StubServer;
import cn.m4399.operate.stub.UserCenterRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
    private final ExtFixture fixture = new ExtFixture();
    private final AccountRoutes accounts = new AccountRoutes();
    private final UserCenterRoutes userCenter = new UserCenterRoutes();
    private UserInfo user;

    @Before
    public void setUp() throws Exception {
        fixture.start(CoreFixtures.config("42"), accounts, userCenter);
        user = ExtFixture.login(accounts, "carol");
        userCenter.settings(user.state, rows("Bind a phone", "Real name"));
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * All five keys are always written, even when empty, so each row has the same shape.
     */
    private static JSONObject row(String label, String uiType, String title, String url, String toast) throws Exception {
        return new JSONObject().put("label", label).put("ui_type", uiType).put("title", title).put("url", url)
                .put("toast", toast);
    }

    /**
     * The two labels vary between tests. The id_card link carries
     * bindIdCardFragmentOrientation=landscape, which the real-name page strips and turns into its
     * orientation.
     */
    private static JSONObject rows(String phoneLabel, String idCardLabel) throws Exception {
        return new JSONObject()
                .put("protocol", row("Protocol", "url", "Terms", "https://m.example/terms", ""))
                .put("id_card", row(idCardLabel, "url", "Real name",
                        "https://m.example/realname?x=1&bindIdCardFragmentOrientation=landscape", ""))
                .put("bind_phone", row(phoneLabel, "url", "Phone", "https://m.example/phone", ""))
                .put("cancel_account", row("Cancel account", "toast", "", "", "Not available now"));
    }

    /**
     * Opens the settings and finds the dialog by the bind_phone row, which only the settings
     * dialog contains.
     */
    private Dialog openSettings() throws Exception {
        PersonCenterLauncher.open(fixture.game);
        return ExtFixture.dialogWith(Res.id("m4399_ope_id_ll_bind_phone"));
    }

    /**
     * The label is a TextView nested inside the row's container, so it takes two lookups.
     */
    private static String label(Dialog dialog, String row) {
        return ((TextView) dialog.findViewById(Res.id(row)).findViewById(Res.id("m4399_ope_id_user_center_setting")))
                .getText().toString();
    }

    /**
     * Goes over every request the fixture's server recorded, so the count includes the load made
     * when the settings first opened.
     */
    private int settingLoads() {
        int n = 0;
        for (StubServer.Request r : fixture.server.requests()) {
            if (r.path.endsWith("conf.html") && "setting".equals(r.param("func"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void authLinkOpensTheRealNamePageInTheOrientationItNames() throws Exception {
        // The "jump-to-auth-H5:" prefix is followed by the page address; orientation=portrait is
        // removed from the loaded URL and applied to the host activity.
        JumpRouter.dispatchUrl(fixture.game, null,
                "jump-to-auth-H5:https://m.example/auth?a=1&bindIdCardFragmentOrientation=portrait");

        OperateActivity host = Robolectric.buildActivity(OperateActivity.class, ExtFixture.started(fixture.game)).setup().get();
        WebView page = (WebView) host.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(Res.id("m4399_native_webview"));
        assertEquals("https://m.example/auth?a=1", shadowOf(page).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
    }

    @Test
    public void rowsDoWhatTheirUiTypeSays() throws Exception {
        Dialog settings = openSettings();
        assertEquals("Bind a phone", label(settings, "m4399_ope_id_ll_bind_phone"));
        assertEquals("Protocol", label(settings, "m4399_ope_id_ll_protocol"));

        // The protocol row has ui_type "url", so a click opens a UserCenterWebDialog on its url.
        settings.findViewById(Res.id("m4399_ope_id_ll_protocol")).performClick();
        Dialog terms = ExtFixture.dialog(UserCenterWebDialog.class);
        assertEquals("https://m.example/terms",
                shadowOf((WebView) terms.findViewById(Res.id("m4399_native_webview"))).getLastLoadedUrl());

        // The cancel_account row has ui_type "toast", so a click shows its toast text.
        settings.findViewById(Res.id("m4399_ope_id_ll_cancel_account")).performClick();
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Not available now".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void logoutAsksThenLogsOutAndClosesTheUserCenter() throws Exception {
        Dialog settings = openSettings();

        // Logout first asks for confirmation; the user stays valid until the positive button is
        // clicked.
        settings.findViewById(Res.id("m4399_ope_id_btn_logout_account")).performClick();
        Dialog ask = ExtFixture.dialogWith(Res.id("m4399_ope_id_btn_positive"));
        assertTrue(SdkManager.getInstance().getUserInfo().isValid());
        ask.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();
        // The logout completes on the main looper, so it is run here before the logout and the
        // closed dialog are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertFalse(SdkManager.getInstance().getUserInfo().isValid());
        assertFalse(settings.isShowing());
    }

    @Test
    public void boundPhoneReloadsTheRows() throws Exception {
        JSONObject unbound = rows("Bind a phone", "Real name");
        // A "prompt" key makes the row's prompt visible; the replacement rows have none, so it
        // must turn GONE.
        unbound.getJSONObject("bind_phone").put("prompt", "Not bound");
        userCenter.settings(user.state, unbound);
        final Dialog settings = openSettings();
        final View prompt = settings.findViewById(Res.id("m4399_ope_id_ll_bind_phone"))
                .findViewById(Res.id("m4399_ope_id_user_setting_prompt"));
        assertEquals(View.VISIBLE, prompt.getVisibility());

        settings.findViewById(Res.id("m4399_ope_id_ll_bind_phone")).performClick();
        Dialog bind = ExtFixture.dialogWith(Res.id("m4399_native_webview"));
        WebView page = (WebView) bind.findViewById(Res.id("m4399_native_webview"));
        assertEquals("https://m.example/phone", shadowOf(page).getLastLoadedUrl());
        // The new rows are in place before the callback so that the reload it triggers returns the
        // new label.
        userCenter.settings(user.state, rows("Phone 138****0000", "Real name"));

        // onResult with 2 closes the bind page at once; the reloaded label arrives later, hence
        // the wait below.
        ExtFixture.bridge(page, "bindPhoneCallback", "onResult", 2, "token");

        assertFalse(bind.isShowing());
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Phone 138****0000".equals(label(settings, "m4399_ope_id_ll_bind_phone"));
            }
        });
        assertEquals(View.GONE, prompt.getVisibility());
    }

    @Test
    public void realNamePageRefreshesTheAccountOnceClosed() throws Exception {
        final Dialog settings = openSettings();

        // A click on the id_card row launches an activity; the orientation parameter leaves "x=1"
        // in the URL and sets landscape.
        settings.findViewById(Res.id("m4399_ope_id_ll_id_card")).performClick();
        ActivityController<OperateActivity> host = Robolectric.buildActivity(OperateActivity.class, ExtFixture.started(fixture.game)).setup();
        BindIdCardFragment fragment = (BindIdCardFragment) host.get().getSupportFragmentManager().getFragments().get(0);
        WebView page = (WebView) fragment.getView().findViewById(Res.id("m4399_native_webview"));
        assertEquals("https://m.example/realname?x=1", shadowOf(page).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.get().getRequestedOrientation());

        // The realname/updated message keeps the host open; no reload is expected until it closes.
        ExtFixture.bridge(page, "AppBridge", "send", "{\"name\":\"sec:realname/updated\",\"params\":{}}");
        assertFalse(host.get().isFinishing());
        // The count is taken before closing, so the wait below can tell a new load from the first
        // one.
        final int loads = settingLoads();
        userCenter.settings(user.state, rows("Bind a phone", "Real name bound"));
        // finish followed by pause, stop and destroy runs the full close that triggers the
        // refresh.
        host.get().finish();
        host.pause().stop().destroy();

        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both a new load and the new label are required, so an old label cannot satisfy
                // the wait.
                return settingLoads() > loads
                        && "Real name bound".equals(label(settings, "m4399_ope_id_ll_id_card"));
            }
        });
        assertEquals(View.VISIBLE, settings.findViewById(Res.id("m4399_ope_id_ll_id_card")).getVisibility());
    }
}
