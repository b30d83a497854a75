/*
 * Covers the captcha dialog that interrupts a web login when the routes demand one for the
 * account. setUp marks the account before starting the fixture, and captcha drives authenticate,
 * the web page and the callback navigation, then waits for a dialog holding the captcha field. The
 * tests check that the right captcha completes the login with 16 and that cancelling reloads the
 * page the login began on while keeping that page alive.
 */
package cn.m4399.operate.account;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.m4399.operate.AwaitResult;
import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.stub.AccountRoutes;
import cn.m4399.operate.ui.base.BaseDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyRequestTest {
    private final AccountFixture fixture = new AccountFixture();

    @Before
    public void setUp() throws Exception {
        fixture.routes.needsCaptcha("erin");
        fixture.start(new JSONObject());
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** Logs in as erin on the web page; the captcha dialog that asks for her captcha. */
    private BaseDialog captcha(AwaitResult<UserInfo> callback, Fragment[] page) throws Exception {
        AuthService.authenticate(fixture.game, 10, callback);
        page[0] = fixture.openPage();
        // Navigating to the callback for the marked account starts the login that raises the
        // captcha.
        AccountFixture.navigate(page[0], AccountRoutes.CALLBACK + "?account=erin");
        // The dialog appears asynchronously, so this polls until the latest dialog is showing and
        // holds the captcha field.
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest.isShowing() && latest.findViewById(Res.id("m4399_ope_id_et_captcha")) != null;
            }
        });
        return (BaseDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theRightCaptchaCompletesTheLogin() throws Exception {
        AwaitResult<UserInfo> callback = new AwaitResult<>();
        BaseDialog dialog = captcha(callback, new Fragment[1]);
        // The captcha image must already be set on the ImageView before the answer is typed.
        assertNotNull(((ImageView) dialog.findViewById(Res.id("m4399_ope_id_iv_captcha"))).getDrawable());

        ((EditText) dialog.findViewById(Res.id("m4399_ope_id_et_captcha"))).setText(AccountRoutes.captchaOf("erin"));
        dialog.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();
        Result<UserInfo> result = callback.await();

        assertEquals(16, result.getCode());
        assertEquals("erin", result.getData().account);
    }

    @Test
    public void cancellingTheCaptchaReloadsThePage() throws Exception {
        AwaitResult<UserInfo> callback = new AwaitResult<>();
        Fragment[] page = new Fragment[1];
        final BaseDialog dialog = captcha(callback, page);
        final WebView web = AccountFixture.webView(page[0]);
        // Remembers the entry URL, then moves the page on, so that a reload back to the entry URL
        // can be told apart from the current one.
        String entry = shadowOf(web).getLastLoadedUrl();
        web.loadUrl(AccountRoutes.WEB_LOGIN + "?step=password");

        // The navigate button cancels; once the dialog hides, the web view's last URL is the entry
        // URL again and the page stays added without finishing.
        dialog.findViewById(Res.id("m4399_ope_id_btn_navigate")).performClick();
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        });

        assertEquals(entry, shadowOf(web).getLastLoadedUrl());
        assertFalse(page[0].getActivity().isFinishing());
        assertTrue(page[0].isAdded());
    }
}
