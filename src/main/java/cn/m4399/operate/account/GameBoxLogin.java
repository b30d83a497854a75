/*
 * Runs the login that is handed off to an external game-box app. startGameBoxLogin sends an
 * explicit intent carrying the client, game, device, channel and current uid under request code
 * 520. onGameBoxResult receives the reply, stores the udid, and turns the returned uid and refresh
 * token into an SDK authentication. When the login data asks for verification, a verify step
 * yields a captcha and the refresh is repeated with it, until no verification is needed or a step
 * fails. Once a reply with code 520 arrives, each path ends in LoginManager.onLoginData and
 * finishing the hosting activity.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.m4399.operate.EventBuilder;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Result;
import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.Callback;
import cn.m4399.operate.RequestParams;
import cn.m4399.operate.account.verify.VerifyRequest;
import cn.m4399.operate.account.verify.VerifyResult;
import cn.m4399.operate.support.network.HttpClient;

class GameBoxLogin {

    /**
     * The uid extra may arrive as a String or a long. A null string or a thrown exception falls
     * back to the long form, so a long 12345 becomes "12345" and any other type reads as 0, giving
     * "0". Without any uid extra the uid stays "".
     */
    private void handleLoginIntent(Activity activity, Intent intent) {
        String uid = "";
        if (intent.hasExtra("uid")) {
            try {
                uid = intent.getStringExtra("uid");
                // the uid may also be delivered as a long extra
                if (uid == null) {
                    uid = String.valueOf(intent.getLongExtra("uid", 0));
                }
            } catch (Exception e) {
                uid = String.valueOf(intent.getLongExtra("uid", 0));
            }
        }
        String refreshToken = intent.getStringExtra("refresh_token");
        // Stored before the refresh starts, so the account type is saved even when the refresh
        // later fails.
        Prefs.putString("key_login_type", intent.getStringExtra("account_type"));
        refreshLogin(activity, refreshToken, uid);
    }

    /**
     * Hands the result to LoginManager and then closes the activity that hosted the game-box round
     * trip; no event is reported on this path.
     */
    private void notifyResult(Activity activity, Result<LoginData> result) {
        LoginManager.getInstance().onLoginData(result);
        activity.finish();
    }

    /**
     * Runs after each successful refresh. When the data needs verification, a successful
     * VerifyRequest leads to refreshWithCaptcha, whose success comes back here, so verification
     * repeats until the returned data no longer needs it. A failed verification is rewrapped as a
     * LoginData result and ends the flow without an event.
     */
    private void verifyThenRefresh(final Activity activity, final Result<LoginData> refreshResult,
                                   final String refreshToken, final String uid) {
        LoginData loginData = refreshResult.getData();
        if (loginData.needsVerify()) {
            new VerifyRequest().start(activity, loginData.verifyInfo, uid, new Callback<VerifyResult>() {
                @Override
                public void onResult(Result<VerifyResult> result) {
                    if (result.isSuccess()) {
                        refreshWithCaptcha(activity, refreshToken, uid, result.getData());
                    } else {
                        notifyResult(activity, new Result<>(result));
                    }
                }
            });
        } else {
            // Successful data also goes through onLoginData, which continues the login when the
            // user is valid.
            notifyResult(activity, refreshResult);
        }
    }

    /**
     * First refresh step, using the token and uid from the game-box reply. Success goes on to the
     * verification check, and failure ends the flow with an event.
     */
    private void refreshLogin(final Activity activity, final String refreshToken, final String uid) {
        SdkManager.getInstance().authenticate(refreshToken, uid, new Callback<LoginData>() {
            @Override
            public void onResult(Result<LoginData> result) {
                if (result.isSuccess()) {
                    verifyThenRefresh(activity, result, refreshToken, uid);
                } else {
                    finishLoginFailure(activity, result);
                }
            }
        });
    }

    /**
     * Repeats the refresh with the captcha from verification, the same refresh token and the
     * device tied to this uid. Its result takes the same two paths as refreshLogin.
     */
    private void refreshWithCaptcha(final Activity activity, final String refreshToken, final String uid,
                                    VerifyResult verifyResult) {
        RequestParams params = new RequestParams()
                .add("captcha", verifyResult.getCaptcha())
                .add("refresh_token", refreshToken)
                .add("device", SdkManager.getInstance().getDeviceForUid(uid));

        HttpClient.create().url("https://api.example/openapiv2/oauth-getinfobyrefresh.html").params(params)
                .execute(LoginData.class, new Callback<LoginData>() {
                    @Override
                    public void onResult(Result<LoginData> result) {
                        if (result.isSuccess()) {
                            verifyThenRefresh(activity, result, refreshToken, uid);
                        } else {
                            finishLoginFailure(activity, result);
                        }
                    }
                });
    }

    /**
     * Reports the failure under the login.auth.refresh_token event with its code and message
     * before passing it on, which notifyResult does not do.
     */
    private void finishLoginFailure(Activity activity, Result<LoginData> result) {
        new EventBuilder()
                .name("login.auth.refresh_token")
                .activity(activity)
                .code(result.getCode())
                .message(result.getMessage())
                .report();

        LoginManager.getInstance().onLoginData(result);
        activity.finish();
    }

    /**
     * Only replies to request code 520, the code startGameBoxLogin uses, are handled; all others
     * return untouched.
     */
    void onGameBoxResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != 520) {
            return;
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            // The udid from the reply is stored before authentication starts.
            SdkManager.getInstance().setUdid(data.getStringExtra("udid"));
            handleLoginIntent(activity, data);
        } else {
            // A cancelled or empty reply is reported as an event with the raw resultCode, then
            // passed on as code 18 with the user-cancelled message.
            new EventBuilder()
                    .name("login.auth.refresh_token")
                    .intent(data)
                    .code(resultCode)
                    .report();
            notifyResult(activity, new Result<LoginData>(18, false,
                    Res.string("m4399_ope_account_login_user_cancelled")));
        }
    }

    /**
     * Targets a fixed package with the given action. Starting from the fragment sends the reply
     * back through that fragment with request code 520.
     */
    void startGameBoxLogin(Fragment fragment, String action) {
        Intent intent = new Intent(action);
        intent.setPackage("com.m4399.gamecenter");
        SdkManager sdk = SdkManager.getInstance();
        intent.putExtra("client_id", sdk.getConfig().app.clientId);
        intent.putExtra("game_id", sdk.getConfig().gameInfo.id);
        intent.putExtra("device_id", sdk.getDeviceId());
        intent.putExtra("game_key", sdk.getConfig().getGameKey());
        intent.putExtra("channel", sdk.getChannelId());
        intent.putExtra("uid", sdk.getUserInfo().uid);
        Activity activity = fragment.getActivity();
        Logger.debug("Use GameBox Intent, action=[%s], extra=[%s]",
                intent.getAction(),
                intent.getExtras());
        // When the activity is not alive nothing is started and only a log line is written;
        // LoginManager gets no result.
        if (ActivityUtils.isAlive(activity)) {
            try {
                fragment.startActivityForResult(intent, 520);
                ContainerLauncher.ContainerConfigBuilder config = ContainerLauncher.config();
                // Applies the container's enter and exit animations to the transition just
                // started.
                activity.overridePendingTransition(config.enterAnim, config.exitAnim);
            } catch (Exception e) {
                // A start failure shows a toast and reports the exception together with the intent
                // and page name; LoginManager gets no result on this path either.
                Toaster.show(Res.string("m4399_ope_game_box_start_error"));
                e.printStackTrace();
                new EventBuilder().name("operate.gamebox.launch_app")
                        .intent(intent)
                        .exception(e)
                        .page(activity.getClass().getSimpleName())
                        .report();
            }
        } else {
            Logger.info("Use GameBox Intent, startGameBoxOauth activity un Valid");
        }
    }
}
