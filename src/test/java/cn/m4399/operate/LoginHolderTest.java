/*
 * Checks how LoginHolder picks a login implementation from the SIM operator reported by
 * Robolectric's TelephonyManager shadow, and what it passes to its callback. Each test first sets
 * the operator with sim. It then calls init, which clears the stored code, runs initLogin and
 * drains the main looper, so the callback has run before the assertions read the answer array. One
 * holder is reused across calls within a test, so each later call sees the implementation kept by
 * the calls before it.
 */
package cn.m4399.operate;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.m4399.operate.account.onekey.wo.UnicomLoginImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginHolderTest {
    /**
     * Shared config with a non-empty key. The failure test swaps in an empty key to make
     * initialization fail.
     */
    private static final LoginConfig CONFIG = new LoginConfig("app-1", "key-1", 5000);

    /**
     * The arguments of the latest callback, in order: code, message, implementation. Each callback
     * overwrites all three.
     */
    private final Object[] answer = new Object[3];
    private final LoginHolder.LoginCallback callback = new LoginHolder.LoginCallback() {
        @Override
        public void onResult(long code, String message, LoginImpl loginImpl) {
            answer[0] = code;
            answer[1] = message;
            answer[2] = loginImpl;
        }
    };

    @Before
    public void setUp() {
        // Runs before every test so the container has the application and game key before
        // LoginHolder or Res is used.
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication())
                .gameKey(CoreFixtures.GAME_KEY));
    }

    private static void sim(String operator) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only the operator string changes here. CarrierType.detect reads it again on each call.
        shadowOf(tm).setSimOperator(operator);
    }

    private void init(LoginHolder holder, LoginConfig config) {
        // Clearing the code means a callback that never fires shows up as a null code instead of
        // the code left by the previous call.
        answer[0] = null;
        holder.initLogin(config, callback);
        // initLogin can answer through the main looper, so idling it here runs any posted callback
        // before init returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detectMapsTheSimOperatorToItsCarrier() {
        // Each row pairs an operator code with the CarrierType name expected for it. Codes not
        // listed map to Other, and so does the empty string.
        String[][] table = {
                {"46000", "Mobile"}, {"46002", "Mobile"}, {"46004", "Mobile"}, {"46007", "Mobile"},
                {"46001", "Unicom"}, {"46006", "Unicom"}, {"46009", "Unicom"},
                {"46003", "Telecom"}, {"46005", "Telecom"}, {"46011", "Telecom"},
                {"46008", "Other"}, {"31026", "Other"}, {"", "Other"},
        };
        for (String[] row : table) {
            sim(row[0]);
            // The operator code is the assertion message, so a failure names its row.
            assertEquals(row[0], row[1], CarrierType.detect().name());
        }
    }

    @Test
    public void anotherCarrierFailsWithOverLimitAndDropsTheCurrent() {
        LoginHolder holder = new LoginHolder();
        sim("46000");
        init(holder, CONFIG);
        assertTrue(holder.getCurrent() instanceof MobileLoginImpl);

        // This code maps to Other, and it is set after a Mobile implementation is already held.
        sim("31026");
        init(holder, CONFIG);
        // The answer is -10008 with the over-limit message and no implementation, and the held
        // implementation is cleared as well.
        assertEquals(-10008L, answer[0]);
        assertEquals(Res.getString(Res.string("m4399_login_error_over_limit")), answer[1]);
        assertNull(answer[2]);
        assertNull(holder.getCurrent());
    }

    @Test
    public void theSameTypeReusesTheCurrentImplementation() {
        LoginHolder holder = new LoginHolder();
        sim("46000");
        init(holder, CONFIG);
        assertEquals(0L, answer[0]);
        LoginImpl mobile = (LoginImpl) answer[2];
        assertSame(holder.getCurrent(), mobile);

        // Telecom SIMs sign in through the same implementation type: it is kept.
        sim("46011");
        init(holder, CONFIG);
        assertEquals(0L, answer[0]);
        assertEquals("OK", answer[1]);
        assertSame(mobile, answer[2]);

        // A Unicom code needs a different implementation type, so the holder replaces the current
        // one and passes the new one.
        sim("46001");
        init(holder, CONFIG);
        assertTrue(answer[2] instanceof UnicomLoginImpl);
        assertSame(holder.getCurrent(), answer[2]);
    }

    @Test
    public void aFailedInitializationPassesNoImplementation() {
        LoginHolder holder = new LoginHolder();
        sim("46000");
        // It is not kept: a second call initializes again and fails again.
        for (int i = 0; i < 2; i++) {
            // An empty key makes initialization fail, so the code is non-zero and the
            // implementation argument is null.
            init(holder, new LoginConfig("app-1", "", 5000));
            assertTrue((Long) answer[0] != 0);
            assertNull(answer[2]);
        }
    }
}
