/*
 * Drives SdkManager's start-up, which is login on an activity, against a StubServer whose
 * ConfigRoutes serve a game config and switches. It covers the success path, the retry dialog when
 * no server listens, and the quit dialog when the config or the switches are refused. It also
 * checks user observers, logout, the channel and encryption on the SdkManager singleton. setUp
 * builds an activity, starts the server and sets the container up with the game key before each
 * test, and tearDown stops the server.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.m4399.operate.stub.ConfigRoutes;
import cn.m4399.operate.stub.StubServer;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.ui.base.InitDialog;
import cn.m4399.operate.ui.base.MessageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StubServer.start(new ConfigRoutes()
                .game(CoreFixtures.GAME_KEY, CoreFixtures.config("42"), CoreFixtures.switches()));
        startAs(CoreFixtures.GAME_KEY);
    }

    @After
    public void tearDown() {
        // Stops whichever server the field holds at the end of the test, including the one
        // switchesRefused... starts in place of the first.
        server.stop();
    }

    private void startAs(String gameKey) {
        // The game key set here decides what the config route answers. An unknown key gets a
        // refusal naming that key.
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(activity).gameKey(gameKey));
    }

    /** Points the SDK at a port where no server listens. */
    private static String unreachable() throws Exception {
        String up = System.getProperty(HttpClient.SERVER_PROPERTY);
        // Binding port 0 picks a free port. Closing the socket right after leaves that port with
        // no listener, so the SDK's requests fail to connect. The previous address is returned so
        // a test can point the SDK back at the server.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        return up;
    }

    /** The start's quit dialog shows the server's message, and its button answers the refusal. */
    private static void quitsWith(AwaitResult<Void> callback, String message) throws Exception {
        // The refusal reaches the game only after the positive button is pressed. It must carry
        // code 404 and leave the dialog dismissed.
        Dialog dialog = ExtFixture.dialog(MessageDialog.class);
        TextView text = dialog.findViewById(Res.id("m4399_ope_id_tv_message"));
        assertEquals(message, text.getText().toString());
        dialog.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();

        Result<Void> result = callback.await();
        assertFalse(result.isSuccess());
        assertEquals(404, result.getCode());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startLoadsOnlineConfigAndAnswersSuccess() throws Exception {
        AwaitResult<Void> callback = new AwaitResult<>();

        SdkManager.getInstance().login(activity, callback);

        // await blocks until the start answers. The getters below then read values that came from
        // the online config.
        assertTrue(callback.await().isSuccess());
        SdkManager sdk = SdkManager.getInstance();
        assertEquals("42", sdk.getConfig().gameInfo.id);
        assertEquals(60, sdk.getConfig().anti.heartbeatInterval);
        assertFalse(sdk.getConfig().floatConfig.enabled);
        assertEquals(CoreFixtures.GAME_KEY, sdk.getConfig().getGameKey());
        assertFalse(sdk.isLoginExpired());
        assertTrue(sdk.isReady());
        assertNotNull(sdk.getDeviceId());
        // The device model string includes the game key, and after setChannel it includes the
        // channel too.
        assertTrue(sdk.getDeviceModel().contains(CoreFixtures.GAME_KEY));
        assertNotNull(sdk.getUserInfo());
        assertEquals("3.3.4.365", SdkManager.getVersion());
    }

    @Test
    public void unreachableServerOffersRetryAndQuitAnswersTheFailure() throws Exception {
        unreachable();
        AwaitResult<Void> callback = new AwaitResult<>();

        SdkManager.getInstance().login(activity, callback);
        // The first failure shows an InitDialog, whose positive button retries. The retry fails
        // again and shows the network-error toast, which ExtFixture.until polls for.
        Dialog dialog = ExtFixture.dialog(InitDialog.class);
        dialog.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Res.getString(Res.string("m4399_ope_init_network_error")).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The navigate button quits, and the start's callback is then answered with a network
        // error.
        dialog.findViewById(Res.id("m4399_ope_id_btn_navigate")).performClick();

        Result<Void> result = callback.await();
        assertFalse(result.isSuccess());
        assertTrue(result.isNetworkError());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void configRefusedShowsServerMessageAndQuitAnswersTheFailure() throws Exception {
        startAs("unknown-key");
        AwaitResult<Void> callback = new AwaitResult<>();

        SdkManager.getInstance().login(activity, callback);
        quitsWith(callback, "unknown game key: unknown-key");
    }

    @Test
    public void switchesRefusedInTheAnswerShowTheQuitDialog() throws Exception {
        server.stop();
        // Passing null switches makes the switches request refused even though the config is
        // served, so the refusal comes from the second request.
        server = StubServer.start(new ConfigRoutes().game(CoreFixtures.GAME_KEY, CoreFixtures.config("42"), null));
        AwaitResult<Void> callback = new AwaitResult<>();

        SdkManager.getInstance().login(activity, callback);
        quitsWith(callback, "unknown game key: " + CoreFixtures.GAME_KEY);
    }

    @Test
    public void refusalAfterRetryClosesTheRetryDialog() throws Exception {
        startAs("unknown-key");
        // The first attempt cannot connect and shows the retry dialog. Restoring the server
        // address before pressing retry lets the second attempt reach the server and get the
        // refusal.
        String up = unreachable();
        AwaitResult<Void> callback = new AwaitResult<>();
        SdkManager.getInstance().login(activity, callback);
        Dialog retry = ExtFixture.dialog(InitDialog.class);
        System.setProperty(HttpClient.SERVER_PROPERTY, up);

        retry.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();

        quitsWith(callback, "unknown game key: unknown-key");
        // When the quit dialog takes over, the retry dialog must be closed as well.
        assertFalse(retry.isShowing());
    }

    @Test
    public void userChangesReachObserversUntilRemoved() {
        SdkManager sdk = SdkManager.getInstance();
        final List<Object> seen = new ArrayList<>();
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                seen.add(arg);
            }
        };
        UserInfo user = new UserInfo();
        user.uid = "1001";
        user.state = "st-1001";

        sdk.addObserver(observer);
        // updateUser notifies observers with the same UserInfo object, and the session then counts
        // as authenticated and cached.
        sdk.updateUser(user);
        assertSame(user, seen.get(0));
        assertSame(user, sdk.getUserInfo());
        assertTrue(sdk.isAuthenticated());
        assertTrue(sdk.hasSessionCache());

        sdk.clearAccount();
        // clearAccount notifies with an invalid UserInfo, not null.
        assertFalse(((UserInfo) seen.get(1)).isValid());
        assertFalse(sdk.isAuthenticated());
        assertFalse(sdk.hasSessionCache());

        sdk.updateUser(user);
        // The observer is removed before logout, so logout's change is not recorded. seen
        // therefore holds 3 entries: update, clear, update.
        sdk.removeObserver(observer);
        final List<Result<UserInfo>> loggedOut = new ArrayList<>();
        sdk.logout(new Callback<UserInfo>() {
            @Override
            public void onResult(Result<UserInfo> result) {
                loggedOut.add(result);
            }
        });
        // logout passes the user as it was before the account was cleared.
        assertSame(user, loggedOut.get(0).getData());
        assertEquals(3, seen.size());
        assertFalse(sdk.getUserInfo().isValid());
    }

    @Test
    public void channelIsKeptAndEncryptionDependsOnContent() {
        SdkManager sdk = SdkManager.getInstance();
        sdk.setChannel("ch-7");

        assertEquals("ch-7", sdk.getChannelId());
        assertTrue(sdk.getDeviceModel().contains("ch-7"));
        String once = sdk.encrypt("secret");
        // encrypt gives the same output for the same input and different output for different
        // input, and the plain text does not appear in the output.
        assertEquals(once, sdk.encrypt("secret"));
        assertNotEquals(once, sdk.encrypt("other"));
        assertFalse(once.contains("secret"));
    }
}
