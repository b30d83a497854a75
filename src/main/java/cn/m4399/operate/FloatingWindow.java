/*
 * Couples the ball layout, a gesture overlay, a message timer and a screen monitor into one
 * floating window for an activity. attach shows the layout and registers for screen events.
 * disposeWindow saves the position, dismisses the layout and stops the other parts; hide, a drag
 * into the close area and the activity stopping all lead there, while a resume re-attaches. Layout
 * lock events go to the PopupBuilder.Listener, and messages reach the timer only while the layout
 * is showing. When the activity is not alive at construction every part stays null, and of the
 * methods that use the parts only disposeWindow checks for that.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.util.Pair;

class FloatingWindow implements
        ScreenMonitor.ScreenListener,
        FloatWindowView.FloatWindowListener {
    private FloatWindowView layout;
    private FloatBallView gesture;
    private CountdownTimer timer;
    private ScreenMonitor screen;

    /**
     * May be null; each forward and event report below checks it first.
     */
    private PopupBuilder.Listener listener;

    FloatingWindow(PopupBuilder.Config config) {
        Activity activity = config.activity;
        if (ActivityUtils.isAlive(activity)) {
            screen = new ScreenMonitor(activity);
            layout = FloatWindowBuilder.of(activity)
                    .setType(config.type)
                    .setAnchor(config.anchor)
                    .build();
            gesture = new FloatBallView(activity);
            timer = new CountdownTimer(activity);
        }
    }

    /**
     * fromUser is true only for a drag into the close area and is passed on to savePosition.
     */
    private void disposeWindow(boolean fromUser) {
        // The position is saved while the layout still reports showing, before dismiss clears it.
        if (layout != null && layout.isShowing()) {
            layout.savePosition(fromUser);
        }
        if (layout != null) {
            layout.dismiss();
        }
        // Reported only while a listener is set, that is between setListener(this) and
        // dismissPopup's setListener(null).
        if (listener != null) {
            EventReporter.report(2);
        }
        // The parts are all null when the activity was invalid at construction.
        if (gesture != null) {
            gesture.hide();
            timer.pause();
            screen.stop();
        }
    }

    @Override
    public void onPause() {
        // Clears the pay manager's suspended flag, then saves the position without the user flag.
        SdkManager.getInstance().getPayManager().setSuspended(false);
        layout.savePosition(false);
    }

    /**
     * While dragging, the timer pauses and the overlay follows the ball; onDrag later asks the
     * overlay whether the ball is over the close area.
     */
    @Override
    public void onPositionChanged(int x, int y) {
        timer.pause();
        gesture.show();
        gesture.updateHover(x, y);
        if (listener != null) {
            EventReporter.report(1);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (layout.isShowing()) {
            layout.savePosition(false);
        }
    }

    @Override
    public void onHalfHidden(boolean locked) {
        if (listener != null) {
            listener.onLockChanged(locked);
        }
    }

    public void show(PopupBuilder.Message message) {
        showWithCallback(message, null);
    }

    @Override
    public void onPressedChanged(boolean locked) {
        if (listener != null) {
            Toaster.show(Res.string(locked
                    ? "m4399_ope_fab_lock_touch_prompt"
                    : "m4399_ope_fab_unlock_prompt"));
        }
    }

    /**
     * Messages are dropped, not queued, while the layout is hidden; after showing, the timer is
     * moved to the ball's current position and anchor.
     */
    public void showWithCallback(PopupBuilder.Message message, PopupBuilder.ActionListener callback) {
        if (!isShowing()) {
            return;
        }
        timer.show(message, callback);
        applyPosition();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        attach();
    }

    public void setListener(PopupBuilder.Listener listener) {
        this.listener = listener;
    }

    /**
     * Releasing over the close area closes the window as a user action; anywhere else only the
     * overlay goes away.
     */
    @Override
    public void onDrag() {
        if (gesture.isInCloseArea()) {
            disposeWindow(true);
        } else {
            gesture.hide();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        hide();
    }

    /**
     * A tap reaches the owner as the unlock of onHalfHidden; nothing more to do here.
     */
    @Override
    public void onClick() {
    }

    /**
     * The long press reaches the owner as the touch lock of onPressedChanged.
     */
    @Override
    public void onLongPress() {
    }

    public void applyPosition() {
        final int x = layout.getPosX();
        final int y = layout.getPosY();
        final int anchor = layout.getAnchor();
        timer.restore(x, y, anchor);
    }

    /**
     * Screen size changes go to the timer, layout and overlay so all three share the same bounds.
     */
    @Override
    public void onMove(int maxWidth, int maxHeight) {
        timer.move(maxWidth, maxHeight);
        layout.setScreenSize(maxWidth, maxHeight);
        gesture.setScreenSize(maxWidth, maxHeight);
    }

    public void hide() {
        disposeWindow(false);
    }

    /**
     * Returns early while showing, so re-attaching on every resume does not register twice; the
     * position is restored and the screen listener registered before the layout shows.
     */
    public void attach() {
        if (layout.isShowing()) {
            return;
        }
        layout.restorePosition();
        screen.register(this);

        layout.setListener(this);
        layout.show();
    }

    /**
     * Visible here means touch-enabled; the layout stays on screen either way.
     */
    public void setVisible(boolean visible) {
        if (!isShowing()) {
            return;
        }
        layout.setTouchEnabled(visible);
    }

    public void resetTimer() {
        timer.reset();
    }

    public boolean isShowing() {
        return layout.isShowing();
    }

    Pair<Integer, Integer> getPosition() {
        return new Pair<>(layout.getPosX(), layout.getPosY());
    }
}
