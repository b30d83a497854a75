/*
 * A loading dialog that starts a countdown when it is built and calls the callback with Result.OK
 * once the elapsed time reaches config.duration. Its dim amount comes from the config. Dismissal
 * is delayed by 800 ms and then stops the ticker. Touch-down events go to an optional
 * TouchListener.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.m4399.operate.Callback;
import cn.m4399.operate.CountdownConfig;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.Ticker;
import cn.m4399.operate.support.component.progress.ProgressHelper;
import cn.m4399.operate.ui.base.LoadingDialog;

class CountdownDialog extends LoadingDialog {
    private final CountdownConfig config;
    private ImageView progressView;
    private Ticker.Listener timerListener;
    private Ticker timer;
    private TouchListener touchListener;

    CountdownDialog(Activity activity, CountdownConfig config, final Callback<Void> callback) {
        super(activity, config.message);

        this.config = config;
        // The countdown starts here, before the dialog is shown.
        startCountdown(callback);
    }

    private void setDimAmount(float dimAmount) {
        Window window = getWindow();
        WindowManager.LayoutParams winLayoutParams = window.getAttributes();
        winLayoutParams.dimAmount = dimAmount;
        window.setAttributes(winLayoutParams);
    }

    private void startCountdown(final Callback<Void> callback) {
        // A zero duration starts no timer, so the callback never fires. A call made while a timer
        // exists is ignored.
        if (timer != null || config.duration == 0) {
            return;
        }

        timer = new Ticker(1);
        timerListener =
                new Ticker.Listener(config.duration) {
                    @Override
                    public void onTick(
                            boolean finished,
                            long millisInFuture,
                            long elapsed,
                            long interval) {
                        // Fires at most once, because stopCountdown removes this listener and
                        // drops the timer.
                        if (elapsed >= duration) {
                            stopCountdown();
                            callback.onResult(Result.OK);
                        }
                    }
                };
        timer.addListener(timerListener);
        timer.start();
    }

    private void stopCountdown() {
        // Clearing both references makes a second call do nothing.
        if (timer != null && timerListener != null) {
            timer.stop();
            timer.removeListener(timerListener);
            timer = null;
            timerListener = null;
        }
    }

    @Override
    public void dismiss() {
        // The ticker keeps running during the 800 ms delay, so the callback can still fire before
        // the dialog closes.
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                stopCountdown();
                                CountdownDialog.super.dismiss();
                            }
                        },
                        500 + 300);
    }

    @Override
    protected void initView() {
        progressView = findViewById(Res.id("m4399_id_iv_cpb"));
        setDimAmount(config.dimAmount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is forwarded, and the event still goes to the base handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Every focus change, gained or lost, re-tints the progress view after the base handling.
        super.onWindowFocusChanged(hasFocus);

        // Apply the progress color once the dialog is visible.
        ProgressHelper.tint(progressView, Res.getColor(Res.color("m4399_color_progress")), 0);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public CountdownDialog setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
        return this;
    }
}
