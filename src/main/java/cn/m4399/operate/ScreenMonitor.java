/*
 * Binds a ScreenListener to one activity. register adds three hooks: an application-wide lifecycle
 * callback filtered to that activity, a decor-view layout listener that reports size changes
 * through onMove, and a screen-off receiver that calls onPause. stop removes the layout and
 * screen-off hooks. It also drops the lifecycle callback and the listener, unless the activity is
 * in the middle of its stop. Flags keep each hook added at most once across repeated register
 * calls.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;
import android.view.View;

import cn.m4399.operate.support.component.ActivityLifecycleAdapter;

/**
 * Watches the activity the floating ball lives on: its lifecycle, the screen size (rotation,
 * multi-window) and the screen going off.
 */
class ScreenMonitor {
    private final Activity activity;
    private ScreenListener listener;
    /**
     * True while the lifecycle callback is on the application, so it is never added or removed
     * twice.
     */
    private boolean registered;
    /**
     * True while the layout listener and screen-off receiver are attached; register and stop
     * switch them together.
     */
    private boolean watching;
    /**
     * Set while the listener handles the activity's stop, so the stop() that follows keeps the
     * lifecycle watch and the next resume can bring the window back.
     */
    private boolean stopping;
    /**
     * Last size reported or taken as baseline; onMove fires only when the real screen size differs
     * from it.
     */
    private int width, height;

    private final ActivityLifecycleAdapter lifecycle = new ActivityLifecycleAdapter() {
        @Override
        public void onActivityResumed(Activity a) {
            if (a == activity && listener != null) {
                listener.onActivityResumed(a);
            }
        }

        @Override
        public void onActivityPaused(Activity a) {
            if (a == activity && listener != null) {
                listener.onActivityPaused(a);
            }
        }

        @Override
        public void onActivityStopped(Activity a) {
            // If the listener calls stop() from here, this flag keeps the lifecycle callback, so
            // the next resume still reaches the listener.
            if (a == activity && listener != null) {
                stopping = true;
                listener.onActivityStopped(a);
                stopping = false;
            }
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                // Clears the flag so that stop() below removes everything, including the lifecycle
                // callback and the listener.
                stopping = false;
                stop();
            }
        }
    };

    private final View.OnLayoutChangeListener layoutWatcher = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            checkSize();
        }
    };

    private final BroadcastReceiver screenOff = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onPause();
            }
        }
    };

    ScreenMonitor(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs on every layout pass, so it compares with the stored size first; rotating 1080x2340 to
     * 2340x1080 stores the new pair and calls onMove(2340, 1080).
     */
    private void checkSize() {
        Pair<Integer, Integer> size = WindowUtils.getScreenSize(activity);
        if (size.first != width || size.second != height) {
            width = size.first;
            height = size.second;
            if (listener != null) {
                listener.onMove(width, height);
            }
        }
    }

    void register(ScreenListener listener) {
        this.listener = listener;
        if (!registered) {
            registered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
        }
        if (!watching) {
            watching = true;
            // Records the size now so the first layout pass does not report an unchanged size as a
            // move.
            Pair<Integer, Integer> size = WindowUtils.getScreenSize(activity);
            width = size.first;
            height = size.second;
            activity.getWindow().getDecorView().addOnLayoutChangeListener(layoutWatcher);
            activity.registerReceiver(screenOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }

    void stop() {
        if (watching) {
            watching = false;
            activity.getWindow().getDecorView().removeOnLayoutChangeListener(layoutWatcher);
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // exception is printed and stop goes on.
            try {
                activity.unregisterReceiver(screenOff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (registered && !stopping) {
            registered = false;
            listener = null;
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
        }
    }

    /**
     * A view that follows the screen size.
     */
    interface FloatWindowHost {
        void setScreenSize(int w, int h);
    }

    interface ScreenListener {
        /**
         * The screen went off.
         */
        void onPause();

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        /**
         * The screen size changed to the given width and height.
         */
        void onMove(int maxWidth, int maxHeight);
    }
}
