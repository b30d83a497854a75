package cn.m4399.operate.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import cn.m4399.operate.AwaitResult;
import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.CoreFixtures;
import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.stub.AccountRoutes;
import cn.m4399.operate.stub.ConfigRoutes;
import cn.m4399.operate.stub.HeartbeatRoutes;
import cn.m4399.operate.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A started SDK against the servers' stand-ins (config, heartbeat, login), and the game's
 * activity it runs on.
 */
class AccountFixture {
    static final String CLIENT_ID = "client-7";
    static final String GAME_CENTER_APK = "https://m.4399api.com/download/gamecenter.apk";

    final AccountRoutes routes = new AccountRoutes();
    StubServer server;
    FragmentActivity game;

    /**
     * @param login the "login" part of the online config
     */
    void start(JSONObject login) throws Exception {
        start(login, new JSONObject());
    }

    /**
     * @param login the "login" part of the online config
     * @param auth  its "auth" part
     */
    void start(JSONObject login, JSONObject auth) throws Exception {
        // Setup runs on the application context. The game activity is only built after the server
        // is up.
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication())
                .gameKey(CoreFixtures.GAME_KEY).sdkName(SdkManager.NAME));
        // Builds on the fixture config with the given login and auth parts. The client id and the
        // download URL are ones the tests compare against.
        JSONObject config = CoreFixtures.config("42").put("login", login).put("auth", auth)
                .put("app", new JSONObject().put("client_id", CLIENT_ID))
                .put("game_box", new JSONObject().put("download_url", GAME_CENTER_APK));
        server = StubServer.start(new ConfigRoutes().game(CoreFixtures.GAME_KEY, config, new JSONObject()),
                new HeartbeatRoutes(CoreFixtures.SIGN_KEY, 3600, 60, 60), routes);
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AwaitResult<Void> started = new AwaitResult<>();
        SdkManager.getInstance().login(game, started);
        // Waits for the start to finish. Its result is not checked.
        started.await();
        // Each test starts logged out, with the quick-login preference off, so logins go through
        // the full flow.
        SdkManager.getInstance().clearAccount();
        Prefs.putBoolean("Login.KEY_USE_QUICK_LOGIN", false);
    }

    void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the OperateActivity the game was asked to start, and returns its fragment. */
    Fragment openPage() throws Exception {
        // The intent the game activity was asked to start. Only OperateActivity is expected.
        Intent intent = ExtFixture.started(game);
        assertEquals(OperateActivity.class.getName(), intent.getComponent().getClassName());
        OperateActivity page = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        // The page's first fragment is the one the flow shows.
        return page.getSupportFragmentManager().getFragments().get(0);
    }

    static WebView webView(Fragment page) {
        return (WebView) page.getView().findViewById(Res.id("m4399_native_webview"));
    }

    /** The web page navigates to the URL (as its redirect does). */
    static void navigate(Fragment page, String url) {
        WebView web = webView(page);
        // Calls the page's WebViewClient directly, as a redirect would. Its return value is
        // ignored.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }
}
