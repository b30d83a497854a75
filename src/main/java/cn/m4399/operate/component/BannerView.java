/*
 * Shows a banner view as a floating panel window on the current SDK activity, set up with chained
 * setters before show(). A static shown flag lets one banner be on screen at a time. While that
 * flag is set, show() hands the banner to BannerQueue instead. When the banner is removed,
 * dismissNow() clears the flag and shows the next queued banner with the last slideIn value. The
 * countdown and click setters look up children of the view, so setView must come before them.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Tracker;

public class BannerView {
    /**
     * Set only by showDelayed. It stops show() from replacing an x of 0 with the default margin.
     * It also makes dismissNow close this banner automatically 5 s after showing it from the
     * queue.
     */
    private boolean customPosition;
    /**
     * Shared by all instances. It is true from a successful addView until dismissNow; while it is
     * true, show() queues new banners instead of adding them.
     */
    private static boolean shown;
    private View bannerView;
    private WindowManager windowManager;
    /**
     * Holds the value of the most recent show() call, so that dismissNow can show the next queued
     * banner the same way.
     */
    private static boolean slideIn;
    /**
     * Set per instance after addView succeeds. dismissNow checks it, so that extra calls from
     * timers, clicks or countdowns neither remove the view twice nor skip a queued banner.
     */
    private boolean attached;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

    /**
     * These are defaults: the window wraps its content, sits at the top-end corner and uses the
     * banner window animation. The setters can override any of them before show().
     */
    private BannerView() {
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.END | Gravity.TOP;
        params.windowAnimations = Res.style("m4399AnimBanner");
    }

    /**
     * The Handler binds to the Looper of the thread that calls show(). The first step runs after
     * 10 ms, and targetX is the x position saved before show() moved the banner off-screen.
     */
    private void animateSlideIn(final int width, final int targetX) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves an eighth of the width every 20 ms, e.g. width 800 from -800 gives 8
                // steps; once x reaches -1 or more it snaps to targetX.
                params.x = params.x + width / 8;
                params.x = params.x >= -1 ? targetX : params.x;
                try {
                    windowManager.updateViewLayout(bannerView, params);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // The animation keeps rescheduling itself while the window is still left of -1.
                // Once it has snapped to targetX, no further step is posted.
                if (params.x < -1) {
                    handler.postDelayed(this, 20);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        }, 10);
    }

    public static BannerView create() {
        return new BannerView();
    }

    public BannerView setView(View banner) {
        bannerView = banner;
        return this;
    }

    public BannerView setGravity(int gravity) {
        params.gravity = gravity;
        return this;
    }

    /**
     * Runs dismissNow on the main Looper after delay ms. If the banner was already dismissed, this
     * does nothing, because dismissNow returns early when not attached.
     */
    public BannerView dismissAfter(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissNow();
            }
        }, delay);
        return this;
    }

    /**
     * Counts down on the negative button and closes the banner one second after the count reaches
     * 1. For example, delay 5000 shows 5, then 4, 3, 2 and 1 at one-second steps, and the banner
     * closes at about 6 s. A delay below 1000 shows 0 and never closes by itself. If closed is
     * true, a click also raises the stored close counter.
     */
    public BannerView showCountdown(long delay, final boolean closed) {
        final TextView negativeView = (TextView) bannerView.findViewById(
                Res.id("m4399_ope_id_banner_action_negative"));
        if (negativeView != null) {
            // The division truncates, so 5500 ms gives 5.
            final long seconds = delay / 1000;
            negativeView.setText(Res.format(Res.string("m4399_ope_close_count"), seconds));
            final Runnable runnable = new Runnable() {
                private long remaining = seconds;

                @Override
                public void run() {
                    if (remaining > 1) {
                        negativeView.setText(
                                Res.format(Res.string("m4399_ope_close_count"), --remaining));
                        negativeView.postDelayed(this, 1000);
                    } else if (remaining == 1) {
                        negativeView.removeCallbacks(this);

                        // Closes the banner one more second after the number 1 appears, instead of
                        // at once.
                        dismissAfter(1000);
                    }
                }
            };
            negativeView.postDelayed(runnable, 1000);
            negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closed) {
                        // The counter stops at 3; later clicks leave it unchanged.
                        if (Prefs.getInt("KEY_CLOSE_COUNTER", 0) < 3) {
                            Prefs.putInt("KEY_CLOSE_COUNTER",
                                    Prefs.getInt("KEY_CLOSE_COUNTER", 0) + 1);
                        }
                    }
                    // The pending tick is cancelled first, so it cannot later schedule another
                    // dismissAfter.
                    negativeView.removeCallbacks(runnable);
                    dismissNow();
                }
            });
        }
        return this;
    }

    public BannerView setPositiveListener(View.OnClickListener listener) {
        return setViewClickListener(Res.id("m4399_ope_id_banner_action_positive"), listener);
    }

    public BannerView setViewClickListener(int viewId, View.OnClickListener listener) {
        if (bannerView != null) {
            View v = bannerView.findViewById(viewId);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
        return this;
    }

    /**
     * message is a format string with one integer argument, rendered as HTML and counted down like
     * showCountdown. If delay is 0 or less, the message is set as plain, unformatted text, no
     * timer runs, and a click simply dismisses.
     */
    public BannerView setCountdownMessage(final String message, final long delay) {
        final TextView negativeView = (TextView) bannerView.findViewById(
                Res.id("m4399_ope_id_banner_action_negative"));
        if (negativeView == null) {
            return this;
        }

        View.OnClickListener onClickListener;
        if (delay > 0) {
            final long seconds = delay / 1000;
            negativeView.setText(Html.fromHtml(String.format(message, seconds)));
            final Runnable runnable = new Runnable() {
                long seconds = delay / 1000;

                @Override
                public void run() {
                    if (seconds > 1) {
                        negativeView.setText(
                                Html.fromHtml(String.format(message, --seconds)));
                        negativeView.postDelayed(this, 1000);
                    } else if (seconds == 1) {
                        negativeView.removeCallbacks(this);

                        dismissAfter(1000);
                    }
                }
            };
            negativeView.postDelayed(runnable, 1000);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeView.removeCallbacks(runnable);
                    dismissNow();
                }
            };
        } else {
            negativeView.setText(message);
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissNow();
                }
            };
        }
        negativeView.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Shows this banner now, queues it if another banner is shown, or does nothing if there is no
     * view or the SDK activity is not alive. Failures are caught and printed, and this is returned
     * in every case.
     */
    public BannerView show(final boolean slideIn) {
        try {
            BannerView.slideIn = slideIn;

            // bannerView 为空或 Activity 不可用时不显示
            Activity activity = SdkManager.getInstance().getActivity();
            if (bannerView != null && ActivityUtils.isAlive(activity)) {
                WindowManager manager = windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // This banner waits in BannerQueue and is shown later by dismissNow. Its
                // windowManager field is already set.
                if (shown) {
                    // 已有 Banner 显示时排队等候
                    BannerQueue.getInstance().show(this);
                    return this;
                }

                if (manager != null) {
                    // A panel window sits on the activity's window. Being not focusable leaves key
                    // focus with the activity, and having no layout limits lets the window sit
                    // partly off-screen, which the slide-in from -bannerWidth needs.
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    params.format = PixelFormat.TRANSLUCENT;
                    // 使用 Activity 窗口的 token
                    params.token = activity.getWindow().getDecorView().getWindowToken();

                    int bannerWidth = activity.getResources().getDimensionPixelOffset(
                            Res.dimen("m4399_ope_banner_width"));

                    // An x of exactly 0 means "use the default margin". So setOffsetX(0) still
                    // gets the margin unless showDelayed set customPosition.
                    if (params.x == 0 && !customPosition) {
                        params.x = activity.getResources().getDimensionPixelOffset(
                                Res.dimen("m4399_ope_banner_margin_left"));
                    }

                    // The final x is saved here as the slide-in target, before slideIn overwrites
                    // params.x.
                    int offX = params.x;
                    // 动画是根据 offX 算出来的
                    if (slideIn) {
                        // 从 -bannerWidth 处开始滑入
                        params.x = -bannerWidth;
                    }

                    int ymarginTop = activity.getResources().getDimensionPixelOffset(
                            Res.dimen("m4399_ope_banner_margin_left"));
                    // The vertical offset is the margin dimension, plus Tracker.offset(activity)
                    // when the config is fullscreen and Tracker.mode() is not 0.
                    params.y = SdkManager.getInstance().getConfig().isFullscreen() && Tracker.mode() != 0 ?
                            ymarginTop + Tracker.offset(activity) : ymarginTop;
                    // Gives each added window a title stamped with the current time.
                    params.setTitle("BannerNotification:" + System.currentTimeMillis());
                    windowManager.addView(bannerView, params);

                    if (slideIn) {
                        // 在 addView() 之后开始滑入动画
                        animateSlideIn(bannerWidth, offX);
                    }

                    // These flags are set only after addView succeeds. If addView throws, the
                    // catch below leaves the banner neither shown nor queued.
                    shown = true;
                    attached = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The queue is cleared first, so that dismissNow has no next banner to show.
     */
    public void dismissAll() {
        BannerQueue.getInstance().clear();
        dismissNow();
    }

    /**
     * Null or empty text keeps the current label, but the listener is always set. Unlike the other
     * setters, this method does not return the banner for chaining.
     */
    public void setPositiveText(Spanned text, View.OnClickListener listener) {
        if (bannerView != null) {
            TextView positiveView = (TextView) bannerView.findViewById(
                    Res.id("m4399_ope_id_banner_action_positive"));
            if (positiveView != null) {
                if (!TextUtils.isEmpty(text)) {
                    positiveView.setText(text);
                }
                positiveView.setOnClickListener(listener);
            }
        }
    }

    public BannerView setAnimation(int animation) {
        params.windowAnimations = animation;
        return this;
    }

    /**
     * The banner is shown without sliding, on the main Looper, once delay ms have passed. If
     * another banner is visible at that time, it is queued instead.
     */
    public BannerView showDelayed(long delay) {
        customPosition = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show(false);
            }
        }, delay);
        return this;
    }

    public BannerView dismissNow() {
        if (!attached) {
            return this;
        }

        if (windowManager != null && bannerView != null) {
            try {
                windowManager.removeView(bannerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        shown = false;
        attached = false;

        // The next banner is shown with the static slideIn value. If the activity is gone by then,
        // show() does nothing, attached stays false, and the 5-second close below skips it.
        final BannerView next = BannerQueue.getInstance().poll();
        if (next != null) {
            next.show(slideIn);
            if (next.customPosition) {
                // 延迟显示的 Banner 5 秒后自动关闭
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (next.attached) {
                            next.dismissNow();
                        }
                    }
                }, 5 * 1000);
            }
        }
        return this;
    }

    public BannerView setWidth(int width) {
        params.width = width;
        return this;
    }

    /**
     * An offset of 0 is replaced by the default margin in show(), unless showDelayed was used.
     */
    public BannerView setOffsetX(int offX) {
        params.x = offX;
        return this;
    }
}
