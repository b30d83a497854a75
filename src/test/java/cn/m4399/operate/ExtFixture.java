package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import cn.m4399.operate.account.LoginData;
import cn.m4399.operate.stub.AccountRoutes;
import cn.m4399.operate.stub.ConfigRoutes;
import cn.m4399.operate.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK started on a game's activity against the servers' stand-ins, with a user to log in.
 */
public class ExtFixture {
    public StubServer server;
    public FragmentActivity game;

    /** Starts the SDK with the online config and the further endpoints given; nobody logged in. */
    public void start(JSONObject config, StubServer.Routes... routes) throws Exception {
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication())
                .gameKey(CoreFixtures.GAME_KEY));
        // The config route always sits first; the caller's routes follow in their given order.
        StubServer.Routes[] all = new StubServer.Routes[routes.length + 1];
        all[0] = new ConfigRoutes().game(CoreFixtures.GAME_KEY, config, new JSONObject());
        System.arraycopy(routes, 0, all, 1, routes.length);
        server = StubServer.start(all);
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AwaitResult<Void> started = new AwaitResult<>();
        SdkManager.getInstance().login(game, started);
        // A failed start throws here instead of letting every test fail later for an unclear
        // reason.
        if (!started.await().isSuccess()) {
            throw new AssertionError("the SDK did not start");
        }
        // Starting logs a user in. Clearing the account returns to the "nobody logged in" state
        // the method promises.
        SdkManager.getInstance().clearAccount();
    }

    /**
     * This can be called after a failed start, when server may still be null.
     */
    public void stop() {
        SdkManager.getInstance().clearAccount();
        if (server != null) {
            server.stop();
        }
    }

    /** Takes the user as logged in, as a login does. */
    public static UserInfo login(String uid, String state, String sessionId) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.state = state;
        user.sessionId = sessionId;
        // The token is made from the uid, so uid "10001" gets "token-10001".
        user.accessToken = "token-" + uid;
        SdkManager.getInstance().updateUser(user);
        return user;
    }

    /** Logs the account in through the servers' stand-in (its refresh token), as a login does. */
    public static UserInfo login(AccountRoutes accounts, String account) throws Exception {
        AwaitResult<LoginData> logged = new AwaitResult<>();
        // The refresh token and uid both come from the account routes, so the account must be
        // known to them.
        SdkManager.getInstance().authenticate(accounts.refreshTokenOf(account), AccountRoutes.uidOf(account), logged);
        Result<LoginData> result = logged.await();
        if (!result.isSuccess()) {
            throw new AssertionError("login refused: " + result.getMessage());
        }
        // The user becomes current only here, after the result has checked out.
        SdkManager.getInstance().updateUser(result.getData().user);
        return result.getData().user;
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms from now. A condition that already holds returns without idling
        // the looper at all.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 20 s");
            }
            // Idling runs work posted to the main thread, and the short sleep gives replies on
            // other threads time to arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent started(final Activity from) throws Exception {
        // A one-slot array, because the anonymous Callable can only write to a final local.
        final Intent[] intent = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the intent off the queue, so a later look will not
                // see it again.
                intent[0] = shadowOf(from).getNextStartedActivity();
                return intent[0] != null;
            }
        });
        return intent[0];
    }

    /** Calls the method of the JavaScript interface the page has under the name, as the page does. */
    public static Object bridge(WebView webView, String name, String method, Object... args) throws Exception {
        Object target = ((ShadowWebView) shadowOf(webView)).getJavascriptInterface(name);
        assertNotNull(name, target);
        // Only public methods are found, matched by name and argument count. With overloads of the
        // same count, the first one returned wins.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                // Without this, invoking a public method of a non-public class throws
                // IllegalAccessException.
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new AssertionError("no method " + method);
    }

    /** Waits until the latest dialog shows and holds the view, and returns it. */
    public static Dialog dialogWith(final int viewId) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest dialog counts. An older one still showing never satisfies the
                // wait.
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(viewId) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a showing dialog of the type and returns it. */
    public static <T extends Dialog> T dialog(final Class<T> type) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && type.isInstance(d) && d.isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }
}
