/*
 * Checks how FloatWindowView turns the settings' default position, or saved position fractions,
 * into pixel positions and window coordinates. setUp starts FloatFixture with float routes and
 * sets both saved fractions to -1, which the first test expects to act as no saved position.
 * restored() builds a fresh view, sets the settings position, and only then restores. Each test
 * compares the result with the screen width, screen height and view size.
 */
package cn.m4399.operate;

import android.view.WindowManager;

import cn.m4399.operate.stub.FloatRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowViewTest {
    private final FloatFixture fixture = new FloatFixture();

    @Before
    public void setUp() throws Exception {
        fixture.start(new FloatRoutes());
        // A position saved by an earlier test of the same JVM is not this test's.
        Prefs.named(FloatWindowView.class.getName()).putFloat("pctX", -1).putFloat("pctY", -1).commit();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * The settings position must be set before restorePosition(), because the restore reads it
     * when nothing is saved.
     */
    private FloatWindowView restored(int position) {
        FloatWindowView view = FloatWindowBuilder.of(fixture.game).build();
        FloatSettings.current.position = position;
        view.restorePosition();
        return view;
    }

    /**
     * Saves both fractions, each with its own commit.
     */
    private static void saved(float pctX, float pctY) {
        Prefs.named(FloatWindowView.class.getName()).putFloat("pctX", pctX).commit();
        Prefs.named(FloatWindowView.class.getName()).putFloat("pctY", pctY).commit();
    }

    @Test
    public void restorePositionWithoutSavedPositionUsesTheSettingsDefault() {
        // Position 1 is bottom centre, 2 is right centre and 3 is top centre.
        FloatWindowView view = restored(1);
        int w = view.getScreenWidth(), h = view.getScreenHeight(), s = view.getViewSize();
        assertEquals((w - s) / 2, view.getPosX());
        assertEquals(h - s, view.getPosY());

        view = restored(2);
        assertEquals(w - s, view.getPosX());
        assertEquals((h - s) / 2, view.getPosY());

        view = restored(3);
        assertEquals((w - s) / 2, view.getPosX());
        assertEquals(0, view.getPosY());

        // Left centre, the default, sits lower by the status bar in portrait.
        view = restored(0);
        assertEquals(0, view.getPosX());
        assertEquals((h - s) / 2 + Tracker.statusBarHeight(), view.getPosY());
    }

    @Test
    public void restorePositionWithOneSavedAxisPutsTheOtherAtItsEdge() {
        Prefs.named(FloatWindowView.class.getName()).putFloat("pctX", 0.5f).commit();
        // With only pctX saved, at 0.5, x is half the screen width and y goes to half the ball
        // above the top edge.
        FloatWindowView view = restored(1);
        assertEquals(view.getScreenWidth() / 2, view.getPosX());
        assertEquals(-view.getViewSize() / 2, view.getPosY());
    }

    @Test
    public void setPositionKeepsTheWindowOnScreenAndThePositionWithinHalfTheBall() {
        // Fractions of -0.5 and 2 lie far off screen. The window stops at 0 and h - s, while the
        // position stops half a ball past each edge, at -s/2 and h - s/2.
        saved(-0.5f, 2f);
        FloatWindowView view = restored(0);
        view.show();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        int w = view.getScreenWidth(), h = view.getScreenHeight(), s = view.getViewSize();
        assertEquals(0, params.x);
        assertEquals(h - s, params.y);
        assertEquals(-s / 2, view.getPosX());
        assertEquals(h - s / 2, view.getPosY());
        view.dismiss();

        // Within half the ball past an edge, the position stays as given while the window stops at
        // the edge.
        saved(-10f / w, (h - s + 10f) / h);
        view = restored(0);
        view.show();
        params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(0, params.x);
        assertEquals(h - s, params.y);
        // The tolerance of one pixel allows for the round trip through a saved fraction of the
        // screen size.
        assertEquals(-10, view.getPosX(), 1);
        assertEquals(h - s + 10, view.getPosY(), 1);
        view.dismiss();
    }
}
