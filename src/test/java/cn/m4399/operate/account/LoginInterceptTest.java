/*
 * Checks that the intercept wall, turned on by the fixture's second config object, stays up while
 * nobody is logged in and closes once a login completes through the web page it leads to.
 */
package cn.m4399.operate.account;

import android.support.v4.app.Fragment;

import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.Res;
import cn.m4399.operate.stub.AccountRoutes;
import cn.m4399.operate.ui.base.MessageDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginInterceptTest {
    private final AccountFixture fixture = new AccountFixture();

    @Before
    public void setUp() throws Exception {
        // The second JSON object sets intercept_enabled; the first is left empty.
        fixture.start(new JSONObject(), new JSONObject().put("intercept_enabled", true));
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void wallShowsWhileNobodyIsLoggedInAndClosesOnLogin() throws Exception {
        LoginIntercept.showIntercept(fixture.game);
        final MessageDialog wall = ExtFixture.dialog(MessageDialog.class);
        // Pressing the positive button opens a login page, and the wall keeps showing behind it
        // until a login completes.
        wall.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();
        Fragment page = fixture.openPage();
        assertTrue(wall.isShowing());

        // Navigating the page to the callback URL with an account completes the login; the wall
        // closes asynchronously, so the test polls until it hides.
        AccountFixture.navigate(page, AccountRoutes.CALLBACK + "?account=carol");
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !wall.isShowing();
            }
        });

        assertFalse(wall.isShowing());
    }
}
