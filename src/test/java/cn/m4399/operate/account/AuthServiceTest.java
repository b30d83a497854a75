/*
 * Tests AuthService's login flows through AccountFixture, which starts the SDK against the
 * StubServer with login protocol v2 and an agreement route. A login passes through the agreement
 * dialog, then an OperateActivity hosting LoginWebFragment, then a navigation to
 * AccountRoutes.CALLBACK that carries the account. After that the callback gets code 16 and
 * SdkManager holds the user. Other tests cover verifying a stored user, logout, a server error
 * dialog, a declined agreement (24) and backing out of the page (18).
 */
package cn.m4399.operate.account;

import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.operate.AwaitResult;
import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.stub.AccountRoutes;
import cn.m4399.operate.ui.base.CustomDialog;
import cn.m4399.operate.ui.base.MessageDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {
    private final AccountFixture fixture = new AccountFixture();

    @Before
    public void setUp() throws Exception {
        // The agreement route is configured before start, because start passes these routes to the
        // server it launches.
        fixture.routes.agreement("ok", "cancel");
        fixture.start(new JSONObject().put("protocol", "v2"));
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** Accepts the agreement, then logs in on the web page as the account. */
    private Fragment acceptAndOpenWebLogin() throws Exception {
        AgreementDialog agreement = ExtFixture.dialog(AgreementDialog.class);
        // Accepting makes the SDK ask the game activity to start OperateActivity, which openPage
        // then builds and returns.
        agreement.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();
        Fragment page = fixture.openPage();
        assertTrue(page instanceof LoginWebFragment);
        // The web view must have loaded the web login address, not just any page.
        assertTrue(shadowOf(AccountFixture.webView(page)).getLastLoadedUrl().startsWith(AccountRoutes.WEB_LOGIN));
        return page;
    }

    @Test
    public void loginThroughAgreementAndWebPageDeliversTheUser() throws Exception {
        final List<Object> observed = new ArrayList<>();
        LoginManager.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                observed.add(arg);
            }
        });
        AwaitResult<UserInfo> callback = new AwaitResult<>();

        AuthService.authenticate(fixture.game, 10, callback);
        Fragment page = acceptAndOpenWebLogin();
        // Navigating to the callback URL does what the page's redirect does after a web login. The
        // account in the query decides which user the server returns.
        AccountFixture.navigate(page, AccountRoutes.CALLBACK + "?account=alice");
        Result<UserInfo> result = callback.await();

        // 16 is the code the callback receives for a completed login in every flow tested here.
        assertEquals(16, result.getCode());
        assertTrue(result.isSuccess());
        assertEquals(AccountRoutes.uidOf("alice"), result.getData().uid);
        assertSame(result.getData(), SdkManager.getInstance().getUserInfo());
        assertTrue(observed.contains(result.getData()));
        assertTrue(page.getActivity().isFinishing());
        assertEquals(Res.getString(Res.string("m4399_ope_account_login")),
                ((TextView) page.getView().findViewById(Res.id("m4399_ope_id_tv_nav_title"))).getText().toString());
        // The greeting appears after a delay, so the looper is advanced one second before looking
        // for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(greetingShown("Welcome back, alice"));
    }

    private boolean greetingShown(String greeting) {
        WindowManager windows = (WindowManager) fixture.game.getSystemService(Context.WINDOW_SERVICE);
        // Scans the views added through the game's WindowManager for a TextView with exactly the
        // given text.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof TextView && greeting.equals(((TextView) view).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Logs in (or switches to) the account through the agreement and the web page. */
    private Result<UserInfo> webLogin(String account, boolean switching) throws Exception {
        AwaitResult<UserInfo> callback = new AwaitResult<>();
        if (switching) {
            // The switching path opens with authenticateWithDialog, and both paths then go through
            // the same agreement and web page.
            AuthService.authenticateWithDialog(fixture.game, 22, callback);
        } else {
            AuthService.authenticate(fixture.game, 10, callback);
        }
        AccountFixture.navigate(acceptAndOpenWebLogin(), AccountRoutes.CALLBACK + "?account=" + account);
        return callback.await();
    }

    @Test
    public void switchAccountReplacesTheUserAndTellsTheGame() throws Exception {
        final List<String> heard = new ArrayList<>();
        SdkManager.getInstance().setLoginListener(new SdkManager.LoginListener() {
            @Override
            public void onLogin(boolean switched, UserInfo user) {
                heard.add(switched + ":" + user.account);
            }
        });
        webLogin("alice", false);

        Result<UserInfo> result = webLogin("bob", true);

        assertEquals(16, result.getCode());
        assertEquals("bob", SdkManager.getInstance().getUserInfo().account);
        assertEquals(AccountRoutes.uidOf("bob"), SdkManager.getInstance().getUserInfo().uid);
        // The login listener hears switched=true together with the new account.
        assertTrue(heard.contains("true:bob"));
    }

    @Test
    public void verifyAccountChecksTheProtocolThenLogsTheStoredUserIn() throws Exception {
        UserInfo stored = webLogin("alice", false).getData();
        // Clearing the stored protocol makes verifyAccount show the agreement notice before
        // logging in. Accepting the notice stores v2 again.
        Prefs.putString("key_auth_agreement_protocol", "");
        AwaitResult<UserInfo> callback = new AwaitResult<>();

        AuthService.verifyAccount(fixture.game, stored, 10, callback);
        CustomDialog notice = ExtFixture.dialog(CustomDialog.class);
        // The notice has one button: the other one does nothing.
        notice.findViewById(Res.id("m4399_ope_id_btn_navigate")).performClick();
        // The navigate button leaves the notice open.
        assertTrue(notice.isShowing());
        notice.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();
        Result<UserInfo> result = callback.await();

        assertEquals(16, result.getCode());
        assertEquals(stored.uid, result.getData().uid);
        assertEquals("v2", Prefs.getString("key_auth_agreement_protocol", ""));
    }

    @Test
    public void verifyAccountOfAnInvalidUserFailsAtOnce() throws Exception {
        AwaitResult<UserInfo> callback = new AwaitResult<>();

        // A new UserInfo is invalid, so the callback answers with Result.FAILED's code.
        AuthService.verifyAccount(fixture.game, new UserInfo(), 10, callback);

        assertEquals(Result.FAILED.getCode(), callback.await().getCode());
        assertFalse(callback.await().isSuccess());
    }

    @Test
    public void verifyAccountOfAnExpiredSessionFails() throws Exception {
        UserInfo stored = webLogin("alice", false).getData();
        // The server did not issue this token, so verification fails with code 25.
        stored.accessToken = "forged";
        AwaitResult<UserInfo> callback = new AwaitResult<>();

        AuthService.verifyAccount(fixture.game, stored, 10, callback);

        assertEquals(25, callback.await().getCode());
    }

    @Test
    public void logoutClearsTheUserAndObserversHearIt() throws Exception {
        webLogin("alice", false);
        final List<Object> observed = new ArrayList<>();
        SdkManager.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                observed.add(arg);
            }
        });

        // Observers get exactly one notification, and it carries an invalid UserInfo.
        AuthService.logout(true);

        assertFalse(SdkManager.getInstance().getUserInfo().isValid());
        assertFalse(SdkManager.getInstance().hasSessionCache());
        assertEquals(1, observed.size());
        assertFalse(((UserInfo) observed.get(0)).isValid());
    }

    @Test
    public void serverError104ShowsADialogWhoseButtonExits() throws Exception {
        webLogin("alice", false);

        // Code 104 comes with one button entry, and the button takes its label from the entry's
        // name. Clicking it finishes the game activity and kills the process, which ShadowProcess
        // records.
        AuthService.handleServerError(fixture.game, 104, "Account banned",
                new JSONArray().put(new JSONObject().put("name", "Quit")));
        MessageDialog dialog = ExtFixture.dialog(MessageDialog.class);
        Button quit = dialog.findViewById(Res.id("m4399_ope_id_btn_positive"));
        assertEquals("Quit", quit.getText().toString());
        quit.performClick();

        assertTrue(fixture.game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void declinedAgreementGives24() throws Exception {
        AwaitResult<UserInfo> callback = new AwaitResult<>();

        AuthService.authenticate(fixture.game, 10, callback);
        AgreementDialog agreement = ExtFixture.dialog(AgreementDialog.class);
        // The navigate button declines the agreement.
        agreement.findViewById(Res.id("m4399_ope_id_btn_navigate")).performClick();

        assertEquals(24, callback.await().getCode());
        assertFalse(callback.await().isSuccess());
    }

    @Test
    public void backOnTheWebPageWithoutHistoryGives18() throws Exception {
        AwaitResult<UserInfo> callback = new AwaitResult<>();

        AuthService.authenticate(fixture.game, 10, callback);
        Fragment page = acceptAndOpenWebLogin();
        // With no page history, back closes the page and fails the login with 18, leaving no valid
        // user.
        page.getActivity().onBackPressed();

        assertEquals(18, callback.await().getCode());
        assertTrue(page.getActivity().isFinishing());
        assertFalse(SdkManager.getInstance().getUserInfo().isValid());
    }
}
