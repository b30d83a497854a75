/*
 * Turns raw touches on the floating ball into moves and events on the FloatWindowTouch it drives.
 * A down arms a long-press timer. A move past the touch slop starts a drag, unless the ball is
 * locked or the long press already fired, and moves the ball by each step; after a drag, up or
 * cancel moves the ball onto the anchor point, and otherwise an up is a tap. Every release
 * restarts an idle timer that tucks the ball half away. The snap reads anchorX/anchorY and
 * posX/posY, which only updateTarget sets, so it must be called with the ball's position as it
 * moves.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touches on the floating ball into its moves and events: a drag moves it and the release
 * snaps it to the nearest screen edge; a tap, a long press (the touch lock) and the tuck after it
 * stands idle go to the ball as events.
 */
class FloatWindowPositioner {
    /**
     * Idle time in ms before hideTask tucks the ball.
     */
    private static final long HIDE_DELAY = 3000;

    private final FloatWindowTouch touch;
    /**
     * Main-looper handler, so both timers run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The edge nearest to the ball, and the point on it the ball snaps to.
     */
    int hoverState, anchorX, anchorY;
    int posX, posY;
    private float downX, downY, lastX, lastY;
    private boolean dragging, longPressed, touchLocked;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            touch.onHalfHidden(true);
        }
    };

    /**
     * Fires once the finger stays down for the long-press timeout without a drag; it flips the
     * lock and sets longPressed so the following up is not taken as a tap.
     */
    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            touchLocked = !touchLocked;
            touch.onPressedChanged(touchLocked);
            touch.onLongPress();
        }
    };

    FloatWindowPositioner(FloatWindowTouch touch) {
        this.touch = touch;
    }

    /**
     * Lays the ball out again within the current screen and restarts the idle countdown.
     */
    void refresh() {
        touch.moveBy(0, 0);
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, HIDE_DELAY);
    }

    /**
     * Picks the edge at the smallest distance; ties go to the earlier of left, right, top, bottom
     * because each test is strict. Example: screen 1080x1920, size 150, x=900, y=800 give
     * right=930 and bottom=1770, distances left 900, right 30, top 800, bottom 970, so hoverState
     * is right and the anchor is (930, 800).
     */
    void updateTarget(int x, int y) {
        posX = x;
        posY = y;
        final int size = touch.getViewSize();
        final int right = touch.getScreenWidth() - size;
        final int bottom = touch.getScreenHeight() - size;
        int min = x;
        hoverState = FloatWindowBase.EDGE_LEFT;
        if (right - x < min) {
            min = right - x;
            hoverState = FloatWindowBase.EDGE_RIGHT;
        }
        if (y < min) {
            min = y;
            hoverState = FloatWindowBase.EDGE_TOP;
        }
        if (bottom - y < min) {
            hoverState = FloatWindowBase.EDGE_BOTTOM;
        }
        // The other coordinate is clamped into the screen, so a ball dragged partly off screen
        // snaps back fully inside.
        anchorX = Math.max(0, Math.min(x, right));
        anchorY = Math.max(0, Math.min(y, bottom));
        switch (hoverState) {
            case FloatWindowBase.EDGE_LEFT:
                anchorX = 0;
                break;
            case FloatWindowBase.EDGE_RIGHT:
                anchorX = right;
                break;
            case FloatWindowBase.EDGE_TOP:
                anchorY = 0;
                break;
            default:
                anchorY = bottom;
        }
    }

    @SuppressWarnings("deprecation")
    boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                dragging = false;
                longPressed = false;
                handler.removeCallbacks(hideTask);
                touch.onStateChanged(FloatWindowBase.STATE_PRESSED);
                handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first move past the slop starts a drag; a locked ball, or one already
                // long-pressed in this gesture, does not drag.
                if (!dragging && !touchLocked && !longPressed
                        && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > ViewConfiguration.getTouchSlop()) {
                    dragging = true;
                    // Cancelling the long-press timer keeps a drag from toggling the lock
                    // mid-move.
                    handler.removeCallbacks(longPressTask);
                    touch.setVisibleState(true);
                }
                if (dragging) {
                    // Moves by the raw delta since the previous event; lastX/lastY are updated
                    // before the drag starts too, so the distance covered inside the slop is not
                    // applied.
                    touch.moveBy((int) (event.getRawX() - lastX), (int) (event.getRawY() - lastY));
                    touch.onPositionChanged(touch.getPosX(), touch.getPosY());
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressTask);
                touch.onStateChanged(FloatWindowBase.STATE_NORMAL);
                if (dragging) {
                    dragging = false;
                    // The difference between the anchor and posX/posY lands the ball on the anchor
                    // computed from its last reported position.
                    touch.moveBy(anchorX - posX, anchorY - posY);
                    touch.onDrag();
                } else if (!longPressed && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    touch.onHalfHidden(false);
                    touch.onClick();
                }
                // Restarted on every release, so the ball tucks 3 s after the last touch.
                handler.postDelayed(hideTask, HIDE_DELAY);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Drops both pending timers so neither fires later; the lock state is kept.
     */
    void release() {
        handler.removeCallbacks(hideTask);
        handler.removeCallbacks(longPressTask);
        dragging = false;
    }
}
