/*
 * Runs the one-key login through the carrier helper in three asynchronous steps: fetch the masked
 * number, show it on the login page, and on confirmation get a token. The login request exchanges
 * that token under type mobile together with the account set earlier. A failure of either helper
 * step goes to the callback from setLoginCallback, if one is set, while the server's answer goes
 * to authCallback. initialize reports only the helper's init result, to its own callback.
 */
package cn.m4399.operate;

import android.app.Activity;

import com.onekey.auth.OneKeyAuthHelper;

import cn.m4399.operate.account.LoginData;
import cn.m4399.operate.account.LoginRequest;

/**
 * The one-key login over the carrier's sign-in service: the masked number on the login page, then
 * the token the user's confirming gives, exchanged with the servers for the login.
 */
public class MobileLoginImpl implements LoginImpl {
    private LoginResultCallback loginCallback;
    private String account;

    private OneKeyAuthHelper service() {
        return OneKeyAuthHelper.getInstance(ContainerLauncher.getContext());
    }

    @Override
    public void initialize(LoginConfig config, final LoginResultCallback callback) {
        service().init(config.appId, config.appKey, new OneKeyAuthHelper.ResultListener() {
            @Override
            public void onResult(int code, String message, String data) {
                // The init data string is dropped; only the code and the message go on.
                callback.onResult(code, message);
            }
        });
    }

    @Override
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Without a login callback, a failure is dropped.
     */
    private void fail(int code, String message) {
        if (loginCallback != null) {
            loginCallback.onResult(code, message);
        }
    }

    @Override
    public void login(final Activity activity, LoginConfig config, final LoginRequest request,
                      final LoginUi ui, final AuthCallback authCallback) {
        service().getPhoneInfo(config.timeout, new OneKeyAuthHelper.ResultListener() {
            @Override
            public void onResult(int code, String message, String maskedNumber) {
                // Any code but CODE_OK ends the login here, and the page is not shown.
                if (code != OneKeyAuthHelper.CODE_OK) {
                    fail(code, message);
                    return;
                }
                // The carrier is detected when the page opens, after the number has been fetched.
                ui.show(activity, maskedNumber, CarrierType.detect(), new Runnable() {
                    @Override
                    public void run() {
                        // Runs only if the page calls confirm.
                        service().loginAuth(new OneKeyAuthHelper.ResultListener() {
                            @Override
                            public void onResult(int code, String message, String token) {
                                if (code != OneKeyAuthHelper.CODE_OK) {
                                    fail(code, message);
                                    return;
                                }
                                // account is read when the token arrives, so a setAccount call
                                // made before then still counts.
                                request.loginByToken(getType(), token, account, new Callback<LoginData>() {
                                    @Override
                                    public void onResult(Result<LoginData> result) {
                                        // Passes the server's result on unchanged, success or
                                        // failure.
                                        authCallback.onAuth(result);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void setLoginCallback(LoginResultCallback callback) {
        this.loginCallback = callback;
    }

    @Override
    public String getType() {
        return "mobile";
    }
}
