package cn.m4399.operate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import cn.m4399.operate.support.component.ActivityLifecycleAdapter;

/**
 * Tracks the display cutout (notch) of the SDK's windows: attached windows lay out into the short
 * edges; {@link #mode()} is 1 once a cutout was seen, and {@link #offset(Activity)} is its height.
 */
public class Tracker {
    /**
     * Static and only ever set to 1; it never goes back to 0 while the process lives.
     */
    private static int mode;

    /**
     * Re-applies the cutout handling to every activity of the app as it resumes.
     */
    public void start() {
        Application app = (Application) ContainerLauncher.getContext().getApplicationContext();
        // The callback stays registered for the app's life; nothing here removes it.
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                update(activity);
            }
        });
    }

    public static int mode() {
        return mode;
    }

    public static void attach(Activity activity) {
        if (activity != null) {
            attachWindow(activity.getWindow());
        }
    }

    public static void update(Activity activity) {
        attach(activity);
        // The insets exist only once the window is attached; before that the offset reads 0 and
        // mode is left as is.
        if (activity != null && offset(activity) > 0) {
            mode = 1;
        }
    }

    public static void attachDialog(Dialog dialog) {
        attachWindow(dialog.getWindow());
    }

    private static void attachWindow(Window window) {
        // Below API 28 there is no cutout mode, so the window is left unchanged.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The changed params take effect only once set back on the window.
            window.setAttributes(params);
        }
    }

    /**
     * The height of the activity's cutout at the top, 0 without one.
     */
    public static int offset(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        return cutoutTop(activity.getWindow().getDecorView());
    }

    @TargetApi(28)
    private static int cutoutTop(View decor) {
        WindowInsets insets = decor.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        // Only the top inset counts; a cutout on another edge gives 0.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public static int statusBarHeight() {
        Resources res = Resources.getSystem();
        // Reads the platform's status bar dimension; 0 when that resource is not found.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }
}
