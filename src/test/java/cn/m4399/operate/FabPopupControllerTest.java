/*
 * Drives the floating ball and its prompt bubble on a game activity, using the windows the
 * activity's window manager holds. Each test starts FloatFixture with the routes it needs and logs
 * a user in, which makes the ball appear. It then sends touch events or taps the bubble, and
 * checks positions, toasts, started intents and windows. The tests cover snapping to an edge, a
 * position kept across a restart, closing the ball by dropping it on the close area, and notice,
 * complaint and coupon prompts. They also cover locking the ball's touch, logout, and a controller
 * suspended on its own observable. tearDown stops the fixture after each test.
 */
package cn.m4399.operate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.m4399.operate.extension.index.UserCenterFragment;
import cn.m4399.operate.extension.index.UserCenterWebDialog;
import cn.m4399.operate.stub.ComplaintRoutes;
import cn.m4399.operate.stub.CouponRoutes;
import cn.m4399.operate.stub.FloatRoutes;
import cn.m4399.operate.support.app.HtmlFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FabPopupControllerTest {
    private final FloatFixture fixture = new FloatFixture();

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * The intent must name the user centre fragment and pass the config's user centre URL as the
     * entry URL argument.
     */
    private static void assertOpensUserCenter(Intent intent) {
        assertEquals(UserCenterFragment.class.getName(), intent.getStringExtra("AbsActivity.KEY_FRAGMENT"));
        Bundle arguments = intent.getBundleExtra("AbsActivity.KEY_ARGUMENTS");
        assertEquals("https://m.example/uc", arguments.getString(HtmlFragment.KEY_ENTRY_URL));
    }

    @Test
    public void ballStartsAtDefaultSnapsToEdgeAndKeepsPositionAcrossRestart() throws Exception {
        fixture.start(new FloatRoutes());
        FloatFixture.login();
        FloatWindowView ball = fixture.ball();
        int size = ball.getViewSize();
        // The config's anchor 3 (a right one) starts the ball at the right centre.
        assertEquals(ball.getScreenWidth() - size, ball.getPosX());
        // Integer division puts the ball at the vertical centre. The same y is expected after the
        // drag, because the drag moves only horizontally.
        int y = (ball.getScreenHeight() - size) / 2;
        assertEquals(y, ball.getPosY());

        // Dragged near the left edge and released, it snaps onto the left edge.
        FloatFixture.drag(ball, -(ball.getScreenWidth() - size - 20), 0);
        assertEquals(0, ball.getPosX());
        assertEquals(y, ball.getPosY());

        // The game goes to the background and starts again: a new login restores the position.
        fixture.controller.pause().stop();
        SdkManager.getInstance().clearAccount();
        assertFalse(ball.isShowing());
        fixture.controller.start().resume();
        FloatFixture.login();
        FloatWindowView again = fixture.ball();
        // The restart builds a new ball window, so the position seen next must come from what was
        // saved, not from the old view.
        assertNotEquals(ball, again);
        assertEquals(0, again.getPosX());
        // The tolerance of one pixel allows for rounding when the saved position is turned back
        // into pixels.
        assertEquals(y, again.getPosY(), 1);
    }

    @Test
    public void releasingOnCloseAreaRemovesBallAndClosePromptShowsOnce() throws Exception {
        fixture.start(new FloatRoutes());
        FloatFixture.login();
        final FloatWindowView ball = fixture.ball();
        // The first login shows the close prompt bubble. The test waits for it so that it can
        // later check that the prompt does not show a second time.
        fixture.awaitBubble(Res.getString(Res.string("m4399_ope_fab_close_prompt_content")));
        FloatFixture.settle();

        // Dragged onto the bottom centre, the close area lights up; releasing there closes the ball.
        int size = ball.getViewSize();
        // The touch starts 5 pixels inside the ball. toX moves the ball's x to the horizontal
        // centre, (W - s) / 2. toY moves its y to 10 pixels above the lowest position, H - s - 10.
        // For example, with W = 480, s = 60 and posX = 420, x = 425 gives toX = 425 + 210 - 420 =
        // 215.
        float x = ball.getPosX() + 5, y = ball.getPosY() + 5;
        float toX = x + (ball.getScreenWidth() - size) / 2 - ball.getPosX();
        float toY = y + ball.getScreenHeight() - size - 10 - ball.getPosY();
        FloatFixture.touch(ball, MotionEvent.ACTION_DOWN, x, y);
        // The first move goes only halfway, where the close area is expected to show but not to be
        // hit.
        FloatFixture.touch(ball, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        // Idling the main looper lets the close area window be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        FloatBallView closeArea = fixture.window(FloatBallView.class);
        assertFalse(closeArea.isInCloseArea());
        FloatFixture.touch(ball, MotionEvent.ACTION_MOVE, toX, toY);
        assertTrue(closeArea.isInCloseArea());
        FloatFixture.touch(ball, MotionEvent.ACTION_UP, toX, toY);
        assertFalse(ball.isShowing());
        // Releasing on the close area removes both the ball window and the close area window.
        assertNull(fixture.window(FloatWindowView.class));
        assertNull(fixture.window(FloatBallView.class));

        // The next login brings the ball back, without the close prompt.
        SdkManager.getInstance().clearAccount();
        FloatFixture.login();
        fixture.ball();
        FloatFixture.settle();
        // After the second login no bubble shows at all, so the close prompt shows only once.
        assertNull(fixture.bubble());
    }

    @Test
    public void noticeShowsAsBubbleAndItsTapOpensTheUrl() throws Exception {
        // The notice route answers for the fixture game key with a title, content and URL; the
        // content is what the bubble waits for.
        fixture.start(new FloatRoutes().notice(CoreFixtures.GAME_KEY, "1700000000", "Server maintenance",
                "Tonight 2:00-4:00", "https://m.example/notice/7"));
        FloatFixture.login();
        fixture.ball();
        fixture.awaitBubble("Tonight 2:00-4:00");
        assertEquals("Server maintenance", fixture.bubbleText("m4399_ope_id_fab_prompt_title"));

        fixture.bubble().performClick();
        // Tapping the bubble starts a view intent for the notice URL and takes the bubble away.
        Intent intent = shadowOf(fixture.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://m.example/notice/7", intent.getDataString());
        assertNull(fixture.bubble());
    }

    /** Taps the prompt of an answered complaint: the list's link is asked for. */
    private void tapComplaintPrompt() throws Exception {
        // The complaint route answers for the fixture's STATE, the same state FloatFixture.login()
        // sets, with complaint c-31.
        fixture.start(new FloatRoutes(), new ComplaintRoutes().answered(FloatFixture.STATE, "c-31"));
        FloatFixture.login();
        fixture.ball();
        fixture.awaitBubble(Res.getString(Res.string("m4399_ope_fab_msg_prompt")));
        fixture.bubble().performClick();
    }

    @Test
    public void unreadComplaintShowsPromptAndItsTapOpensTheComplaintList() throws Exception {
        tapComplaintPrompt();
        assertTrue(ExtFixture.dialog(UserCenterWebDialog.class).isShowing());
        // Opening the list through the prompt marks complaint c-31 as read.
        assertTrue(new PromptStore().isComplaintRead("c-31"));
    }

    @Test
    public void complaintLinkArrivingAfterLogoutOpensNothing() throws Exception {
        tapComplaintPrompt();
        // Clearing the account right after the tap means the link arrives with no user. The
        // complaint must then stay unread and nothing opens.
        SdkManager.getInstance().clearAccount();
        FloatFixture.settle();
        assertFalse(new PromptStore().isComplaintRead("c-31"));
        // A window whose activity was gone has no parts: hiding it is harmless.
        new FloatingWindow(PopupBuilder.create(null)).hide();
    }

    @Test
    public void delayCouponPromptShowsTheMinutes() throws Exception {
        fixture.start(new FloatRoutes(), new CouponRoutes().delay(FloatFixture.STATE, 150));
        FloatFixture.login();
        fixture.ball();
        // The test expects the 150 given to the coupon route to show as 2 in the delay prompt.
        fixture.awaitBubble(Res.format(Res.string("m4399_ope_fab_delay_prompt"), 2));
    }

    @Test
    public void ballEventsReachTheControllerAndLogoutRemovesTheBall() throws Exception {
        fixture.start(new FloatRoutes());
        FloatFixture.login();
        FloatWindowView ball = fixture.ball();
        FloatFixture.settle();

        // Standing idle the ball tucks itself at its edge: the lock prompt toasts once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(Res.getString(Res.string("m4399_ope_fab_lock_touch_prompt")), ShadowToast.getTextOfLatestToast());

        // A tap brings it out (the unlock) and opens the user centre.
        FloatFixture.tap(ball);
        assertOpensUserCenter(shadowOf(fixture.game).getNextStartedActivity());

        // A long press locks the ball's touch: it toasts, and a drag no longer moves the ball.
        ShadowToast.reset();
        FloatFixture.touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        // Holding past the long press timeout, plus 50 ms, makes the down event count as a long
        // press before the release.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        FloatFixture.touch(ball, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(Res.getString(Res.string("m4399_ope_fab_lock_touch_prompt")), ShadowToast.getTextOfLatestToast());
        int x = ball.getPosX();
        FloatFixture.drag(ball, -100, 0);
        // While the touch is locked, a drag of 100 pixels to the left must leave x unchanged.
        assertEquals(x, ball.getPosX());

        // The logout takes the ball away.
        AwaitResult<UserInfo> out = new AwaitResult<>();
        // Logout goes through the SDK, and the test waits for its callback before checking that
        // the ball is gone.
        SdkManager.getInstance().logout(out);
        out.await();
        assertFalse(ball.isShowing());
        assertNull(fixture.window(FloatWindowView.class));
    }

    @Test
    public void suspendOpensTheUserCenter() throws Exception {
        fixture.start(new FloatRoutes());
        // java.util.Observable only notifies observers after setChanged(), so this override sets
        // the flag on every call so that each notification is delivered.
        Observable logins = new Observable() {
            @Override
            public void notifyObservers(Object arg) {
                setChanged();
                super.notifyObservers(arg);
            }
        };
        // This controller watches its own observable, so users reach it only through the
        // notifications this test sends.
        FabPopupController controller = new FabPopupController(logins);
        UserInfo user = new UserInfo();
        user.uid = "10002";
        user.state = "state-fab-2";
        logins.notifyObservers(user);
        fixture.ball();
        FloatFixture.settle();

        // Suspending the controller opens the user centre.
        controller.suspend();
        assertOpensUserCenter(shadowOf(fixture.game).getNextStartedActivity());
        // An EmptyUser notification acts as a logout and removes the ball window.
        logins.notifyObservers(new EmptyUser());
        assertNull(fixture.window(FloatWindowView.class));
    }
}
