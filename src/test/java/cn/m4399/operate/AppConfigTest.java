/*
 * Robolectric tests of AppConfig: parsing the shared config fixture, applying a function-switch
 * answer on top of it, and judging whether a server answer counts as success. The launcher setup
 * made in one test is cleared after each test so the key and orientation do not carry into the
 * next.
 */
package cn.m4399.operate;

import android.content.pm.ActivityInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @After
    public void tearDown() {
        ContainerLauncher.setup(null);
    }

    @Test
    public void parseReadsServerValuesAndGameGivesKeyAndOrientation() throws Exception {
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication())
                .gameKey("k1").landscape(true));
        AppConfig config = new AppConfig();

        config.parse(CoreFixtures.config("42"));

        assertEquals("42", config.gameInfo.id);
        assertEquals(77, config.gameInfo.forumId);
        assertEquals(60, config.anti.heartbeatInterval);
        assertTrue(config.anti.signRequired);
        assertEquals(CoreFixtures.SIGN_KEY, config.anti.signKey);
        assertEquals(2, config.failureDialog.buttons.length);
        assertEquals("retry", config.failureDialog.buttons[0].action);
        assertEquals(AppConfig.Anchor.RIGHT_TOP, config.getAnchor());
        assertTrue(config.floatConfig.enabled);
        assertEquals("c5", config.coupon.id);
        assertFalse(config.activation.isActivatable());
        // The key and orientation come from the launcher setup, not from the server fixture;
        // landscape(true) turns into SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        assertEquals("k1", config.getGameKey());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, config.getOrientation());
    }

    @Test
    public void funcSwitchTurnsOnlyTheNamedFunctionsOff() throws Exception {
        AppConfig config = new AppConfig();
        config.parse(CoreFixtures.config("42"));

        // The switches are applied after the config has been parsed. They turn off only
        // floatConfig and switchAccount, while service and failureDialog keep their values from
        // the config.
        config.parseFuncSwitch(CoreFixtures.switches());

        assertFalse(config.floatConfig.enabled);
        assertFalse(config.switchAccount.enabled);
        assertTrue(config.service.enabled);
        assertTrue(config.failureDialog.enabled);
    }

    @Test
    public void answerWithoutResultOrWithErrorCodeIsRefused() throws Exception {
        AppConfig config = new AppConfig();

        assertTrue(config.isSuccess(200, new JSONObject("{\"code\":200,\"result\":{}}")));
        // HTTP 200 alone is not enough: the body also needs a result object and a code of 200.
        assertFalse(config.isSuccess(200, new JSONObject("{\"code\":200}")));
        assertFalse(config.isSuccess(200, new JSONObject("{\"code\":403,\"message\":\"no\",\"result\":{}}")));
    }
}
