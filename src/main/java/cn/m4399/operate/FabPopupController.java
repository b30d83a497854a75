/*
 * Drives the floating ball and its message prompts over the current activity, in step with login
 * state from an observed user notifier. A logged-in update builds and attaches a new
 * FloatingWindow, then chains the checks: status refresh and delay coupon first, then the
 * complaint check, then the notice check. Each check shows its popup through the window. A
 * logged-out update hides and drops the window. Every asynchronous callback re-checks
 * floatingWindow for null, since a logout can clear it while a request is in flight.
 * delayPromptShown and complaintPromptShown, reset on each login, keep those prompts to once per
 * login, while PromptStore gates the close, clock, notice and complaint prompts.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.index.UserCenterFragment;
import cn.m4399.operate.extension.index.UserCenterWebDialog;

import java.util.Observable;
import java.util.Observer;

public class FabPopupController implements PopupBuilder.Listener, Observer {

    /**
     * Null before the first login and after a logout; set by showPopup and cleared by
     * dismissPopup.
     */
    private FloatingWindow floatingWindow;
    /**
     * Set once the delay coupon response is accepted; update clears it on login, so the prompt can
     * appear again after a re-login.
     */
    private boolean delayPromptShown = false;
    /**
     * Set only after the complaint prompt is actually shown; update clears it on login.
     */
    private boolean complaintPromptShown = false;
    /**
     * Set by suspend and cleared when the ball is unlocked; while set, showClockPrompt does
     * nothing.
     */
    private boolean suspended = false;

    /**
     * Registering here means update runs on every notification from construction on; nothing
     * happens until a UserInfo payload arrives.
     */
    public FabPopupController(Observable userNotifier) {
        userNotifier.addObserver(this);
    }

    /**
     * Called right after the window attaches, and only when PromptStore allows the close prompt.
     */
    private void showCloseDialog() {
        if (new PromptStore().shouldShowCloseDialog()) {
            floatingWindow.show(new PopupBuilder.MessageBuilder()
                    .setTitle(Res.getString(Res.string("m4399_ope_fab_close_prompt")))
                    .setContent(Res.getString(Res.string("m4399_ope_fab_close_prompt_content")))
                    .build());
        }
    }

    /**
     * On success the complaint list opens in a web dialog, prompts are reset, the complaint id is
     * saved to PromptStore and the ball's touch is disabled; on failure only a toast appears.
     */
    private void showComplaintCenter(final String complaintId) {
        // 获得返回数据
        new ComplaintApi().fetchGameUrl("complaintList", new Callback<PopupData>() {
            @Override
            public void onResult(Result<PopupData> response) {
                // The window may have been dropped by a logout while the request was in flight.
                if (floatingWindow == null) {
                    return;
                }
                if (response.isSuccess()) {
                    new UserCenterWebDialog(getSession().getActivity(),
                            Res.getString(Res.string("m4399_ope_uc_information_center")),
                            response.getData().getJson().optString("url")).show();
                    new PromptStore().resetPrompt();
                    new PromptStore().saveComplaintId(complaintId);
                    floatingWindow.setVisible(false);
                } else {
                    Toaster.show(Res.string("m4399_ope_coupon_network_abnormal"));
                }
            }
        });
    }

    private void dismissPopup() {
        if (this.floatingWindow == null) {
            return;
        }
        floatingWindow.hide();
        // Clearing the listener before dropping the reference stops later lock events from
        // reaching this controller.
        floatingWindow.setListener(null);
        floatingWindow = null;
    }

    /**
     * Does nothing when the float feature is disabled in config; otherwise it replaces any
     * existing window, so repeated login updates leave one ball attached.
     */
    private void showPopup() {
        if (!getSession().getConfig().floatConfig.enabled) {
            return;
        }
        if (this.floatingWindow != null) {
            // Hiding disposes the old window's views and stops its screen monitor before the new
            // one is built.
            this.floatingWindow.hide();
        }
        try {
            // The anchor enum is passed as its ordinal, so reordering that enum changes where the
            // ball is placed.
            PopupBuilder.Config config = PopupBuilder.create(getSession().getActivity())
                    .setAnchor(SdkManager.getInstance().getConfig().getAnchor().ordinal())
                    .setType(SdkManager.getInstance().getConfig().getType());
            floatingWindow = new FloatingWindow(config);
            floatingWindow.attach();

            floatingWindow.setListener(this);

            showCloseDialog();
            refreshStatus();
        } catch (Exception e) {
            new EventBuilder().name("operate.popwindow.create").exception(e).report();
            e.printStackTrace();
        }
    }

    /**
     * Always ends by calling checkComplaint, except when the window is gone after an accepted
     * response, so the complaint and notice checks still run when no coupon prompt shows.
     */
    private void checkDelayCoupon() {
        // Fetch delay coupon info.
        SdkManager.getInstance().getCouponInfo()
                .fetchDelayInfo(new Callback<PopupData>() {
                    @Override
                    public void onResult(Result<PopupData> response) {
                        // The do-while(false) lets each rejected condition break straight to
                        // checkComplaint, while the missing-window case returns and skips it.
                        do {
                            if (response.getData() == null
                                    || response.getData().getJson() == null
                                    || response.getData().getJson().optInt("code", 0) != 200) {
                                break;
                            }

                            if (delayPromptShown) {
                                break;
                            }
                            // Set before the window null check, so even a response that finds no
                            // window counts as shown until the next login resets it.
                            delayPromptShown = true;
                            int delaySeconds = getSession().getCouponInfo().getDelaySeconds();
                            if (floatingWindow == null) {
                                return;
                            }
                            // Minutes round down with a floor of one: 30 seconds gives 1, 90 gives
                            // 1, 150 gives 2. A delay of exactly 0 uses the receive text instead.
                            int minutes = delaySeconds / 60;
                            if (minutes == 0) minutes = 1;
                            String content = delaySeconds == 0
                                    ? Res.getString(Res.string("m4399_ope_fab_delay_coupon_receive"))
                                    : Res.format(Res.string("m4399_ope_fab_delay_prompt"), minutes);
                            floatingWindow.showWithCallback(new PopupBuilder.MessageBuilder()
                                    .setContent(content)
                                    .setCloseable(true)
                                    .build(), new PopupBuilder.ActionListener() {
                                @Override
                                public void onClick() {
                                    new CouponListDialog(getSession().getActivity(), SdkManager.getInstance().getConfig().coupon.id, "").show();
                                }
                            });
                        } while (false);
                        checkComplaint();
                    }
                });
    }

    /**
     * The status request and the delay coupon check start together; the status result only enables
     * touch on success and does not gate the later prompts.
     */
    private void refreshStatus() {
        new PopupStatusApi().fetchStatus(new Callback<Void>() {

            @Override
            public void onResult(Result<Void> response) {
                if (floatingWindow == null) {
                    return;
                }
                if (response.isSuccess()) {
                    floatingWindow.setVisible(true);
                }
            }
        });

        checkDelayCoupon();
    }

    /**
     * 检测公告
     */
    private void checkNotice() {
        // The last step of the chain; it is skipped when PromptStore reports the notice time as
        // expired or the window is gone.
        new NoticeApi().fetchNotice(new Callback<PopupData>() {
            @Override
            public void onResult(Result<PopupData> response) {
                if (!response.isSuccess()) {
                    return;
                }
                final PopupData data = response.getData();
                PromptStore store = new PromptStore();
                boolean expired = store.isNoticeExpired(data.getJson().optString("time"));
                if (floatingWindow == null || expired) {
                    return;
                }
                floatingWindow.showWithCallback(new PopupBuilder.MessageBuilder()
                        .setTitle(data.getJson().optString("title"))
                        .setContent(data.getJson().optString("content"))
                        .setCloseable(true).setClickable(true).build(), new PopupBuilder.ActionListener() {
                    @Override
                    public void onClick() {
                        EventReporter.report(4);
                        // A tap opens the notice url with a generic view intent; if no activity is
                        // current, the tap only reports the event.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri contentUrl = Uri.parse(data.getJson().optString("url"));
                        intent.setData(contentUrl);
                        final Activity activity = getSession().getActivity();
                        if (activity != null) {
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called from checkDelayCoupon and from showClockPrompt. Its callback calls checkNotice first,
     * so the notice check runs even when the window is gone or this request failed.
     */
    private void checkComplaint() {
        new ComplaintApi().fetchComplaintInfo(new Callback<PopupData>() {
            @Override
            public void onResult(Result<PopupData> response) {
                checkNotice();
                if (floatingWindow == null) {
                    return;
                }
                if (!response.isSuccess()) {
                    return;
                }
                final String id = response.getData().getJson().optString("id");
                // An already shown or already read complaint produces no prompt, but touch is
                // still re-enabled when PromptStore allows the delay prompt.
                if (complaintPromptShown || new PromptStore().isComplaintRead(id)) {
                    if (new PromptStore().shouldShowDelayPrompt()) {
                        floatingWindow.setVisible(true);
                    }
                    return;
                }
                floatingWindow.showWithCallback(new PopupBuilder.MessageBuilder()
                        .setContent(Res.getString(Res.string("m4399_ope_fab_msg_prompt")))
                        .setCloseable(true)
                        .setClickable(true)
                        .build(), new PopupBuilder.ActionListener() {
                    @Override
                    public void onClick() {
                        EventReporter.report(3);
                        showComplaintCenter(id);
                    }
                });
                floatingWindow.setVisible(true);
                // Set only after the prompt is shown, so a failed request lets a later call try
                // again within the same login.
                complaintPromptShown = true;
            }
        });
    }

    private SdkManager getSession() {
        return SdkManager.getInstance();
    }

    /**
     * Requires a non-null floatingWindow; it is reached from the window's lock callback and from
     * suspend.
     */
    private void openUserCenter() {
        EventReporter.report(5);
        floatingWindow.setVisible(false);

        UserCenterFragment.launch(
                SdkManager.getInstance().getActivity(),
                getSession().getConfig().floatConfig.userCenterUrl);
    }

    @Override
    public void onLockChanged(boolean locked) {
        // Locking only shows an optional toast; unlocking clears suspension, resets prompts and
        // opens the user center.
        if (locked) {
            if (new PromptStore().shouldWarnLockTouch()) {
                Toaster.show(Res.string("m4399_ope_fab_lock_touch_prompt"));
            }
        } else {
            suspended = false;

            new PromptStore().resetPrompt();
            openUserCenter();
        }
    }

    /**
     * Login is judged by Accounts.isLoggedIn on the state string; a repeated logged-in update
     * rebuilds the window and re-arms both once-per-login prompts.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof UserInfo) {
            UserInfo userInfo = (UserInfo) data;
            if (Accounts.isLoggedIn(userInfo.state)) { // 登录登出时显示或者取消弹框
                showPopup();
                delayPromptShown = false;
                complaintPromptShown = false;
            } else {
                dismissPopup();
            }
        }
    }

    /**
     * When delayed, the countdown is reset before the clock prompt shows; when PromptStore refuses
     * the clock prompt, the complaint check runs instead.
     */
    public void showClockPrompt(boolean delayed) {
        if (floatingWindow == null || suspended) {
            return;
        }
        PromptStore store = new PromptStore();
        if (store.canShowClockPrompt(true)) {
            if (delayed) {
                floatingWindow.resetTimer();
            }
            floatingWindow.show(new PopupBuilder.MessageBuilder()
                    .setTitle(Res.getString(Res.string("m4399_ope_fab_clock_prompt")))
                    .setContent(Res.getString(Res.string("m4399_ope_fab_clock_prompt_content")))
                    .build());
        } else {
            checkComplaint();
        }
    }

    /**
     * Returns (0, 0) while no window exists, which callers cannot tell apart from a ball at the
     * origin.
     */
    public Pair<Integer, Integer> getPosition() {
        return floatingWindow != null ? floatingWindow.getPosition() : new Pair<>(0, 0);
    }

    /**
     * Stops clock prompts until an unlock through onLockChanged clears the flag.
     */
    public void suspend() {
        suspended = true;
        openUserCenter();
    }
}
