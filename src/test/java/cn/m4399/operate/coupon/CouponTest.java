/*
 * Integration tests for the coupon popups, driven through ExtFixture and a StubServer loaded with
 * CouponRoutes. Each test first stores per-state answers in the routes, optionally registers a
 * game box router intent, then starts the fixture and logs a user in. After that it triggers a
 * fetch and finds the resulting dialog by a view id it contains. Router jumps are checked by
 * reading the JSON extra of the intent started on the fixture's game activity, and server traffic
 * is checked by filtering recorded requests by path and the state parameter. The covered flow runs
 * from the login notice, through VIP coupons, to the coupon popup, along with per-interval limits,
 * button funcs and the coupon list page.
 */
package cn.m4399.operate.coupon;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.CoreFixtures;
import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.Res;
import cn.m4399.operate.account.notice.PopupWindowManager;
import cn.m4399.operate.stub.CouponRoutes;
import cn.m4399.operate.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    /**
     * STATE is the session state the first user logs in with. Routes are keyed by it, and requests
     * are matched on it.
     */
    private static final String STATE = "state-7";
    private final ExtFixture fixture = new ExtFixture();
    /**
     * The routes are filled in by each test before start(), so the server answers with that test's
     * data.
     */
    private final CouponRoutes routes = new CouponRoutes();

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * The fixture must be running before login, and every fetch in a test depends on this order.
     */
    private void start() throws Exception {
        fixture.start(CoreFixtures.config("42"), routes);
        ExtFixture.login("1007", STATE, "session-7");
    }

    private static JSONObject button(String name, String func, String url) throws Exception {
        return new JSONObject().put("name", name).put("func", func).put("url", url);
    }

    /**
     * Every coupon has id 9 and quota 10 with icon title "New", which the asserts later read back
     * as "9", "10" and "New".
     */
    private static JSONObject coupon(int type, JSONObject config) throws Exception {
        return new JSONObject().put("id", 9).put("quota", 10).put("type", type).put("name", "<b>10 off</b>")
                .put("desc", "From 50").put("icon_type", 1).put("icon_title", "New").put("config", config);
    }

    /**
     * Registers a resolvable activity for the game box router action, so router buttons have a
     * target to start.
     */
    private static void installGameBox() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.m4399.gamecenter";
        info.activityInfo.name = "com.m4399.gamecenter.Router";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.m4399.gamecenter.action.ROUTER").setPackage("com.m4399.gamecenter"), info);
    }

    /**
     * The router payload is the "json" string extra of the last intent started on the fixture's
     * game.
     */
    private String routed() throws Exception {
        return ExtFixture.started(fixture.game).getStringExtra("json");
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(Res.id(id)).performClick();
    }

    @Test
    public void loginShowsNoticeThenVipCouponsThenCouponPopup() throws Exception {
        // The notice body has four lines, yet the dialog is expected to show only the first three;
        // the bold tags in the title are stripped.
        routes.notice(STATE, "VIP <b>upgraded</b>", "line 1\nline 2\nline 3\nline 4", "See coupons")
                .vipCoupons(STATE, new JSONArray()
                                .put(new JSONObject().put("id", "v1").put("name", "VIP 5").put("quota", 5))
                                .put(new JSONObject().put("id", "v2").put("name", "VIP 8").put("quota", 8)),
                        new JSONObject().put("title", "VIP coupons").put("btn_x", new JSONObject())
                                .put("btn_ok", button("Go", "jump-to-game-box-activies", "https://a.example/act/321.html"))
                                .put("btn_cancel", button("Later", "close", "")))
                .coupon(STATE, coupon(1, new JSONObject().put("title", "A coupon")
                        .put("btn_ok", button("Get", "close_get", ""))));
        installGameBox();
        start();

        // A login change is what starts the chain of notice, then VIP coupons, then coupon popup.
        PopupWindowManager.getInstance().onLoginChanged(true);

        Dialog notice = ExtFixture.dialogWith(Res.id("m4399_ope_vip_upgrade_ll"));
        assertEquals("VIP upgraded", ((TextView) notice.findViewById(Res.id("m4399_ope_id_tv_coupon_dialog_title")))
                .getText().toString());
        LinearLayout lines = (LinearLayout) notice.findViewById(Res.id("m4399_ope_vip_upgrade_ll"));
        assertEquals(3, lines.getChildCount());
        assertEquals("line 3", ((TextView) lines.getChildAt(2)).getText().toString());

        // The notice's get button closes it and opens the VIP coupon dialog, with one page for
        // each of the two VIP coupons.
        click(notice, "m4399_ope_id_btn_coupon_get");
        Dialog vip = ExtFixture.dialogWith(Res.id("m4399_ope_vip_coupon_new_viewPager"));
        assertFalse(notice.isShowing());
        assertEquals(2, ((ViewPager) vip.findViewById(Res.id("m4399_ope_vip_coupon_new_viewPager")))
                .getAdapter().getCount());
        // Showing the VIP dialog also sends a read request for this state, and the test waits
        // until the server has recorded it.
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StubServer.Request r : fixture.server.requests()) {
                    if (r.path.endsWith("boxVip-read.html") && STATE.equals(r.param("state"))) {
                        return true;
                    }
                }
                return false;
            }
        });

        // The ok button's func is jump-to-game-box-activies, so the number in the URL, 321,
        // becomes the id of an activityDetail route.
        click(vip, "m4399_ope_id_btn_coupon_box");
        JSONObject activity = new JSONObject(routed());
        assertEquals("activityDetail", activity.getString("router"));
        assertEquals(321, activity.getJSONObject("params").getInt("id"));

        // Closing the VIP dialog moves on to the coupon popup, which shows quota 10 and the icon
        // title "New".
        click(vip, "m4399_ope_id_iv_coupon_close");
        Dialog popup = ExtFixture.dialogWith(Res.id("m4399_ope_new_coupon_icon"));
        assertEquals("10", ((TextView) popup.findViewById(Res.id("m4399_ope_id_tv_coupon_quota"))).getText().toString());
        assertEquals("New", ((TextView) popup.findViewById(Res.id("m4399_ope_new_coupon_icon"))).getText().toString());
    }

    @Test
    public void couponButtonsDoWhatTheirFuncSays() throws Exception {
        // An interval of 0 lets the second fetch in this test show a popup again straight away.
        routes.interval(0).coupon(STATE, coupon(1, new JSONObject().put("title", "A coupon")
                .put("btn_ok", button("Get", "close_get", ""))));
        installGameBox();
        start();

        CouponPopup.fetchCoupon();
        Dialog get = ExtFixture.dialogWith(Res.id("m4399_ope_new_coupon_icon"));
        // The close_get func dismisses the dialog and toasts the get success string.
        click(get, "m4399_ope_id_btn_coupon_get");
        assertFalse(get.isShowing());
        assertEquals(Res.getString("m4399_ope_account_coupon_dialog_get_success"), ShadowToast.getTextOfLatestToast());

        // A type 3 coupon with both buttons shows the button parent row.
        routes.coupon(STATE, coupon(3, new JSONObject().put("title", "Two buttons")
                .put("btn_ok", button("Use", "jump-to-post-coupon", ""))
                .put("btn_cancel", button("Close", "close", ""))));
        CouponPopup.fetchCoupon();
        final Dialog two = ExtFixture.dialogWith(Res.id("m4399_ope_new_coupon_icon"));
        assertNotSame(get, two);
        assertEquals(View.VISIBLE, two.findViewById(Res.id("m4399_ope_id_rl_coupon_btn_parent")).getVisibility());

        // jump-to-post-coupon routes to couponDetail with couponId "9" as a string, and the dialog
        // stays open.
        click(two, "m4399_ope_id_btn_coupon_box");
        JSONObject target = new JSONObject(routed());
        assertEquals("couponDetail", target.getString("router"));
        assertEquals("9", target.getJSONObject("params").getString("couponId"));
        assertTrue(two.isShowing());

        // The cancel button's func is close, so only this button dismisses the two-button dialog.
        click(two, "m4399_ope_id_btn_coupon_cancel");
        assertFalse(two.isShowing());
    }

    @Test
    public void popupShowsAUserOneCouponPerInterval() throws Exception {
        JSONObject config = new JSONObject().put("title", "A coupon").put("btn_ok", button("Get", "close", ""));
        routes.coupon(STATE, coupon(1, config)).coupon("state-8", coupon(2, config));
        start();

        // This test keeps the default interval, so a second fetch for the same user must not show
        // another dialog.
        CouponPopup.fetchCoupon();
        Dialog first = ExtFixture.dialogWith(Res.id("m4399_ope_new_coupon_icon"));
        click(first, "m4399_ope_id_btn_coupon_get");

        CouponPopup.fetchCoupon();
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popups(STATE).size() == 2;
            }
        });
        StubServer.Request again = popups(STATE).get(1);
        // The repeat request carries connects and last_time values, and the server uses them to
        // apply the interval.
        assertFalse(again.param("connects").isEmpty());
        assertFalse(again.param("last_time").isEmpty());
        // The short wait and the looper idle give any late popup time to appear; the latest dialog
        // is still the first one.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(first, ShadowDialog.getLatestDialog());

        // A different user has their own interval: their first request has no connects, and their
        // popup shows at once.
        ExtFixture.login("1008", "state-8", "session-8");
        CouponPopup.fetchCoupon();
        Dialog other = ExtFixture.dialogWith(Res.id("m4399_ope_new_coupon_icon"));
        assertNotSame(first, other);
        assertTrue(popups("state-8").get(0).param("connects").isEmpty());
    }

    @Test
    public void vipAnswerWithoutCouponsGoesOnToTheCouponPopup() throws Exception {
        // A VIP answer with a null coupon list shows no VIP dialog and goes straight on to the
        // coupon popup.
        routes.vipCoupons(STATE, null, new JSONObject().put("title", "VIP coupons"))
                .coupon(STATE, coupon(1, new JSONObject().put("title", "A coupon")));
        start();

        VipCoupon.fetchVipCoupon();

        ExtFixture.dialogWith(Res.id("m4399_ope_new_coupon_icon"));
    }

    /**
     * Collects, in server order, the coupon fetch requests that were sent with the given state.
     */
    private List<StubServer.Request> popups(String state) {
        List<StubServer.Request> found = new ArrayList<>();
        for (StubServer.Request r : fixture.server.requests()) {
            if (r.path.endsWith("gbcoupon-getNew.html") && state.equals(r.param("state"))) {
                found.add(r);
            }
        }
        return found;
    }

    @Test
    public void couponListOpensTheUsersCouponPage() throws Exception {
        start();

        // The list dialog loads the list page URL, built from the coupon id "c5" and the logged-in
        // user's state.
        new CouponListDialog(fixture.game, "c5", "").show();

        Dialog list = ExtFixture.dialogWith(Res.id("m4399_native_webview"));
        String url = shadowOf((WebView) list.findViewById(Res.id("m4399_native_webview"))).getLastLoadedUrl();
        assertTrue(url, url.contains("gbcoupon-list.html") && url.contains("id=c5") && url.contains("state=" + STATE));
    }
}
