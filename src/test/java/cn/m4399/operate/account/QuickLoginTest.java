/*
 * Exercises the quick-login page, which offers the phone number reported by the SIM, against
 * routes that know a carrier line for the fixture's client id. setUp starts the fixture, registers
 * that line and turns on the quick-login preference. Each test sets the SIM operator with sim
 * before authenticate, because the operator decides whether QuickLoginFragment or LoginWebFragment
 * opens. From the quick page, confirming logs in directly, while either link hands over to the web
 * login and finishes the page.
 */
package cn.m4399.operate.account;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cn.m4399.operate.AwaitResult;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.stub.AccountRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest {
    /**
     * Eleven digits; the SIM reports it with a +86 prefix and the page shows it masked.
     */
    private static final String PHONE = "13812345678";
    private final AccountFixture fixture = new AccountFixture();

    @Before
    public void setUp() throws Exception {
        fixture.start(new JSONObject());
        fixture.routes.carrierLine(AccountFixture.CLIENT_ID, PHONE);
        // The preference that lets the login take the quick path at all.
        Prefs.putBoolean("Login.KEY_USE_QUICK_LOGIN", true);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    private static void sim(String operator) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator(operator);
        // The line number carries the +86 country prefix, yet the account that logs in is the bare
        // number.
        shadowOf(tm).setLine1Number("+86" + PHONE);
    }

    /**
     * Reads a TextView's text by resource name from the page's view, which must already be
     * created.
     */
    private static String text(Fragment page, String id) {
        return ((TextView) page.getView().findViewById(Res.id(id))).getText().toString();
    }

    /** Starts a login; the quick-login page it opens. */
    private Fragment openQuickLogin(AwaitResult<UserInfo> callback) throws Exception {
        AuthService.authenticate(fixture.game, 10, callback);
        Fragment page = fixture.openPage();
        assertTrue(page instanceof QuickLoginFragment);
        return page;
    }

    @Test
    public void confirmingTheNumberOnAChinaMobileSimLogsIn() throws Exception {
        sim("46000");
        AwaitResult<UserInfo> callback = new AwaitResult<>();

        Fragment page = openQuickLogin(callback);
        // The mask keeps the first three and last four digits: 13812345678 becomes 138****5678.
        assertEquals("138****5678", text(page, "m4399_ope_id_tv_number"));
        assertEquals("Log in with a text message", text(page, "m4399_ope_id_tv_service"));
        assertEquals("Log in with a 4399 account", text(page, "m4399_ope_id_tv_policy"));
        // Confirming logs in with the carrier line; the account is the bare phone number, the
        // greeting is built from it and the page finishes.
        page.getView().findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();
        Result<UserInfo> result = callback.await();

        assertEquals(16, result.getCode());
        assertEquals(PHONE, result.getData().account);
        assertEquals("Welcome, " + PHONE, result.getData().greeting);
        assertEquals(AccountRoutes.uidOf(PHONE), SdkManager.getInstance().getUserInfo().uid);
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void eachLinkOpensTheWebLoginAndClosesThePage() throws Exception {
        sim("46000");
        // Each row pairs a link view with the web login URL it should load: the service link opens
        // WEB_LOGIN_ALT and the policy link WEB_LOGIN.
        String[][] links = {{"m4399_ope_id_tv_service", AccountRoutes.WEB_LOGIN_ALT},
                {"m4399_ope_id_tv_policy", AccountRoutes.WEB_LOGIN}};
        for (String[] link : links) {
            // A fresh login for each link, since a click finishes the quick-login page it was on.
            Fragment page = openQuickLogin(new AwaitResult<UserInfo>());
            page.getView().findViewById(Res.id(link[0])).performClick();
            Fragment web = fixture.openPage();

            assertTrue(web instanceof LoginWebFragment);
            // Only the part before the query is compared, since the query carries extra
            // parameters.
            assertTrue(shadowOf(AccountFixture.webView(web)).getLastLoadedUrl().startsWith(link[1] + "?"));
            assertTrue(page.getActivity().isFinishing());
        }
    }

    @Test
    public void aSimOfNoListedCarrierFallsBackToTheWebLogin() throws Exception {
        // An operator code outside the listed carriers, so authenticate opens the web login
        // instead, where a callback navigation still logs in.
        sim("31026");
        AwaitResult<UserInfo> callback = new AwaitResult<>();

        AuthService.authenticate(fixture.game, 10, callback);
        Fragment page = fixture.openPage();

        assertTrue(page instanceof LoginWebFragment);
        AccountFixture.navigate(page, AccountRoutes.CALLBACK + "?account=dave");
        assertEquals(16, callback.await().getCode());
    }
}
