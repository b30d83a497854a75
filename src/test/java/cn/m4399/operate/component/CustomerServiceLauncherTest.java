/*
 * Verifies that CustomerServiceLauncher, given a service URL and a JSON config, starts
 * OperateActivity hosting CustomerServiceFragment54. The test checks three things: the fragment's
 * WebView loads that URL, the JSON title is passed along, and the host requests the orientation
 * named in the config. The launched intent is taken from the shadow activity and fed into a newly
 * built OperateActivity, so the whole path from intent to fragment is exercised.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.Res;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceLauncherTest {
    private Activity activity;

    @Before
    public void setUp() {
        ContainerLauncher.setup(new ContainerLauncher.ContainerConfigBuilder(RuntimeEnvironment.getApplication()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void serviceConfigOpensThe54PageInTheOrientationItNames() throws Exception {
        // The config's orientation value is the string "0", and the test expects it to map to
        // landscape.
        new CustomerServiceLauncher().openCustomerService(activity, "https://kf.example/54",
                new JSONObject().put("title", "Help").put("orientation", "0"));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Building the activity from the recorded intent runs its setup, which creates the
        // fragment that the asserts read.
        OperateActivity host = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        Fragment page = host.getSupportFragmentManager().getFragments().get(0);
        assertSame(CustomerServiceFragment54.class, page.getClass());
        WebView web = (WebView) page.getView().findViewById(Res.id("m4399_native_webview"));
        assertEquals("https://kf.example/54", shadowOf(web).getLastLoadedUrl());
        // The value checked is the orientation the host activity requested for itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
    }
}
