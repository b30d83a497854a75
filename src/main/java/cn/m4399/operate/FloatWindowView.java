/*
 * Floating draggable window. Touches go to a FloatWindowPositioner, which calls back moveBy and
 * the state, hover and click events; this class turns them into WindowManager layout updates and
 * forwards user events to an optional FloatWindowListener. It keeps a logical position that may
 * extend up to half the view off screen, and a layout position clamped so the whole window stays
 * visible. show() must come before dragging, since moveBy and setScreenSize ignore calls while
 * detached. Positions persist as fractions of the screen size.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Floating window view that can be dragged around the screen and remembers its position.
 */
class FloatWindowView extends FloatWindowBase implements ScreenMonitor.FloatWindowHost, FloatWindowTouch {
    private final FloatWindowPositioner positioner = new FloatWindowPositioner(this);
    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;
    private boolean attached;
    private FloatWindowListener listener;
    /**
     * lastX/lastY hold the last layout position sent to WindowManager; posX/posY hold the logical
     * position, which may lie partly off screen.
     */
    private int lastX, lastY, posX, posY;
    private int screenWidth, screenHeight;

    FloatWindowView(Context context, Config config) {
        super(context, config);
        layoutParams = WindowUtils.createLayoutParams(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Pair<Integer, Integer> size = WindowUtils.getScreenSize(context);
        screenWidth = size.first;
        screenHeight = size.second;
    }

    /**
     * Writes both positions: the layout one clamped to 0..screen−viewSize, and the logical one to
     * −half..screen−half. For example, screenWidth 1080, viewSize 100 and x −80 give layout x 0
     * and logical x −50.
     */
    private void setPosition(int x, int y) {
        posX = layoutParams.x = x;
        posY = layoutParams.y = y;
        final int half = getViewSize() / 2;
        final int viewSize = getViewSize();
        // Keep the whole window inside the screen, while the logical position may be half outside.
        if (x < 0) {
            layoutParams.x = 0;
        } else if (x > screenWidth - viewSize) {
            layoutParams.x = screenWidth - viewSize;
        }

        if (y < 0) {
            layoutParams.y = 0;
        } else if (y > screenHeight - viewSize) {
            layoutParams.y = screenHeight - viewSize;
        }
        if (x < -half) {
            posX = -half;
        } else if (x > screenWidth - half) {
            posX = screenWidth - half;
        }

        if (y < -half) {
            posY = -half;
        } else if (y > screenHeight - half) {
            posY = screenHeight - half;
        }
    }

    @Override
    public void onHalfHidden(boolean hidden) {
        setHalfHidden(hidden);
        if (listener != null) {
            listener.onHalfHidden(hidden);
        }
    }

    @Override
    public void setScreenSize(int w, int h) {
        if (!attached) {
            return;
        }

        if (w != screenWidth || h != screenHeight) {
            screenWidth = w;
            screenHeight = h;
            positioner.refresh();
        }
    }

    @Override
    public void moveBy(int x, int y) {
        if (!attached) {
            return;
        }
        posX += x;
        posY += y;
        setPosition(posX, posY);
        positioner.updateTarget(posX, posY);
        anchorState = positioner.hoverState;
        onAnchorChanged(positioner.anchorX, positioner.anchorY);
        // Update layout only when changed.
        if (lastX != layoutParams.x || lastY != layoutParams.y) {
            lastX = layoutParams.x;
            lastY = layoutParams.y;
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setVisibleState(boolean visible) {
        applyVisibleState(visible);
    }

    @Override
    public void onClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void onDrag() {
        if (listener != null) {
            listener.onDrag();
        }
    }

    @Override
    public void onStateChanged(int state) {
        setState(state);
    }

    @Override
    public void onPositionChanged(int x, int y) {
        if (listener != null) {
            listener.onPositionChanged(x, y);
        }
    }

    @Override
    public void onPressedChanged(boolean pressed) {
        if (listener != null) {
            listener.onPressedChanged(pressed);
        }
    }

    @Override
    public void onLongPress() {
        if (listener != null) {
            listener.onLongPress();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return positioner.onTouch(event);
    }

    void setListener(FloatWindowListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ApplySharedPref")
    void savePosition(boolean saveAsPercent) {
        float x = saveAsPercent ? positioner.posX : layoutParams.x;
        float y = saveAsPercent ? positioner.posY : layoutParams.y;
        float pctX = x / screenWidth;
        float pctY = y / screenHeight;

        Prefs.named(FloatWindowView.class.getName()).putFloat("pctX", pctX).commit();
        Prefs.named(FloatWindowView.class.getName()).putFloat("pctY", pctY).commit();
    }

    /**
     * Refreshes the positioner on every call, including when the window is already attached.
     */
    void show() {
        if (!attached) {
            // The flag is set after addView, so a window that could not be added stays detached.
            windowManager.addView(this, layoutParams);
            attached = true;
        }
        positioner.refresh();
    }

    /**
     * Releases the positioner and clears the listener before removing the view; every forwarding
     * method checks the listener for null, so later events go nowhere.
     */
    void dismiss() {
        if (!attached) {
            return;
        }

        positioner.release();
        attached = false;
        listener = null;
        try {
            windowManager.removeViewImmediate(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    boolean isShowing() {
        return attached;
    }

    /**
     * Scales the saved fractions to the current screen; pctX 0.5 and pctY 0.25 on 1080×1920 give
     * (540, 480). When both values are −1, FloatSettings.current.position chooses a default edge
     * instead.
     */
    void restorePosition() {
        float pctX = Prefs.named(FloatWindowView.class.getName()).getFloat("pctX", -1);
        float pctY = Prefs.named(FloatWindowView.class.getName()).getFloat("pctY", -1);
        int x = (int) (pctX * screenWidth);
        int y = (int) (pctY * screenHeight);
        // Only both values at −1 count as unsaved; a single −1 is scaled like any fraction, and
        // setPosition clamps the resulting negative coordinate.
        if (pctX == -1 && pctY == -1) {
            switch (FloatSettings.current.position) {
                // bottom center
                case 1:
                    x = (screenWidth - getViewSize()) / 2;
                    y = screenHeight - getViewSize();
                    break;
                // right center
                case 2:
                    x = screenWidth - getViewSize();
                    y = (screenHeight - getViewSize()) / 2;
                    break;
                // top center
                case 3:
                    // Top center calls setPosition itself and returns early; in landscape its x is
                    // shifted right by the status bar height.
                    setPosition(SdkManager.getInstance().getConfig().isLandscape()
                            ? (screenWidth - getViewSize()) / 2 + Tracker.statusBarHeight()
                            : (screenWidth - getViewSize()) / 2, 0);
                    return;
                // left center
                default:
                    x = 0;
                    // Left center is the default; only in portrait is y shifted down by the status
                    // bar height.
                    if (!SdkManager.getInstance().getConfig().isLandscape()) {
                        y = (screenHeight - getViewSize()) / 2 + Tracker.statusBarHeight();
                    } else {
                        y = (screenHeight - getViewSize()) / 2;
                    }
            }
            setPosition(x, y);
        } else {
            setPosition(x, y);
        }
    }

    @Override
    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        return screenHeight;
    }

    @Override
    public int getPosX() {
        return posX;
    }

    @Override
    public int getPosY() {
        return posY;
    }

    /**
     * Receives user-level events from the window; it is set through setListener and cleared by
     * dismiss().
     */
    public interface FloatWindowListener {
        void onClick();

        void onHalfHidden(boolean hidden);

        void onPositionChanged(int x, int y);

        void onDrag();

        void onPressedChanged(boolean pressed);

        void onLongPress();
    }
}
