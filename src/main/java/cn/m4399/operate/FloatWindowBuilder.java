package cn.m4399.operate;

import android.app.Activity;

/**
 * Builds the floating ball's view for an activity.
 */
class FloatWindowBuilder {
    private final Activity activity;
    private final FloatWindowBase.Config config = new FloatWindowBase.Config();

    private FloatWindowBuilder(Activity activity) {
        this.activity = activity;
    }

    static FloatWindowBuilder of(Activity activity) {
        return new FloatWindowBuilder(activity);
    }

    FloatWindowBuilder setType(int type) {
        config.type = type;
        return this;
    }

    FloatWindowBuilder setAnchor(int anchor) {
        config.anchor = anchor;
        return this;
    }

    /**
     * The anchor picks the side the ball starts on when no position was saved: the three left
     * anchors start it at the left centre, the three right ones at the right centre.
     */
    FloatWindowView build() {
        // 2 is right centre and 0 is left centre, per FloatSettings. This is set on the shared
        // settings before the view is constructed.
        FloatSettings.current.position = config.anchor >= AppConfig.Anchor.RIGHT_TOP.ordinal() ? 2 : 0;
        return new FloatWindowView(activity, config);
    }
}
