package cn.m4399.operate;

/**
 * What the positioner drives on the floating ball while the user touches it.
 */
interface FloatWindowTouch {
    int getViewSize();

    int getScreenWidth();

    int getScreenHeight();

    int getPosX();

    int getPosY();

    /**
     * A move relative to the current place, in pixels; refresh passes (0, 0).
     */
    void moveBy(int x, int y);

    void setVisibleState(boolean visible);

    /**
     * One of the FloatWindowBase STATE_ values.
     */
    void onStateChanged(int state);

    /**
     * While dragging, with the ball's new position.
     */
    void onPositionChanged(int x, int y);

    /**
     * A drag ended: the ball was released and snapped to its edge.
     */
    void onDrag();

    /**
     * A tap that was neither a drag nor a long press.
     */
    void onClick();

    /**
     * Called right after onPressedChanged on every long press, whether it locked or unlocked.
     */
    void onLongPress();

    /**
     * The ball's touch lock toggled by a long press; a locked ball cannot be dragged.
     */
    void onPressedChanged(boolean pressed);

    /**
     * The ball tucked half out of the screen after it stood idle, or brought out by a tap.
     */
    void onHalfHidden(boolean hidden);
}
