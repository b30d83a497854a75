package cn.m4399.operate.component;

import android.app.Activity;

/**
 * The feedback page opened by the "jump-to-feedback" link.
 */
public class FeedbackDialog {

    public static void open(Activity activity, boolean fullscreen) {
        throw new UnsupportedOperationException("gap");
    }
}
