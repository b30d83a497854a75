/*
 * Tests of UrlUtils.appendParam's choice of separator, and of the left padding
 * UserCenterUtils.applyLayout gives the user-center layout for a given screen size and
 * orientation, unless it is forced.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserCenterUtilsTest {

    /**
     * Four cases: no query gets "?", an existing query gets "&", and a trailing "?" or "&" is
     * reused rather than doubled.
     */
    @Test
    public void appendParamJoinsWithTheRightSeparator() {
        assertEquals("https://a.example/p?k=v", UrlUtils.appendParam("https://a.example/p", "k=v"));
        assertEquals("https://a.example/p?x=1&k=v", UrlUtils.appendParam("https://a.example/p?x=1", "k=v"));
        assertEquals("https://a.example/p?k=v", UrlUtils.appendParam("https://a.example/p?", "k=v"));
        assertEquals("https://a.example/p?x=1&k=v", UrlUtils.appendParam("https://a.example/p?x=1&", "k=v"));
    }

    /**
     * Inflates the general HTML layout with no parent, then applies the layout rules to it; force
     * is passed straight through.
     */
    private static View layout(Activity activity, boolean force) {
        View owner = activity.getLayoutInflater().inflate(Res.layout("m4399_ope_uc_general_html"), null);
        UserCenterUtils.applyLayout(activity, owner, force);
        return owner;
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeLandscapeScreenPadsTheLeftUnlessForced() {
        // The container is set to landscape before the activity is built, together with the
        // xlarge-land qualifier.
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication())
                .landscape(true));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        View padded = layout(activity, false);
        int longSide = Math.max(Res.getScreenWidth(), Res.getScreenHeight());
        // The left padding is 7/16 of the screen's long side, for example 1280 * 7 / 16 = 560, and
        // the top is left at 0.
        assertEquals(longSide * 7 / 16, padded.getPaddingLeft());
        assertEquals(0, padded.getPaddingTop());

        // With force set, the same screen gets no left padding.
        View forced = layout(activity, true);
        assertEquals(0, forced.getPaddingLeft());
    }

    @Test
    @Config(qualifiers = "small-port")
    public void smallScreenGetsNoPadding() {
        // A small portrait screen with the default container config gets no padding on the left or
        // the top.
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        View owner = layout(activity, false);

        assertEquals(0, owner.getPaddingLeft());
        assertEquals(0, owner.getPaddingTop());
    }
}
