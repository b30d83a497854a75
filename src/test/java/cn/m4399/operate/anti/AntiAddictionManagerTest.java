/*
 * Exercises AntiAddictionManager: the post-login check, the periodic heartbeat that reports
 * seconds played, and the notices, countdowns, limits and failure dialogs it raises from the
 * answers. start brings up an activity, a StubServer with config routes plus the given heartbeat
 * routes, the SDK and a logged-in user; checked then calls onLaunch and start and keeps the
 * check's result. Time moves by idling the main looper, and awaitPlayed waits until the routes
 * have counted the reported seconds, since requests run off the main thread. Most tests call
 * release to stop the heartbeat, and tearDown stops the server and clears recorded process kills.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.AwaitResult;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.CoreFixtures;
import cn.m4399.operate.CountdownConfig;
import cn.m4399.operate.Crypto;
import cn.m4399.operate.ExtFixture;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.Scenario;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.account.LoginStatus;
import cn.m4399.operate.stub.ConfigRoutes;
import cn.m4399.operate.stub.HeartbeatRoutes;
import cn.m4399.operate.stub.StubServer;
import cn.m4399.operate.ui.base.MessageDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionManagerTest {
    /**
     * Full URL that the answering routes register; its path is the one heartbeats() counts.
     */
    private static final String HEARTBEAT = "https://apps.platform.example/online/heartbeat";
    private StubServer server;
    private Activity activity;
    private UserInfo user;

    /** Starts the SDK against the servers' stand-in, then logs a user in. */
    private void start(StubServer.Routes heartbeat) throws Exception {
        // A fully set up activity that the container and the dialogs attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StubServer.start(new ConfigRoutes()
                .game(CoreFixtures.GAME_KEY, CoreFixtures.config("42"), CoreFixtures.switches()), heartbeat);
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(activity).gameKey(CoreFixtures.GAME_KEY));
        AwaitResult<Void> started = new AwaitResult<>();
        SdkManager.getInstance().login(activity, started);
        // The SDK must finish starting before a user is logged in; a failed start ends the test
        // here.
        assertTrue(started.await().isSuccess());
        // Logs user 1001 in with a session token; the returned UserInfo is what the manager
        // checks.
        user = ExtFixture.login("1001", "st-1001", null);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // Clears the kills ShadowProcess recorded, which the limit test reads, so none carry into
        // later tests.
        ShadowProcess.clearKilledProcesses();
    }

    /**
     * Set by checked and read by the first test.
     */
    private Result<AuthResponse> checkResult;

    /** Starts against the routes and runs the post-login check of the user to its answer. */
    private AntiAddictionManager checked(HeartbeatRoutes routes) throws Exception {
        start(routes);
        AntiAddictionManager manager = new AntiAddictionManager();
        // Every test that builds a manager calls onLaunch before start.
        manager.onLaunch();
        AwaitResult<AuthResponse> check = new AwaitResult<>();
        manager.start(user, check);
        checkResult = check.await();
        return manager;
    }

    /**
     * Counts requests on the heartbeat path; the post-login check goes to that path too, which is
     * why it is counted as the first.
     */
    private int heartbeats() {
        int n = 0;
        for (StubServer.Request r : server.requests()) {
            n += r.path.equals("/online/heartbeat") ? 1 : 0;
        }
        return n;
    }

    private void idleFor(int seconds) {
        // Advances the main looper's clock and runs whatever falls due, so scheduled heartbeats
        // fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the looper until the stand-in has counted the seconds played, then a little more. */
    private void awaitPlayed(final HeartbeatRoutes routes, final int seconds) throws Exception {
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return routes.played(user.uid) >= seconds;
            }
        });
        // Fifty idle passes with short sleeps let answers arriving on other threads be posted and
        // handled, such as the dialogs an answer raises.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }

    @Test
    public void checkPassesAfterLoginThenHeartbeatRepeatsEveryIntervalWithDuration() throws Exception {
        // Read together, the assertions below make the first number the daily limit in seconds and
        // the last the heartbeat interval, here 30 seconds.
        HeartbeatRoutes routes = new HeartbeatRoutes(CoreFixtures.SIGN_KEY, 3600, 60, 30);
        AntiAddictionManager manager = checked(routes);
        Result<AuthResponse> result = checkResult;
        assertEquals(100, result.getCode());
        assertTrue(LoginStatus.isPassed(result));
        // 29 seconds is short of the 30-second interval, so only the check's request is counted;
        // one more second makes the second heartbeat due.
        idleFor(29);
        assertEquals(1, heartbeats());
        idleFor(1);
        awaitPlayed(routes, 30);
        assertEquals(2, heartbeats());
        idleFor(30);
        awaitPlayed(routes, 60);
        assertEquals(3, heartbeats());
        StubServer.Request last = server.requests().get(server.requests().size() - 1);
        // Each heartbeat reports the 30 seconds since the previous one, not the running total, and
        // carries the token from the check's answer.
        assertEquals("30", last.param("duration"));
        assertEquals(result.getData().token, last.param("token"));
        manager.release();
    }

    @Test
    public void noticeNearTheLimitThenLimitEndsPlay() throws Exception {
        HeartbeatRoutes routes = new HeartbeatRoutes(CoreFixtures.SIGN_KEY, 50, 25, 30);
        AntiAddictionManager manager = checked(routes);

        // After 30 of 50 seconds, 20 are left, within the 25 the routes warn at, so a notice
        // MessageDialog shows with that count.
        idleFor(30);
        awaitPlayed(routes, 30);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof MessageDialog && notice.isShowing());
        assertEquals("20 seconds of play are left today.", text(notice, "m4399_ope_id_tv_message"));
        notice.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();

        idleFor(30);
        awaitPlayed(routes, 60);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals("Time is up", text(limit, "m4399_ope_id_tv_title"));
        // After the limit, 120 more seconds bring no further heartbeat, and the process is killed
        // only when the limit dialog's button is pressed.
        idleFor(120);
        assertEquals(3, heartbeats());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        limit.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void warningWithCountdownShowsTheForcedWaitThenClosesItAndTheHeartbeatGoesOn() throws Exception {
        // countdown(5) makes the warning a CountdownDialog that holds for 5 seconds; 70 left is
        // within the 80 warned at, and after 6 seconds of idling it closes while the heartbeat
        // goes on to a fourth request.
        HeartbeatRoutes routes = new HeartbeatRoutes(CoreFixtures.SIGN_KEY, 100, 80, 30).countdown(5);
        AntiAddictionManager manager = checked(routes);

        idleFor(30);
        awaitPlayed(routes, 30);
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof CountdownDialog && countdown.isShowing());
        assertEquals("70 seconds of play are left today.", text(countdown, "m4399_ope_id_tv_message"));
        idleFor(6);
        assertFalse(countdown.isShowing());
        idleFor(30);
        awaitPlayed(routes, 65);
        idleFor(30);
        awaitPlayed(routes, 95);
        assertEquals(4, heartbeats());
        manager.release();
    }

    @Test
    public void failedHeartbeatAndClosedFailureDialogLeaveTheHeartbeatGoing() throws Exception {
        HeartbeatRoutes routes = new HeartbeatRoutes(CoreFixtures.SIGN_KEY, 3600, 60, 30);
        AntiAddictionManager manager = checked(routes);
        // Replaces the heartbeat answer with a non-JSON body, so the next heartbeat fails and
        // shows a failure dialog.
        answering("not found").addTo(server);

        idleFor(30);
        Dialog failure = ExtFixture.dialog(MessageDialog.class);
        // Closing the failure dialog with the navigate button does not stop the heartbeat; with
        // the routes registered again, the next tick is answered normally and counted as the third
        // request.
        failure.findViewById(Res.id("m4399_ope_id_btn_navigate")).performClick();
        routes.addTo(server);
        idleFor(30);

        awaitPlayed(routes, 30);
        assertEquals(3, heartbeats());
        manager.release();
    }

    @Test
    public void logoutStopsTheHeartbeatAndTheNextUserStartsFromNothing() throws Exception {
        HeartbeatRoutes routes = new HeartbeatRoutes(CoreFixtures.SIGN_KEY, 3600, 60, 30);
        AntiAddictionManager manager = checked(routes);
        idleFor(30);
        awaitPlayed(routes, 30);

        // release stops the schedule, so 100 more seconds add no request; a second user then gets
        // a fresh check, the third request, with nothing played yet.
        manager.release();
        idleFor(100);
        assertEquals(2, heartbeats());
        user = ExtFixture.login("1002", "st-1002", null);
        AwaitResult<AuthResponse> check = new AwaitResult<>();
        manager.start(user, check);

        assertEquals(100, check.await().getCode());
        assertEquals(3, heartbeats());
        assertEquals(0, routes.played("1002"));
    }

    @Test
    public void badlySignedAnswerFailsWithCode3AndRetrySendsAgain() throws Exception {
        // The routes sign with a key other than the SDK's, so the answer is rejected with code 3
        // and a failure dialog titled Check failed.
        start(new HeartbeatRoutes("another-key", 3600, 60, 30));
        AntiAddictionManager manager = new AntiAddictionManager();
        manager.onLaunch();
        final List<Result<AuthResponse>> results = new ArrayList<>();
        manager.start(user, new Callback<AuthResponse>() {
            @Override
            public void onResult(Result<AuthResponse> result) {
                results.add(result);
            }
        });

        Dialog failure = ExtFixture.dialog(MessageDialog.class);
        assertEquals(3, results.get(0).getCode());
        assertFalse(results.get(0).isSuccess());
        assertEquals("Check failed", text(failure, "m4399_ope_id_tv_title"));
        // The positive button retries: a second request goes out and the callback hears a second
        // code 3.
        failure.findViewById(Res.id("m4399_ope_id_btn_positive")).performClick();

        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertEquals(2, heartbeats());
        assertEquals(3, results.get(1).getCode());
    }

    @Test
    public void durationCachedByAnEarlierRunIsReportedOnceATokenArrives() throws Exception {
        HeartbeatRoutes routes = new HeartbeatRoutes(CoreFixtures.SIGN_KEY, 3600, 60, 30);
        start(routes);
        // Stores 40 seconds as if an earlier run had counted them; once the check's answer brings
        // a token they are reported, so the routes reach 40 after two requests and the stored
        // count drops to 0.
        AntiPrefs.setCount(user.uid, 40);
        AntiAddictionManager manager = new AntiAddictionManager();
        manager.onLaunch();

        manager.start(user, new AwaitResult<AuthResponse>());

        awaitPlayed(routes, 40);
        assertEquals(2, heartbeats());
        assertEquals(0, AntiPrefs.getCount(user.uid));
        manager.release();
    }

    /** An AntiHandler that records what the manager asks of it. */
    private static class Recorder implements AntiHandler {
        final List<String> calls = new ArrayList<>();
        /**
         * Values handed out by getDuration one per call, then 0 once the list is empty.
         */
        final LinkedList<Integer> durations = new LinkedList<>();

        @Override
        public void showNotice(AuthResponse.Notice notice, Map<String, Object> params) {
            calls.add("notice:" + notice.title);
        }

        @Override
        public void showPrompt(AuthResponse.Notice prompt, Map<String, Object> params) {
            calls.add("prompt");
        }

        @Override
        public void showHint(String hint, Map<String, Object> params) {
            calls.add("hint");
        }

        @Override
        public void showCountdown(CountdownConfig countdown, Map<String, Object> params) {
            calls.add("countdown");
        }

        @Override
        public void showOption(AuthResponse.Notice popupNotice, Map<String, Object> params, String option, String extra) {
            calls.add("option");
        }

        @Override
        public void openScenario(Scenario scenario, Map<String, Object> params) {
            calls.add("scenario");
        }

        @Override
        public void complete() {
            calls.add("complete");
        }

        @Override
        public void clear() {
            calls.add("clear");
        }

        @Override
        public void onLimit() {
            calls.add("limit");
        }

        @Override
        public void onIdle() {
            calls.add("idle");
        }

        @Override
        public int getDuration() {
            return durations.isEmpty() ? 0 : durations.removeFirst();
        }
    }

    private void awaitCalls(final Recorder recorder, final String last) throws Exception {
        ExtFixture.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recorder.calls.contains(last);
            }
        });
    }

    @Test
    public void statusCodesDispatchToTheHandler() throws Exception {
        start(new HeartbeatRoutes(CoreFixtures.SIGN_KEY, 50, 25, 30));
        Recorder recorder = new Recorder();
        // The durations add up to running totals of 0, 10, 30 and 60 against a limit of 50 with
        // warnings from 25 left: 30 leaves 20 and brings the nearly-up notice, and 60 goes past
        // the limit, so the handler sees time-up and then limit.
        recorder.durations.addAll(Arrays.asList(0, 10, 20, 30));
        AntiAddictionManager manager = new AntiAddictionManager(recorder);
        manager.onLaunch();

        manager.start(user, new AwaitResult<AuthResponse>());
        awaitCalls(recorder, "idle");
        assertEquals(Arrays.asList("clear", "complete", "idle"), recorder.calls);

        recorder.calls.clear();
        // startHeartbeat sends one request at once; every answer ends with idle, which the test
        // waits for before checking the calls.
        manager.startHeartbeat();
        awaitCalls(recorder, "idle");
        assertEquals(Arrays.asList("complete", "idle"), recorder.calls);

        recorder.calls.clear();
        manager.startHeartbeat();
        awaitCalls(recorder, "idle");
        assertEquals(Arrays.asList("notice:Time is nearly up", "idle"), recorder.calls);

        recorder.calls.clear();
        manager.startHeartbeat();
        awaitCalls(recorder, "limit");
        assertEquals(Arrays.asList("notice:Time is up", "idle", "limit"), recorder.calls);
    }

    /**
     * Routes that answer every heartbeat request with status 200 and the given body, whatever the
     * request holds.
     */
    private static StubServer.Routes answering(final String body) {
        return new StubServer.Routes() {
            @Override
            public void addTo(StubServer s) {
                s.on(HEARTBEAT, new StubServer.Handler() {
                    @Override
                    public StubServer.Answer handle(StubServer.Request request) {
                        return new StubServer.Answer(200, body);
                    }
                });
            }
        };
    }

    @Test
    public void signMayLeadTheBodyAndIsRequiredByTheConfig() throws Exception {
        // The sign comes first in the body and is computed over the rest of the body followed by
        // the signing key; the manager accepts it and takes the interval of 5.
        String rest = ",\"code\":200,\"message\":\"ok\",\"result\":{\"interval\":5}}";
        String body = "{\"sign\":\"" + Crypto.sign(rest + CoreFixtures.SIGN_KEY) + "\"" + rest;
        start(answering(body));
        AntiAddictionManager manager = new AntiAddictionManager(new Recorder());
        manager.onLaunch();
        AwaitResult<AuthResponse> signed = new AwaitResult<>();

        manager.start(user, signed);

        assertEquals(200, signed.await().getCode());
        assertEquals(5, manager.interval);
        server.stop();
        // The same answer without a sign fails with code 3, so the config requires a sign.
        server = StubServer.start(answering("{\"code\":200,\"message\":\"ok\",\"result\":{\"interval\":5}}"));
        AwaitResult<AuthResponse> unsigned = new AwaitResult<>();
        manager.start(user, unsigned);
        assertEquals(3, unsigned.await().getCode());
        // A signed refusal without a result reaches the caller too.
        rest = ",\"code\":500,\"message\":\"busy\"}";
        server.stop();
        server = StubServer.start(answering("{\"sign\":\"" + Crypto.sign(rest + CoreFixtures.SIGN_KEY) + "\"" + rest));
        AwaitResult<AuthResponse> refused = new AwaitResult<>();
        manager.start(user, refused);
        assertEquals(500, refused.await().getCode());
    }

    @Test
    public void countdownDialogAnswersSuccessAfterItsDuration() throws Exception {
        // No server or login here: the dialog needs only an activity and a container set up with
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(activity));
        CountdownConfig config = new CountdownConfig();
        config.message = "Please wait";
        config.duration = 3;
        final List<Result<Void>> results = new ArrayList<>();
        CountdownDialog dialog = new CountdownDialog(activity, config, new Callback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                results.add(result);
            }
        });
        dialog.show();

        // After 2 seconds of the 3-second duration nothing is reported; at 3 the callback gets
        // exactly one success.
        idleFor(2);
        assertTrue(results.isEmpty());
        idleFor(1);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
    }
}
