/*
 * Tests of RechargeManager: the pay config it loads at start, its channel following the logged-in
 * user's session, and the recharge panel's orientation and cancellation. setUp serves a game
 * union, three channels with order values and permNum 5, then waits until the manager's config
 * reflects them. Every test therefore starts with that config loaded and no user logged in.
 */
package cn.m4399.operate.recharge;

import android.content.pm.ActivityInfo;

import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.CoreFixtures;
import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.stub.AccountRoutes;
import cn.m4399.operate.stub.PayRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RechargeManagerTest {
    private static final String UNION = "union-42";
    private final ExtFixture fixture = new ExtFixture();
    private final AccountRoutes accounts = new AccountRoutes();

    @Before
    public void setUp() throws Exception {
        // Codes 163 (order 2), 999 (order 0) and 54 (order 1); 999 is absent from the loaded
        // items, and the others come sorted by order, 54 before 163.
        JSONObject channels = new JSONObject()
                .put("163", new JSONObject().put("order", 2))
                .put("999", new JSONObject().put("order", 0))
                .put("54", new JSONObject().put("order", 1));
        fixture.start(CoreFixtures.config("42"), accounts, new PayRoutes().game(CoreFixtures.GAME_KEY, UNION, channels, 5));
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PayConfig config = RechargeManager.getInstance().getConfig();
                // The config loads later; both the union and permNum must match, so an earlier
                // config is not mistaken for this one.
                return config != null && UNION.equals(config.gameUnion) && config.permNum == 5;
            }
        });
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void startLoadsThePayConfigWithKnownChannelsInOrder() {
        PayConfig config = RechargeManager.getInstance().getConfig();

        assertEquals(2, config.items.size());
        assertEquals("54", config.items.get(0).code);
        assertEquals("163", config.items.get(1).code);
    }

    @Test
    public void channelFollowsTheSessionOfTheLoggedInUser() throws Exception {
        // The channel's sessionId follows each login, and it becomes null once the account is
        // cleared.
        String first = ExtFixture.login(accounts, "alice").sessionId;
        assertEquals(first, RechargeManager.getInstance().getChannel().sessionId);

        String second = ExtFixture.login(accounts, "bob").sessionId;
        assertNotEquals(first, second);
        assertEquals(second, RechargeManager.getInstance().getChannel().sessionId);

        SdkManager.getInstance().clearAccount();
        assertNull(RechargeManager.getInstance().getChannel());
    }

    @Test
    public void panelTakesConfiguredOrientationAndCancelsThePaymentOnceWhenClosed() throws Exception {
        // The container set to landscape makes the panel request
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication())
                .gameKey(CoreFixtures.GAME_KEY).landscape(true));
        // Collects each result the callback delivers, so that a double delivery would show as a
        // second entry.
        final List<String> delivered = new ArrayList<>();
        // No code of the SDK starts a payment yet: the panel is opened as one in progress.
        set("recharging", true);
        set("callback", new SdkManager.PayCallback() {
            @Override
            public void onResult(boolean success, int code, String message) {
                delivered.add(success + "," + code + "," + message);
            }
        });

        // Closing the panel by finish and the full lifecycle down to destroy delivers exactly one
        // result: false, code 1, and the cancelled message.
        ActivityController<RechargeActivity> panel = Robolectric.buildActivity(RechargeActivity.class).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, panel.get().getRequestedOrientation());
        panel.get().finish();
        panel.pause().stop().destroy();

        assertEquals(1, delivered.size());
        assertEquals("false,1," + Res.getString("m4399_pay_status_cancelled_details"), delivered.get(0));
    }

    /**
     * Writes a private field of the singleton by reflection; getDeclaredField throws if the field
     * is renamed, which fails the test.
     */
    private static void set(String field, Object value) throws Exception {
        Field f = RechargeManager.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(RechargeManager.getInstance(), value);
    }
}
