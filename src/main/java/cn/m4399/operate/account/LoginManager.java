/*
 * Coordinates the SDK's login through one Observable instance. login, switchAccount and quickLogin
 * record the activity weakly, along with the login type and the caller's callback. Each then picks
 * a path: an existing session, a game-box OAuth activity, a quick authorized login driven by
 * ConfirmTask and ConfirmCallback, or a web account login. User data comes back through
 * onLoginData, onLoginInfo and handleLoginResult, which saves the session and calls finishLogin
 * either at once or after the anti-addiction check passes. deliverResult maps internal codes to
 * reported ones, calls the stored callback once and clears it, then notifies observers;
 * callbackDone stops finishLogin from delivering twice.
 */
package cn.m4399.operate.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.m4399.operate.AlertHelper;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppUtils;
import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.EmptyUser;
import cn.m4399.operate.LabelLoader;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.SessionTracker;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.account.notice.PopupWindowManager;
import cn.m4399.operate.component.BannerView;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.ui.base.LoadingDialog;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.network.HttpClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;

class LoginManager extends Observable {
    /**
     * Created eagerly; getInstance always returns this object.
     */
    private static final LoginManager INSTANCE = new LoginManager();
    /**
     * Checked in finishLogin: types 20 to 24 also update TaskSwitch and fire the SDK login
     * listener.
     */
    private int loginType;
    private Callback<UserInfo> loginCallback;
    /**
     * Weak, so a pending login does not keep the activity alive; onLoginInfo treats a cleared or
     * dead activity as a broken state.
     */
    private WeakReference<Activity> activityRef;
    /**
     * A string resource id set by login and switchAccount and used as the web login page title;
     * quickLogin leaves the previous value in place.
     */
    private int loginTitle;

    /**
     * Success result kept by handleLoginResult until finishLogin delivers it, which may happen
     * later from the anti-addiction callback.
     */
    private Result<UserInfo> lastResult;
    /**
     * Cleared when a flow starts, and set when deliverResult runs while a callback is stored.
     */
    private boolean callbackDone;

    /**
     * Skips dead activities and swallows exceptions, since dismissing a dialog whose window is
     * gone can throw.
     */
    final void dismissDialog(Activity activity, final Dialog dialog) {
        if (!ActivityUtils.isAlive(activity) || dialog == null) {
            return;
        }

        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ConfirmCallback keeps the task so a later label load can show links on it, and keeps the
     * dialog and request for the account-login fallback.
     */
    private void startAuthFlow(Activity activity, Dialog dialog, LoginRequest loginRequest,
                               LoginData loginData) {
        callbackDone = false;
        ConfirmTask confirmTask = new ConfirmTask();
        confirmTask.start(new ConfirmCallback(
                this, confirmTask, activity, loginData, dialog, loginRequest));
    }

    /**
     * Fetches the auth URL for the given agreement and opens the web login with it, or delivers
     * the failure. The loading dialog is dismissed after either outcome.
     */
    final void loginWithAccount(final Activity activity, final Dialog loadingDialog, String authUrl,
                                String agreement, final LoginRequest request) {
        request.requestAuthUrl(authUrl, agreement, new Callback<String>() {
            @Override
            public void onResult(Result<String> result) {
                if (result.isSuccess()) {
                    openWebLogin(activity, result.getData());
                } else {
                    deliverResult(new Result<UserInfo>(result));
                }
                dismissDialog(activity, loadingDialog);
            }
        });
    }

    /**
     * Opens the translucent container activity with GameBoxFragment, passing the OAuth or
     * switch-user action as an extra.
     */
    private void startGameBoxOauth(Activity activity, String action) {
        AbsActivity.with(activity, OperateActivity.class)
                .setFragment(GameBoxFragment.class)
                .extra("LoginRelayFragment.KEY_ACTION_OAUTH", action)
                .theme(Res.style("m4399.Operate.Theme.Activity.Translucent"))
                .start();
    }

    /**
     * If the activity is gone, code 3 is delivered with an empty user; deliverResult maps 3
     * through its default branch to 25, reported as a failure.
     */
    private void onLoginInfo(LoginData loginData) {
        final Activity activity = activityRef.get();
        if (!ActivityUtils.isAlive(activity)) {
            deliverResult(new Result<>(3, false,
                    Res.string("m4399_error_broken_state"), new UserInfo()));
            return;
        }
        // Data that needs quick login runs QuickLoginTask first; otherwise its user is taken as
        // the successful result directly.
        if (loginData.needsQuickLogin()) {
            new QuickLoginTask().start(activity, loginData, new Callback<UserInfo>() {
                @Override
                public void onResult(Result<UserInfo> result) {
                    handleLoginResult(result);
                }
            });
        } else {
            handleLoginResult(new Result<>(Result.OK, loginData.user));
        }
    }

    /**
     * Updates the SDK's current user and moves the account to the front of the history list.
     */
    private void saveSession(UserInfo userInfo) {
        SdkManager.getInstance().updateUser(userInfo);
        HistoryAccounts.saveHistoryAccount(userInfo.account);
    }

    /**
     * For example, codes 0, 100 and 200 are reported as 16, codes 18, 20, 22, 23, 26, 607 and 608
     * pass through, and anything else becomes 25. The success flag copies result.isSuccess(),
     * except that 607 and 608 are always reported as failures. With no stored callback nothing is
     * delivered, callbackDone is not set and observers are not notified.
     */
    final void deliverResult(Result<UserInfo> result) {
        if (loginCallback != null) {
            callbackDone = true;

            UserInfo user = result.getData();
            int resultCode;
            // map internal result codes to the codes reported to the caller
            switch (result.getCode()) {
                case 0:
                case 200:
                case 100:
                    resultCode = 16;
                    break;
                case 22:
                case 18:
                case 20:
                case 23:
                case 26:
                case 607:
                case 608:
                    resultCode = result.getCode();
                    break;
                default:
                    resultCode = 25;
            }

            // The field is cleared before the call, so a deliverResult triggered from inside the
            // callback finds it null and only logs a warning.
            Callback<UserInfo> callback = loginCallback;
            loginCallback = null;
            callback.onResult(new Result<>(resultCode,
                    resultCode != 607
                            && resultCode != 608
                            && result.isSuccess(),
                    result.getMessage(),
                    user));
            // Observable notifies only after setChanged; observers receive the user, which may be
            // an empty UserInfo on failure.
            setChanged();
            notifyObservers(user);
        } else {
            Logger.warn("WARNING: Login callback is NULL!");
        }
    }

    /**
     * Uses the title chosen by the last login or switchAccount call.
     */
    final void openWebLogin(Activity activity, String authUrl) {
        HtmlFragment.builder()
                .fragment(LoginWebFragment.class)
                .title(loginTitle)
                .url(authUrl)
                .launch(activity, OperateActivity.class);
    }

    /**
     * Inflates the greeting text and shows it as a top banner after a 1000 ms delay.
     * dismissAfter(3000) is called once that same 1000 ms has passed.
     */
    private void showGreeting(UserInfo user) {
        // failures while showing the greeting banner are ignored
        try {
            final TextView greetingView = (TextView) ContainerLauncher.inflate(Res.layout("m4399_ope_banner_login_greeting"));
            greetingView.setText(user.greeting);
            greetingView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                @SuppressLint("RtlHardcoded")
                public boolean onPreDraw() {
                    // The listener removes itself so it runs on the first pre-draw only. Text that
                    // wraps past one line is left-aligned, and returning false skips that frame so
                    // the next draw uses the new gravity.
                    greetingView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (greetingView.getLineCount() > 1) {
                        greetingView.setGravity(Gravity.LEFT);
                    }
                    return false;
                }
            });

            final BannerView banner = BannerView.create().setView(greetingView)
                    .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL).setAnimation(android.R.style.Animation_Toast)
                    .setWidth(activityRef.get().getResources()
                            .getDimensionPixelOffset(Res.dimen("m4399_ope_login_banner_width")))
                    .showDelayed(1000);

            greetingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    banner.dismissAfter(3000);
                }
            }, 1000);
        } catch (Throwable ignored) {
        }
    }

    static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Failures go straight to deliverResult. On success the result is kept for finishLogin and the
     * session is saved first. Users with loginMode 3 or 4 and status 1 finish at once and have
     * activation marked pending; all others start the anti-addiction check and finish only when it
     * reports a pass.
     */
    private void handleLoginResult(Result<UserInfo> result) {
        if (!result.isSuccess()) {
            deliverResult(result);
            return;
        }
        UserInfo userInfo = result.getData();
        lastResult = result;
        saveSession(userInfo);
        if ((userInfo.loginMode == 3 || userInfo.loginMode == 4)
                && userInfo.status == 1) {
            finishLogin();
            SdkManager.getInstance().getAntiAddictionManager().setPendingActivation(true);
        } else {
            SdkManager.getInstance().getAntiAddictionManager().setPendingActivation(false);
            SdkManager.getInstance().getAntiAddictionManager().start(userInfo, new Callback<AuthResponse>() {
                @Override
                public void onResult(Result<AuthResponse> result) {
                    if (LoginStatus.isFailed(result)) {
                        // A failed check only shows a toast, and the caller's callback stays
                        // pending.
                        Toaster.show(result.getMessage());
                    } else if (LoginStatus.isPassed(result)) {
                        finishLogin();
                    }
                }
            });
        }
    }

    /**
     * Defaults to true until disableQuickLogin stores false, and the value persists in Prefs.
     */
    boolean isQuickLoginEnabled() {
        return Prefs.getBoolean("Login.KEY_USE_QUICK_LOGIN", true);
    }

    void disableQuickLogin() {
        Prefs.putBoolean("Login.KEY_USE_QUICK_LOGIN", false);
    }

    /**
     * Shows a loading dialog, prepares a request and then chooses a path. An existing session goes
     * to onLoginData as code 20. Game-box-only configs open the game box, or show an alert when it
     * is missing. An installed game box with gameBoxFirst is opened. Otherwise quick login or
     * account login runs. Those last two branches return early because their own callbacks dismiss
     * the dialog; every other branch dismisses it at the end.
     */
    void login(final Activity activity, int loginType,
               final Callback<UserInfo> callback) {
        callbackDone = false;
        activityRef = new WeakReference<>(activity);
        this.loginType = loginType;
        this.loginTitle = Res.string("m4399_ope_account_login");
        this.loginCallback = callback;
        final Dialog loadingDialog = LoadingDialog.show(activity, Res.string("m4399_ope_loading"));
        final LoginRequest request = new LoginRequest();

        request.prepare(true, new Callback<LoginData>() {
            @Override
            public void onResult(Result<LoginData> result) {
                if (!result.isSuccess()) {
                    deliverResult(new Result<UserInfo>(result));
                } else {
                    LoginData loginData = result.getData();
                    if (loginData.isLoggedIn()) {
                        // An existing login session is reported as code 20 but still carries the
                        // data, so onLoginData can continue with the valid user.
                        onLoginData(new Result<>(20, result.isSuccess(),
                                result.getMessage(), result.getData()));
                    } else if (SdkManager.getInstance().getConfig().login.gameBoxOnly) {
                        if (!ActivityUtils.isGameBoxInstalled()) {
                            // Only an alert is shown here, so no result reaches the stored
                            // callback on this path.
                            AlertHelper.show(activity, Res.string("m4399_ope_game_box_login"));
                        } else {
                            startGameBoxOauth(activity, "com.m4399.gamecenter.action.OAUTH");
                        }
                    } else if (ActivityUtils.isGameBoxInstalled()
                            && SdkManager.getInstance().getConfig().login.gameBoxFirst) {
                        startGameBoxOauth(activity, "com.m4399.gamecenter.action.OAUTH");
                    } else if (isQuickLoginEnabled()) { // No login state, using quick authorized login.
                        startAuthFlow(activity, loadingDialog, request, loginData);
                        return;
                    } else { // Account login.
                        loginWithAccount(activity, loadingDialog, loginData.authUrl, loginData.agreement, request);
                        return;
                    }
                }
                dismissDialog(activity, loadingDialog);
            }
        });
    }

    /**
     * An invalid user is answered directly on the given callback, without storing it as
     * loginCallback or notifying observers.
     */
    void quickLogin(final Activity activity, UserInfo userInfo, int loginType, final Callback<UserInfo> callback) {
        callbackDone = false;
        activityRef = new WeakReference<>(activity);
        // invalid user
        if (!userInfo.isValid()) {
            callback.onResult(new Result<UserInfo>(Result.FAILED, userInfo));
            return;
        }
        this.loginType = loginType;
        this.loginCallback = callback;

        LoginRequest request = new LoginRequest();
        request.check(userInfo, new Callback<LoginData>() {
            @Override
            public void onResult(Result<LoginData> result) {
                final LoginData loginData = result.getData();
                // When the check yields no data or an invalid user, TaskSwitch is updated with a
                // true flag and a failure is delivered with an empty user.
                if (loginData == null || !loginData.user.isValid()) {
                    TaskSwitch.update(SdkManager.getInstance().getUserInfo(), true);
                    deliverResult(new Result<>(result, new UserInfo()));
                    return;
                }

                // The agreement answer decides the next step: OK continues into onLoginInfo and
                // code 5 exits the process. Any other code, such as 1 for cancel, clears the
                // session tracker and updates TaskSwitch without calling back.
                AuthAgreement.checkProtocol(activity, new Callback<Void>() {
                    @Override
                    public void onResult(Result<Void> voidResult) {
                        if (voidResult.isSuccess()) {
                            onLoginInfo(loginData);
                        } else if (voidResult.getCode() == 5) {
                            // Processes exit
                            AppUtils.exitProcess(activity);
                        } else {
                            SessionTracker.update(false, new EmptyUser());
                            TaskSwitch.update(loginData.user, true);
                        }
                    }
                });

            }
        });
    }

    /**
     * Asks the label endpoint for the sdk_login_window labels of this device and user state; the
     * response is parsed as AgreementInfo and passed straight to the given callback.
     */
    void fetchLabels(Callback<AgreementInfo> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkManager.getInstance().getDeviceModel());
        params.put("state", SdkManager.getInstance().getUserInfo().state);
        params.put("key", "sdk_login_window");
        HttpClient.create().url("https://api.example/openapiv2/label-index.html")
                .params(params)
                .execute(AgreementInfo.class, callback);
    }

    /**
     * Returns early once deliverResult has run for this flow, so a repeated call does nothing. For
     * login types 20 to 24, TaskSwitch is updated and the login listener is told whether the type
     * is 22: 22 gives onLogin(true, user) and 20 gives onLogin(false, user). The listener hears
     * before the caller's callback, and the greeting and popup update follow.
     */
    void finishLogin() {
        if (callbackDone) {
            return;
        }

        UserInfo user = SdkManager.getInstance().getUserInfo();
        // Uses the SDK's current user, which saveSession set earlier in this flow.
        SessionTracker.update(user.isValid(), user.toUser());
        if (loginType == 20 || loginType == 24
                || loginType == 22
                || loginType == 21
                || loginType == 23) {
            TaskSwitch.update(user, false);
            SdkManager.getInstance().getLoginListener().onLogin(loginType == 22, user.toUser());
        }
        deliverResult(lastResult);
        showGreeting(user);
        PopupWindowManager.getInstance().onLoginChanged(true);
    }

    /**
     * Works like login, but with its own title and action strings, prepare(false) and no
     * existing-session branch. In game-box-only mode it returns after starting the game box or
     * showing an alert, and the alert case delivers no result.
     */
    void switchAccount(final Activity activity, int loginType, final Callback<UserInfo> callback) {
        callbackDone = false;
        activityRef = new WeakReference<>(activity);
        this.loginType = loginType;
        this.loginTitle = Res.string("m4399_ope_account_switch");
        this.loginCallback = callback;
        if (SdkManager.getInstance().getConfig().login.gameBoxOnly) {
            if (!ActivityUtils.isGameBoxInstalled()) {
                AlertHelper.show(activity, Res.string("m4399_ope_index_switch_account_msg"));
            } else {
                startGameBoxOauth(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            }
            return;
        }

        if (ActivityUtils.isGameBoxInstalled()
                && SdkManager.getInstance().getConfig().login.gameBoxFirst) {
            startGameBoxOauth(activity, "com.m4399.gamecenter.action.SWITCH_USER");
        } else {
            // The loading dialog is created only on the request path; the quick and account
            // branches below leave it for their own callbacks to dismiss.
            final Dialog loadingDialog = LoadingDialog.show(activity, Res.string("m4399_ope_loading"));
            final LoginRequest request = new LoginRequest();

            request.prepare(false, new Callback<LoginData>() {
                @Override
                public void onResult(Result<LoginData> result) {
                    if (result.isSuccess()) {
                        LoginData loginData = result.getData();
                        // quick login
                        if (LoginManager.this.isQuickLoginEnabled()) {
                            startAuthFlow(activity, loadingDialog, request, loginData);
                            // account login
                        } else {
                            loginWithAccount(activity, loadingDialog, loginData.authUrl, loginData.agreement, request);
                        }

                    } else {

                        deliverResult(new Result<UserInfo>(result));
                        dismissDialog(activity, loadingDialog);
                    }
                }
            });
        }
    }

    /**
     * Continues the login when the data holds a valid user, and fails only when it does not.
     */
    void onLoginData(Result<LoginData> result) {
        LoginData loginData = result.getData();
        // Null data or an invalid user updates TaskSwitch with the current user and a false flag,
        // where quickLogin passes true, then delivers a failure carrying an empty user.
        if (loginData == null || !loginData.user.isValid()) {
            TaskSwitch.update(SdkManager.getInstance().getUserInfo(), false);
            deliverResult(new Result<>(result, new UserInfo()));
            return;
        }
        onLoginInfo(loginData);
    }

    /**
     * Receives ConfirmTask's outcome. Success loads labels so the task can show the agreement
     * links; failure falls back to web account login with the same dialog and request.
     */
    class ConfirmCallback implements Callback<Void> {
        final Activity activity;
        final LoginData loginData;
        final Dialog dialog;
        final LoginRequest request;

        private final ConfirmTask task;
        private final LoginManager manager;

        ConfirmCallback(LoginManager loginManager, ConfirmTask confirmTask, Activity activity, LoginData loginData,
                        Dialog dialog, LoginRequest loginRequest) {
            this.manager = loginManager;
            task = confirmTask;
            this.activity = activity;
            this.loginData = loginData;
            this.dialog = dialog;
            request = loginRequest;
        }

        @Override
        public void onResult(Result<Void> result) {
            if (result.isSuccess()) {
                LabelLoader.load(new LabelLoadCallback(this));
            } else {
                manager.loginWithAccount(activity, dialog, loginData.authUrl, loginData.agreement, request);
            }
        }

        /**
         * Requests the auth URL for the clicked agreement; LinkOpenCallback then opens it and
         * closes the view's activity.
         */
        final void onLinkClick(View view, String authUrl, String agreement) {
            request.requestAuthUrl(authUrl, agreement, new LinkOpenCallback(this, view));
        }

        /**
         * Sends a click to the primary authUrl and agreement pair.
         */
        class PolicyLinkClickListener implements View.OnClickListener {
            LabelLoadCallback labelCallback;

            PolicyLinkClickListener(LabelLoadCallback labelLoadCallback) {
                labelCallback = labelLoadCallback;
            }

            @Override
            public void onClick(View v) {
                ConfirmCallback confirm = labelCallback.confirm;
                LoginData login = confirm.loginData;
                confirm.onLinkClick(v, login.authUrl, login.agreement);
            }
        }

        /**
         * Sends a click to the alternate altAuthUrl and altAgreement pair.
         */
        class ServiceLinkClickListener implements View.OnClickListener {
            LabelLoadCallback labelCallback;

            ServiceLinkClickListener(LabelLoadCallback labelLoadCallback) {
                labelCallback = labelLoadCallback;
            }

            @Override
            public void onClick(View v) {
                ConfirmCallback confirm = labelCallback.confirm;
                LoginData login = confirm.loginData;
                confirm.onLinkClick(v, login.altAuthUrl, login.altAgreement);
            }
        }

        /**
         * On success the links are shown, passing the service listener first and the policy
         * listener second. A failed label load becomes a code 26 result without data, which
         * onLoginData turns into a delivered failure. The loading dialog is dismissed after either
         * outcome.
         */
        class LabelLoadCallback implements Callback<LabelLoader.Labels> {
            ConfirmCallback confirm;

            LabelLoadCallback(ConfirmCallback confirmCallback) {
                confirm = confirmCallback;
            }

            @Override
            public void onResult(Result<LabelLoader.Labels> result) {
                if (result.isSuccess()) {
                    confirm.task.showLinks(confirm.activity,
                            new ServiceLinkClickListener(this),
                            new PolicyLinkClickListener(this));
                } else {
                    confirm.manager.onLoginData(new Result<LoginData>(
                            26, false, result.getMessage()));
                }
                confirm.manager.dismissDialog(confirm.activity, confirm.dialog);
            }
        }

        /**
         * After the web login is opened or the failure is delivered, the activity hosting the
         * clicked view is finished, but only when the view's context is itself an Activity.
         */
        class LinkOpenCallback implements Callback<String> {
            final ConfirmCallback confirm;
            final View view;

            LinkOpenCallback(ConfirmCallback confirmCallback, View view) {
                confirm = confirmCallback;
                this.view = view;
            }

            @Override
            public void onResult(Result<String> result) {
                if (result.isSuccess()) {
                    confirm.manager.openWebLogin(confirm.activity, result.getData());
                } else {
                    confirm.manager.deliverResult(new Result<UserInfo>(result));
                }
                if (view != null && view.getContext() != null
                        && view.getContext() instanceof Activity) {
                    ((Activity) view.getContext()).finish();
                }
            }
        }
    }
}
