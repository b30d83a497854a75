/*
 * Sets up the floating ball tests. start() serves the config with the float switch on and
 * heartbeat routes, plus any extra routes the test passes, and starts the SDK on an activity whose
 * controller is kept. It then clears the account, so the ball shows only after a test calls
 * login(). Lookups scan the views held by the activity's window manager shadow. ball() waits
 * through ExtFixture.until for the ball window, awaitBubble() waits for the bubble's content, and
 * settle() runs the main looper for a fixed number of rounds. The touch helpers build MotionEvents
 * with view-local coordinates and dispatch them one at a time.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.stub.ConfigRoutes;
import cn.m4399.operate.stub.HeartbeatRoutes;
import cn.m4399.operate.stub.StubServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * A started SDK with the floating ball switched on, against the servers' stand-ins, and the game's
 * activity the ball lives on.
 */
class FloatFixture {
    /**
     * The user state that login() sets; tests register complaint and coupon answers under it.
     */
    static final String STATE = "state-fab-1";

    StubServer server;
    /**
     * Kept so that tests can pause, stop, start and resume the game activity.
     */
    ActivityController<Activity> controller;
    Activity game;

    void start(StubServer.Routes... routes) throws Exception {
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication())
                .gameKey(CoreFixtures.GAME_KEY));
        // Two extra slots go first, the config at index 0 and the heartbeat at index 1; the test's
        // routes are copied in from index 2 on.
        StubServer.Routes[] all = new StubServer.Routes[routes.length + 2];
        all[0] = new ConfigRoutes().game(CoreFixtures.GAME_KEY, CoreFixtures.config("42"),
                new JSONObject().put("float", true));
        // The sign key matches the sign_key in the online config.
        all[1] = new HeartbeatRoutes(CoreFixtures.SIGN_KEY, 3600, 60, 60);
        System.arraycopy(routes, 0, all, 2, routes.length);
        server = StubServer.start(all);
        controller = Robolectric.buildActivity(Activity.class).setup();
        game = controller.get();
        AwaitResult<Void> started = new AwaitResult<>();
        SdkManager.getInstance().login(game, started);
        started.await();
        // Clearing the account after the start leaves nobody logged in, so each test decides when
        // the ball appears.
        SdkManager.getInstance().clearAccount();
    }

    void stop() {
        SdkManager.getInstance().clearAccount();
        if (server != null) {
            server.stop();
        }
    }

    /** A user logs in: the account manager tells its observers. */
    static void login() {
        UserInfo user = new UserInfo();
        user.uid = "10001";
        user.state = STATE;
        // updateUser notifies the account's observers, and that is what shows the ball.
        SdkManager.getInstance().updateUser(user);
    }

    /** Lets the server's answers in flight arrive. */
    static void settle() throws Exception {
        // Forty rounds of idling the looper with 10 ms sleeps give roughly 400 ms for server
        // answers on other threads to post to the main thread.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    <T extends View> T window(Class<T> type) {
        // Returns the first view of the type that the window manager holds, or null if there is
        // none.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    FloatWindowView ball() throws Exception {
        // Fails after 20 seconds if no ball window was added.
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return window(FloatWindowView.class) != null;
            }
        });
        return window(FloatWindowView.class);
    }

    /** The prompt bubble showing beside the ball, or null. */
    View bubble() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            // The bubble is the window whose tree holds the prompt content view.
            if (view.findViewById(Res.id("m4399_ope_id_fab_prompt_content")) != null) {
                return view;
            }
        }
        return null;
    }

    String bubbleText(String id) {
        View bubble = bubble();
        // Returns null when no bubble shows, so awaitBubble can compare with content.equals
        // without a null check.
        return bubble == null ? null : ((TextView) bubble.findViewById(Res.id(id))).getText().toString();
    }

    /** Waits until the bubble shows the content. */
    void awaitBubble(final String content) throws Exception {
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.equals(bubbleText("m4399_ope_id_fab_prompt_content"));
            }
        });
    }

    static void touch(View view, int action, float x, float y) {
        // The down time and the event time are both now, and the meta state is 0.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the ball by (dx, dy) in small steps and releases it. */
    static void drag(FloatWindowView ball, int dx, int dy) {
        // The drag starts 5 pixels inside the ball. Each of the ten moves goes one tenth further:
        // for dx = -100 the x offsets are -10, -20 and so on up to -100. The 10f keeps the
        // fractions from being cut off by integer division.
        float x = ball.getPosX() + 5, y = ball.getPosY() + 5;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(ball, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f);
        }
        touch(ball, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    static void tap(View view) {
        // A down and an up at the same point with no move between them count as a tap.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }
}
