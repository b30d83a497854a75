package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

/**
 * The floating ball as drawn: its size, its look while pressed or dimmed, and the half of it that
 * stays on screen while it is tucked at an edge.
 */
@SuppressLint("ViewConstructor")
abstract class FloatWindowBase extends View {
    static final int EDGE_LEFT = 0, EDGE_TOP = 1, EDGE_RIGHT = 2, EDGE_BOTTOM = 3;
    static final int STATE_NORMAL = 0, STATE_PRESSED = 1;

    private final Drawable ball;
    private final int viewSize;
    /**
     * The screen edge the ball sits at (one of the EDGE_ values).
     */
    int anchorState;
    private boolean halfHidden;
    private boolean visible = true;
    private int state = STATE_NORMAL;

    FloatWindowBase(Context context, Config config) {
        super(context);
        // 50dp in pixels, e.g. 150 px at density 3.0. The view is always this size, square.
        viewSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        ball = Res.getDrawable(Res.drawable("m4399_ope_fab_ball"));
        // Depends on the Anchor ordinal order: any ordinal from RIGHT_TOP up starts at the right
        // edge, and lower ones start at the left.
        anchorState = config.anchor >= AppConfig.Anchor.RIGHT_TOP.ordinal() ? EDGE_RIGHT : EDGE_LEFT;
    }

    public int getViewSize() {
        return viewSize;
    }

    int getAnchor() {
        return anchorState;
    }

    void setHalfHidden(boolean hidden) {
        // The setters below redraw only when the value actually changes.
        if (halfHidden != hidden) {
            halfHidden = hidden;
            invalidate();
        }
    }

    /**
     * The point the ball snaps to moved, perhaps to another edge: a tucked ball redraws on its side.
     */
    void onAnchorChanged(int x, int y) {
        // Only a tucked ball's drawing depends on its edge, so an untucked ball needs no redraw
        // here.
        if (halfHidden) {
            invalidate();
        }
    }

    void applyVisibleState(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            invalidate();
        }
    }

    void setState(int state) {
        if (this.state != state) {
            this.state = state;
            invalidate();
        }
    }

    /**
     * A ball whose touch is off waits tucked at its edge; the next tap brings it out.
     */
    void setTouchEnabled(boolean enabled) {
        setHalfHidden(!enabled);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always takes viewSize by viewSize.
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int dx = 0, dy = 0;
        if (halfHidden) {
            // Half of the ball goes past the edge it sits at.
            switch (anchorState) {
                case EDGE_LEFT:
                    // At 150 px the ball is drawn 75 px to the left, so only its right half shows.
                    dx = -viewSize / 2;
                    break;
                case EDGE_RIGHT:
                    dx = viewSize / 2;
                    break;
                case EDGE_TOP:
                    dy = -viewSize / 2;
                    break;
                // EDGE_BOTTOM, and any other value, pushes the ball down.
                default:
                    dy = viewSize / 2;
            }
        }
        ball.setBounds(dx, dy, dx + viewSize, dy + viewSize);
        // Alpha is 128 (half) when tucked or dimmed, 204 (80%) while pressed, else 255. A tucked
        // look wins over a pressed one.
        ball.setAlpha(halfHidden || !visible ? 128 : state == STATE_PRESSED ? 204 : 255);
        ball.draw(canvas);
    }

    static class Config {
        int type;
        int anchor;
    }
}
