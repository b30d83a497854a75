/*
 * Carries out the anti-addiction answers on the game's current activity, keeping at most one
 * dialog open through show(). Closing a message dialog either hands the answer's params back to
 * manager.flush or exits the process when the message blocks or the limit was reached. The
 * heartbeat runnable reschedules itself and then calls manager.startHeartbeat. complete and onIdle
 * reschedule it, while clear and onLimit stop it. getDuration measures played time between its
 * calls and adds it to the stored count for the user's uid.
 */
package cn.m4399.operate.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CountdownConfig;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.Scenario;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.component.JumpRouter;
import cn.m4399.operate.ui.base.BaseDialog;
import cn.m4399.operate.ui.base.MessageDialog;

import java.util.Map;

/**
 * The SDK's own handler of the anti-addiction answers: its dialogs on the game's activity, the
 * played time, and the heartbeat's schedule.
 */
class AntiHandlerImpl implements AntiHandler {
    private final AntiAddictionManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Queuing the next beat before startHeartbeat keeps a beat every manager.interval seconds
     * until clear or onLimit removes it.
     */
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            schedule();
            manager.startHeartbeat();
        }
    };
    /**
     * Holds the dialog currently shown; show() dismisses it before replacing it.
     */
    private Dialog dialog;
    /**
     * Once set, this flag stays set: nothing in this class resets it, not even clear.
     */
    private boolean limited;
    private boolean beating;
    private long since;

    AntiHandlerImpl(AntiAddictionManager manager) {
        this.manager = manager;
    }

    private Activity activity() {
        return SdkManager.getInstance().getActivity();
    }

    /** Closing the message goes on with the answer, or ends play when it is blocking or at the limit. */
    private void showMessage(AuthResponse.Notice notice, final Map<String, Object> params, final boolean blocking) {
        show(new MessageDialog(activity(), new BaseDialog.DialogBuilder()
                .title(notice.title)
                .setMessage(notice.content)
                .cancelable(false)
                .setPositiveButton(Res.string("m4399_ope_anti_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        // The flag is read at click time, so a limit that arrives while a message
                        // is open makes closing that message end play.
                        if (blocking || limited) {
                            AppUtils.exitProcess(activity());
                        } else {
                            manager.flush(params);
                        }
                    }
                })));
    }

    private void show(Dialog next) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = next;
        dialog.show();
    }

    @Override
    public void showNotice(AuthResponse.Notice notice, Map<String, Object> params) {
        showMessage(notice, params, notice.blocking);
    }

    @Override
    public void showPrompt(AuthResponse.Notice prompt, Map<String, Object> params) {
        // A prompt never blocks by itself; it exits only when the limit has been reached.
        showMessage(prompt, params, false);
    }

    @Override
    public void showHint(String hint, Map<String, Object> params) {
        // A hint needs no action from the player, so the answer goes on at once.
        Toaster.show(hint);
        manager.flush(params);
    }

    @Override
    public void showCountdown(CountdownConfig countdown, final Map<String, Object> params) {
        final CountdownDialog countdownDialog = new CountdownDialog(activity(), countdown, new Callback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                // Closes the current dialog and goes on with the answer once the countdown reports
                // back.
                dialog.dismiss();
                manager.flush(params);
            }
        });
        show(countdownDialog);
    }

    @Override
    public void showOption(AuthResponse.Notice popupNotice, Map<String, Object> params, String option, final String extra) {
        // Neither button here calls flush. The positive button opens extra when it is not empty,
        // and the close button only dismisses the dialog.
        show(new MessageDialog(activity(), new BaseDialog.DialogBuilder()
                .title(popupNotice.title)
                .setMessage(popupNotice.content)
                .setPositiveButton(option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (!TextUtils.isEmpty(extra)) {
                            JumpRouter.dispatchUrl(activity(), null, extra);
                        }
                    }
                })
                .negative(Res.string("m4399_ope_anti_close"), null)));
    }

    @Override
    public void openScenario(Scenario scenario, Map<String, Object> params) {
        if (!TextUtils.isEmpty(scenario.url)) {
            // The router is given the dialog currently held, together with the scenario's URL. An
            // empty URL does nothing.
            JumpRouter.dispatchUrl(activity(), dialog, scenario.url);
        }
    }

    /** Starts the heartbeat, or moves its next beat to an interval from now; it repeats until cleared. */
    private void schedule() {
        // Any queued beat is removed first, so only one is ever pending. For example, an interval
        // of 60 posts the beat 60000 ms from now. Once limited, nothing is posted and beating
        // turns false.
        handler.removeCallbacks(heartbeat);
        beating = !limited;
        if (beating) {
            handler.postDelayed(heartbeat, manager.interval * 1000L);
        }
    }

    @Override
    public void complete() {
        schedule();
    }

    @Override
    public void onIdle() {
        schedule();
    }

    @Override
    public void clear() {
        handler.removeCallbacks(heartbeat);
        beating = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Stops the heartbeat; play ends when the player closes the limit's message, or at once without one. */
    @Override
    public void onLimit() {
        limited = true;
        handler.removeCallbacks(heartbeat);
        // With no dialog on screen the process exits at once. If a message dialog is open, its
        // button exits instead, because limited is now set.
        if (dialog == null || !dialog.isShowing()) {
            AppUtils.exitProcess(activity());
        }
    }

    /**
     * Counts the seconds since the last call while the heartbeat runs (none after it was stopped)
     * and keeps them until the server has taken them.
     */
    @Override
    public int getDuration() {
        long now = SystemClock.elapsedRealtime();
        // For example, since = 10000 and now = 75500 give 65 seconds; the leftover 500 ms is
        // dropped, because since moves to now. When the heartbeat is stopped the result is 0, but
        // since still moves, so the stopped time is never counted later.
        int seconds = beating ? (int) ((now - since) / 1000) : 0;
        since = now;
        // The seconds are added to the uid's stored count on every call, even when they are 0.
        AntiPrefs.addCount(manager.getUidKey(), seconds);
        return seconds;
    }
}
