/*
 * Drives the login path that hands off to the game center app through a relay page, using
 * Robolectric to install that app's package and to feed back the activity result the app would
 * return. startLogin installs the package, starts the fixture with game_box_first, opens the relay
 * page and returns the intent it sent. Each test then answers that intent with data or a
 * cancellation and checks the code the awaiting callback receives. The fixture is stopped after
 * each test, so every test sets up its own config and routes.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.AwaitResult;
import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.stub.AccountRoutes;
import cn.m4399.operate.ui.base.MessageDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameBoxLoginTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own fixture, which tearDown
     * stops.
     */
    private final AccountFixture fixture = new AccountFixture();

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Registers a package under the name the login looks for, so the game center counts as
     * installed; gameCenterOnlyWithoutTheAppShowsTheAlert skips this call and gets an alert
     * instead of a relay page.
     */
    private static void installGameCenter() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.m4399.gamecenter";
        // The package name is set on the ApplicationInfo as well, so both objects agree.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts a login that goes to the game center; the relay page and the intent it sent. */
    private ShadowActivity.IntentForResult startLogin(AwaitResult<UserInfo> callback, Fragment[] relay) throws Exception {
        // relay is a one-slot array so the helper can hand back the fragment besides the intent it
        // returns.
        installGameCenter();
        // game_box_first sends the login to the game center first, which is why the page opened
        // must be a GameBoxFragment.
        fixture.start(new JSONObject().put("game_box_first", true));
        // authenticate returns before any result; the callback completes only after the relay page
        // gets the game center's answer.
        AuthService.authenticate(fixture.game, 10, callback);
        relay[0] = fixture.openPage();
        assertTrue(relay[0] instanceof GameBoxFragment);
        // Pops the intent the relay's activity started for a result, together with its request
        // code.
        return shadowOf(relay[0].getActivity()).getNextStartedActivityForResult();
    }

    /**
     * Builds the extras the game center answers with: a fixed udid, the uid, the refresh token and
     * an account type of 4399, which the first test finds saved as the login type.
     */
    private static Intent answer(String uid, String refreshToken) {
        return new Intent().putExtra("udid", "udid-1").putExtra("uid", uid)
                .putExtra("refresh_token", refreshToken).putExtra("account_type", "4399");
    }

    @Test
    public void gameCenterLoginWithItsRefreshTokenLogsIn() throws Exception {
        AwaitResult<UserInfo> callback = new AwaitResult<>();
        Fragment[] relay = new Fragment[1];

        ShadowActivity.IntentForResult sent = startLogin(callback, relay);
        assertEquals("com.m4399.gamecenter.action.OAUTH", sent.intent.getAction());
        assertEquals("com.m4399.gamecenter", sent.intent.getPackage());
        assertEquals(AccountFixture.CLIENT_ID, sent.intent.getStringExtra("client_id"));
        // A request code from a support Fragment reaches the activity with the fragment's index in
        // the upper 16 bits, so only the low 16 bits are compared.
        assertEquals(520, sent.requestCode & 0xffff);
        // A token the routes recognise for this account; answering with it lets the login exchange
        // it and succeed.
        String token = fixture.routes.refreshTokenOf("frank");
        shadowOf(relay[0].getActivity()).receiveResult(sent.intent, Activity.RESULT_OK,
                answer(AccountRoutes.uidOf("frank"), token));
        Result<UserInfo> result = callback.await();

        // 16 is the code the callback gets on a completed login, the same code LoginManagerTest
        // expects for successful deliveries.
        assertEquals(16, result.getCode());
        assertEquals("frank", SdkManager.getInstance().getUserInfo().account);
        assertEquals("4399", Prefs.getString("key_login_type", ""));
        assertTrue(relay[0].getActivity().isFinishing());
    }

    @Test
    public void aGameCenterLoginThatNeedsACaptchaAsksForIt() throws Exception {
        // Marks the account so the routes demand a captcha after the token is accepted.
        fixture.routes.needsCaptcha("gina");
        AwaitResult<UserInfo> callback = new AwaitResult<>();
        Fragment[] relay = new Fragment[1];

        ShadowActivity.IntentForResult sent = startLogin(callback, relay);
        shadowOf(relay[0].getActivity()).receiveResult(sent.intent, Activity.RESULT_OK,
                answer(AccountRoutes.uidOf("gina"), fixture.routes.refreshTokenOf("gina")));
        // The captcha dialog appears asynchronously, so this polls until the latest dialog is
        // showing and holds the captcha field; the null check covers the time before any dialog
        // exists.
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing()
                        && latest.findViewById(Res.id("m4399_ope_id_et_captcha")) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(Res.id("m4399_ope_id_et_captcha"))).setText(AccountRoutes.captchaOf("gina"));
        dialog.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();

        assertEquals(16, callback.await().getCode());
        assertEquals("gina", SdkManager.getInstance().getUserInfo().account);
    }

    @Test
    public void cancelledGameCenterGives18() throws Exception {
        AwaitResult<UserInfo> callback = new AwaitResult<>();
        Fragment[] relay = new Fragment[1];

        ShadowActivity.IntentForResult sent = startLogin(callback, relay);
        // RESULT_CANCELED with no data intent; the callback gets 18 and the relay activity still
        // finishes.
        shadowOf(relay[0].getActivity()).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);

        assertEquals(18, callback.await().getCode());
        assertTrue(relay[0].getActivity().isFinishing());
    }

    @Test
    public void aRefusedRefreshTokenFails() throws Exception {
        AwaitResult<UserInfo> callback = new AwaitResult<>();
        Fragment[] relay = new Fragment[1];

        ShadowActivity.IntentForResult sent = startLogin(callback, relay);
        shadowOf(relay[0].getActivity()).receiveResult(sent.intent, Activity.RESULT_OK,
                answer(AccountRoutes.uidOf("frank"), "rt-unknown"));

        assertEquals(25, callback.await().getCode());
        assertFalse(SdkManager.getInstance().getUserInfo().isValid());
    }

    @Test
    public void gameCenterOnlyWithoutTheAppShowsTheAlert() throws Exception {
        // game_box_only without installGameCenter: authenticate shows a MessageDialog carrying the
        // game box login string instead of opening a relay page.
        fixture.start(new JSONObject().put("game_box_only", true));

        AuthService.authenticate(fixture.game, 10, new AwaitResult<UserInfo>());
        MessageDialog alert = ExtFixture.dialog(MessageDialog.class);

        TextView message = alert.findViewById(Res.id("m4399_ope_id_tv_message"));
        assertEquals(Res.getString(Res.string("m4399_ope_game_box_login")), message.getText().toString());
    }
}
