package cn.m4399.operate.account;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.AuthCallback;
import cn.m4399.operate.Callback;
import cn.m4399.operate.CarrierType;
import cn.m4399.operate.LoginConfig;
import cn.m4399.operate.LoginHolder;
import cn.m4399.operate.LoginImpl;
import cn.m4399.operate.LoginResultCallback;
import cn.m4399.operate.LoginUi;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.AbsActivity;

/**
 * The quick (carrier one-key) login: {@link #start(Callback)} prepares the one-key login of the
 * SIM's carrier and says whether it can go on; {@link #showLinks} opens its page, which shows the
 * masked number and two links to the web login. Confirming the number ends in LoginManager's result
 * path like the other logins; when the number cannot be had, the web login opens as from the
 * policy link.
 */
class ConfirmTask {
    /**
     * Kept across logins so that the carrier's implementation is reused.
     */
    private static final LoginHolder HOLDER = new LoginHolder();
    /**
     * The page being shown; its fragment reads it.
     */
    static Page page;

    /**
     * Set only in start()'s callback; showLinks() needs a start() that succeeded first, or impl is
     * null.
     */
    private LoginImpl impl;

    /**
     * A new config on each call, from the SDK's client id and game key.
     */
    private static LoginConfig config() {
        return new LoginConfig(SdkManager.getInstance().getConfig().app.clientId,
                SdkManager.getInstance().getConfig().getGameKey(), 5000);
    }

    void start(final Callback<Void> callback) {
        HOLDER.initLogin(config(), new LoginHolder.LoginCallback() {
            @Override
            public void onResult(long code, String message, LoginImpl loginImpl) {
                impl = loginImpl;
                // Success means only that an implementation came back; the long code is narrowed
                // to int for the Result.
                callback.onResult(loginImpl != null ? Result.OK
                        : new Result<Void>((int) code, false, message));
            }
        });
    }

    void showLinks(Activity activity, View.OnClickListener service, final View.OnClickListener policy) {
        final Page shown = new Page(service, policy);
        // Set before login() is called, so a result reported during login already reaches this
        // fallback.
        impl.setLoginCallback(new LoginResultCallback() {
            @Override
            public void onResult(long code, String message) {
                // Without the number, the account login opens instead.
                shown.handled = true;
                // shown.view is still null if the page never showed.
                policy.onClick(shown.view);
            }
        });
        impl.login(activity, config(), new LoginRequest(), shown, new AuthCallback() {
            @Override
            public void onAuth(Result<LoginData> result) {
                // Closes the page's activity before passing the result on; skipped when the page
                // never got a view.
                if (shown.view != null && shown.view.getContext() instanceof Activity) {
                    ((Activity) shown.view.getContext()).finish();
                }
                // Every auth result goes to LoginManager, failed ones included.
                LoginManager.getInstance().onLoginData(result);
            }
        });
    }

    /**
     * The one-key login page's state: the number and carrier it shows, what confirming runs, the
     * two links.
     */
    static class Page implements LoginUi {
        final View.OnClickListener service;
        final View.OnClickListener policy;
        String maskedNumber;
        CarrierType carrier;
        Runnable confirm;
        /**
         * The page's root view, once it shows.
         */
        View view;
        /**
         * Set once the user confirmed or chose a link; a page closed otherwise is a cancelled login.
         */
        boolean handled;

        Page(View.OnClickListener service, View.OnClickListener policy) {
            this.service = service;
            this.policy = policy;
        }

        @Override
        public void show(Activity activity, String maskedNumber, CarrierType carrier, Runnable confirm) {
            this.maskedNumber = maskedNumber;
            this.carrier = carrier;
            this.confirm = confirm;
            // The latest show() replaces the static page; the fragment reads whichever page is
            // current.
            page = this;
            AbsActivity.with(activity, OperateActivity.class)
                    .setFragment(QuickLoginFragment.class)
                    .start();
        }
    }
}
