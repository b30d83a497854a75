/*
 * Drives BannerView on a real Robolectric activity and tells what is on screen by reading the
 * windows held by the shadow WindowManager. setUp clears the static shown flag and the
 * BannerQueue, starts a StubServer with game config, configures ContainerLauncher with the game
 * key, and waits for a successful login before any banner is made. The tests cover three cases: a
 * positive action click reaching its listener, a second banner queued until the first is
 * dismissed, and a countdown label whose close button dismisses the banner.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.AwaitResult;
import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.CoreFixtures;
import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.stub.ConfigRoutes;
import cn.m4399.operate.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Banners of earlier tests in this JVM may still count as shown or queued: start from none.
        Field shown = BannerView.class.getDeclaredField("shown");
        shown.setAccessible(true);
        // The null target works only because the field is static, so one value is shared by every
        // test in the JVM.
        shown.setBoolean(null, false);
        BannerQueue.getInstance().clear();

        // The activity must be fully set up before use, because banners are added as windows on
        // its WindowManager.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StubServer.start(new ConfigRoutes()
                .game(CoreFixtures.GAME_KEY, CoreFixtures.config("42"), CoreFixtures.switches()));
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(activity).gameKey(CoreFixtures.GAME_KEY));
        AwaitResult<Void> started = new AwaitResult<>();
        SdkManager.getInstance().login(activity, started);
        // Login has to succeed here; otherwise the banner tests would run against an SDK that
        // never started.
        assertTrue(started.await().isSuccess());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A banner as callers build it: a message with a positive and a negative action. */
    private View banner(String message) {
        LinearLayout layout = new LinearLayout(activity);
        TextView text = new TextView(activity);
        text.setText(message);
        layout.addView(text);
        TextView positive = new TextView(activity);
        positive.setId(Res.id("m4399_ope_id_banner_action_positive"));
        layout.addView(positive);
        TextView negative = new TextView(activity);
        negative.setId(Res.id("m4399_ope_id_banner_action_negative"));
        layout.addView(negative);
        return layout;
    }

    /**
     * Every window view other than the activity's own decor view counts as a banner. An empty list
     * means no banner is attached.
     */
    private List<View> shownBanners() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        List<View> banners = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            if (view != activity.getWindow().getDecorView()) {
                banners.add(view);
            }
        }
        return banners;
    }

    @Test
    public void bannerShowsOverTheActivityAndItsActionIsClickable() {
        final List<View> clicked = new ArrayList<>();
        View view = banner("Welcome back");
        BannerView banner = BannerView.create().setView(view).setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        }).show(false);

        // show(false) attaches the banner right away, so exactly this one view is on screen.
        assertEquals(Collections.singletonList(view), shownBanners());
        view.findViewById(Res.id("m4399_ope_id_banner_action_positive")).performClick();
        assertEquals(1, clicked.size());

        // dismissNow removes the window synchronously, which is why the list is empty on the very
        // next line.
        banner.dismissNow();
        assertTrue(shownBanners().isEmpty());
    }

    @Test
    public void secondBannerWaitsUntilTheFirstIsDismissed() {
        View first = banner("First");
        View second = banner("Second");

        BannerView one = BannerView.create().setView(first).show(false);
        // BannerView.shown is already true, so the second banner goes into BannerQueue instead of
        // onto the screen.
        BannerView two = BannerView.create().setView(second).show(false);
        assertEquals(Collections.singletonList(first), shownBanners());

        one.dismissNow();
        // Dismissing the first banner pulls the queued one out, and only the second view is shown
        // afterwards.
        assertEquals(Collections.singletonList(second), shownBanners());

        two.dismissNow();
        assertTrue(shownBanners().isEmpty());
    }

    @Test
    public void countdownShowsSecondsAndItsCloseButtonDismisses() {
        View view = banner("Sale");
        // A countdown of 5000 ms shows as 5 seconds: the negative action's label is the
        // close_count string formatted with 5L.
        BannerView.create().setView(view).showCountdown(5000, false).show(false);

        TextView negative = (TextView) view.findViewById(Res.id("m4399_ope_id_banner_action_negative"));
        assertEquals(Res.format(Res.string("m4399_ope_close_count"), 5L), negative.getText().toString());

        // The countdown's close button is the negative action, so clicking it removes the banner
        // window.
        negative.performClick();
        assertTrue(shownBanners().isEmpty());
    }
}
