/*
 * Manages one bubble view added straight to the window manager. show fills in the texts, adds the
 * view the first time and starts a 5-second countdown. reset restarts that countdown, and pause
 * (the countdown's end, the close button, or a tap) removes the view and drops the listener.
 * attached records whether the view is currently added, so add and remove each happen only once
 * per showing. restore and move change only the stored layout params and push them to the window
 * while attached.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The prompt bubble beside the floating ball. It shows one message at a time and closes itself
 * when its countdown runs out.
 */
class CountdownTimer {
    private static final long DURATION = 5000;

    private final View view;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int ballSize;
    private PopupBuilder.ActionListener action;
    /**
     * Guards addView and removeViewImmediate so a second show or pause does not add or remove
     * twice.
     */
    private boolean attached;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            pause();
        }
    };

    CountdownTimer(Activity activity) {
        view = LayoutInflater.from(activity).inflate(Res.layout("m4399_ope_fab_prompt"), null);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = WindowUtils.createLayoutParams(activity);
        // The ball's width of 50dp in pixels; at a density of 3 it is 150 px, the offset of a
        // bubble placed to the right of the ball.
        ballSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                activity.getResources().getDisplayMetrics());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read before pause, because pause clears action.
                PopupBuilder.ActionListener listener = action;
                pause();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        view.findViewById(Res.id("m4399_ope_id_fab_prompt_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
    }

    void show(PopupBuilder.Message message, PopupBuilder.ActionListener listener) {
        action = listener;
        TextView title = (TextView) view.findViewById(Res.id("m4399_ope_id_fab_prompt_title"));
        title.setText(message.title);
        title.setVisibility(TextUtils.isEmpty(message.title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(Res.id("m4399_ope_id_fab_prompt_content"))).setText(message.content);
        view.findViewById(Res.id("m4399_ope_id_fab_prompt_close"))
                .setVisibility(message.closeable ? View.VISIBLE : View.GONE);
        view.findViewById(Res.id("m4399_ope_id_fab_prompt_more"))
                .setVisibility(message.clickable ? View.VISIBLE : View.GONE);
        // Only the first show adds the view; while it stays attached, later shows just swap the
        // text and restart the countdown.
        if (!attached) {
            attached = true;
            try {
                windowManager.addView(view, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        reset();
    }


    /**
     * Starts the countdown of the bubble showing over again.
     */
    void reset() {
        // Removing first leaves at most one pending timeout, so each reset gives the full 5
        // seconds again.
        handler.removeCallbacks(timeout);
        if (attached) {
            handler.postDelayed(timeout, DURATION);
        }
    }

    void pause() {
        handler.removeCallbacks(timeout);
        action = null;
        if (attached) {
            attached = false;
            try {
                windowManager.removeViewImmediate(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places the bubble beside the ball at (x, y): on its left when the ball sits at the right edge,
     * on its right otherwise.
     */
    void restore(int x, int y, int anchor) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // With the ball at the right edge, the bubble's left is x minus its width, floored at 0;
        // for example x=1000 and a 300 px bubble give 700. Otherwise it starts just past the ball
        // at x plus ballSize.
        layoutParams.x = anchor == FloatWindowBase.EDGE_RIGHT
                ? Math.max(0, x - view.getMeasuredWidth()) : Math.max(0, x + ballSize);
        layoutParams.y = Math.max(0, y);
        update();
    }

    /**
     * Keeps the bubble inside a screen of the new size.
     */
    void move(int maxWidth, int maxHeight) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Clamps to 0 through the size minus the bubble; a bubble wider than the screen ends at 0
        // because the max runs last.
        layoutParams.x = Math.max(0, Math.min(layoutParams.x, maxWidth - view.getMeasuredWidth()));
        layoutParams.y = Math.max(0, Math.min(layoutParams.y, maxHeight - view.getMeasuredHeight()));
        update();
    }

    private void update() {
        // While detached the new position is kept in layoutParams and used when show adds the view
        // again.
        if (attached) {
            try {
                windowManager.updateViewLayout(view, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
