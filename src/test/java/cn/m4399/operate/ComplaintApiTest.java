/*
 * Checks that the complaint calls send the logged-in user's state, the game key and the device
 * model to the server, and that a failed call reaches the callback as a failed result. setUp
 * configures the container with the fixture game key and starts a stub server that serves the
 * online config and one answered complaint. It starts the SDK through a login on a fresh activity,
 * then sets a user whose state is STATE. Each test reads the newest recorded request through
 * last(). tearDown clears the account before stopping the server.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.stub.ComplaintRoutes;
import cn.m4399.operate.stub.ConfigRoutes;
import cn.m4399.operate.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ComplaintApiTest {
    /**
     * The same value is registered on the complaint route and set on the user, so the tests can
     * match it against the request's state parameter.
     */
    private static final String STATE = "state-1|a";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication())
                .gameKey(CoreFixtures.GAME_KEY));
        server = StubServer.start(
                new ConfigRoutes().game(CoreFixtures.GAME_KEY, CoreFixtures.config("42"), CoreFixtures.switches()),
                new ComplaintRoutes().answered(STATE, "c-7"));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AwaitResult<Void> started = new AwaitResult<>();
        SdkManager.getInstance().login(game, started);
        // The SDK must finish starting before a user is set, so the call blocks on the callback
        // and fails the setup if the start did not succeed.
        assertTrue(started.await().isSuccess());
        UserInfo user = new UserInfo();
        user.uid = "10001";
        user.state = STATE;
        SdkManager.getInstance().updateUser(user);
    }

    @After
    public void tearDown() {
        SdkManager.getInstance().clearAccount();
        server.stop();
    }

    /**
     * Takes the newest recorded request. At least one request must have been made, or get(-1)
     * throws IndexOutOfBoundsException.
     */
    private StubServer.Request last() {
        return server.requests().get(server.requests().size() - 1);
    }

    @Test
    public void complaintInfoGivesNewestAnsweredComplaint() throws Exception {
        AwaitResult<PopupData> callback = new AwaitResult<>();

        new ComplaintApi().fetchComplaintInfo(callback);
        Result<PopupData> result = callback.await();

        assertTrue(result.isSuccess());
        assertEquals("c-7", result.getData().getJson().optString("id"));
        assertEquals(CoreFixtures.GAME_KEY, last().param("gamekey"));
        assertEquals(STATE, last().param("state"));
    }

    @Test
    public void gameUrlGivesTheServersAddressForTheType() throws Exception {
        AwaitResult<PopupData> callback = new AwaitResult<>();

        new ComplaintApi().fetchGameUrl("complaintList", callback);
        Result<PopupData> result = callback.await();

        assertTrue(result.isSuccess());
        String url = result.getData().getJson().optString("url");
        assertTrue(url, url.contains("/complaintList.html"));
        assertEquals("POST", last().method);
        assertEquals(STATE, last().param("state"));
        assertEquals(SdkManager.getInstance().getDeviceModel(), last().param("device"));

        AwaitResult<PopupData> refused = new AwaitResult<>();
        // An empty type is expected to fail with code 400 and the message "type missing".
        new ComplaintApi().fetchGameUrl("", refused);
        assertFalse(refused.await().isSuccess());
        assertEquals(400, refused.await().getCode());
        assertEquals("type missing", refused.await().getMessage());
    }

    @Test
    public void refusedComplaintInfoReachesCallerAsNetworkError() throws Exception {
        // With the account cleared there is no user state to send, and the test expects the
        // failure to show as a network error.
        SdkManager.getInstance().clearAccount();
        AwaitResult<PopupData> callback = new AwaitResult<>();

        new ComplaintApi().fetchComplaintInfo(callback);
        Result<PopupData> result = callback.await();

        assertFalse(result.isSuccess());
        assertTrue(result.isNetworkError());
    }
}
