/*
 * Hosts the identity-card binding web page as a corner fragment. launch stores the callback,
 * orientation, theme and nav mode in static fields, then checks the login state behind a loading
 * dialog. It starts the fragment only for a logged-in or authorized user, and the fragment reads
 * those statics later. The page reports back through the AppBridge JavaScript interface; after it
 * signals success, destroying the fragment refreshes user info, logs in silently and fires the
 * stored callback once.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.account.AuthService;
import cn.m4399.operate.account.LoginData;
import cn.m4399.operate.account.LoginStatus;
import cn.m4399.operate.extension.index.BaseCornerFragment;
import cn.m4399.operate.extension.index.UserCenterUtils;
import cn.m4399.operate.ui.base.LoadingDialog;
import cn.m4399.operate.ui.base.NavBar;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIdCardFragment extends BaseCornerFragment {
    private static Callback<Void> callback;
    private static int theme;
    private static int navMode;
    private boolean bindSucceeded;
    /**
     * Holds the orientation from the most recent launch; before any launch it is unspecified.
     */
    private static int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static void launch(final Activity owner,
                              boolean translucent,
                              int orientation,
                              final String title,
                              final String url,
                              final Callback<Void> cb) {
        BaseCornerFragment.animEnabled = translucent;
        callback = cb;
        BindIdCardFragment.orientation = orientation;
        // A translucent launch gets the fullscreen theme and a non-translucent launch gets the
        // translucent activity theme; onViewCreated compares against the latter.
        theme = translucent
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : Res.style("m4399.Operate.Theme.Activity.Translucent");
        // 有标题时为 0，此时加入关闭按钮
        navMode = title == null ? 1 : 0;

        final LoadingDialog loading = new LoadingDialog(owner, Res.string("m4399_ope_loading"));
        loading.show();
        LoginChecker.check(new Callback<LoginData>() {
            @Override
            public void onResult(Result<LoginData> result) {
                loading.dismiss();
                LoginData loginData = result.getData();
                // Either flag is enough; null login data goes to the error handler with the
                // result's code and message.
                if (loginData != null && loginData.isLoggedIn() || loginData != null && loginData.isAuthorized()) {
                    startFragment(owner, BindIdCardFragment.class, navMode, theme, title, url);
                } else {
                    AuthService.handleErrorCode(SdkManager.getInstance().getActivity(), result.getCode(),
                            result.getMessage());
                }
            }
        });
    }

    private void refreshAccount() {
        SdkManager.getInstance().fetchUserInfo(new Callback<UserInfo>() {
            @Override
            public void onResult(Result<UserInfo> result) {
                // On failure only the message is shown, and the stored callback is neither fired
                // nor cleared.
                if (!result.isSuccess()) {
                    Toaster.show(result.getMessage());
                    return;
                }

                // The outcome of this login only shows a toast or clears login status; the
                // callback below is fired after this call whatever that outcome is.
                SdkManager.getInstance().getAccountManager().silentLogin(result.getData(), false, true, new Callback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        if (LoginStatus.isFailed(result)) {
                            Toaster.show(result.getMessage());
                        } else {
                            if (LoginStatus.isBanned(result)) {
                                LoginStatus.clearBanned();
                            }
                            LoginStatus.clear();
                        }
                    }
                });

                // Nulling the static callback makes it fire at most once per launch.
                if (callback != null) {
                    callback.onResult(Result.OK);
                    callback = null;
                }
            }
        });
    }

    private void addCloseNavTool() {
        // Mode 0, which comes from a launch with a title, gets a close tool that acts like a
        // background click.
        if (navMode == 0) {
            new NavBar(findViewById(Res.id("m4399_ope_id_ll_container")))
                    .addTool(Res.layout("m4399_ope_extension_nav_tools_single_text"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onBackgroundClick();
                                }
                            });
        }
    }

    @Override
    public void onDestroy() {
        // The account is refreshed only after the page reported success; a plain close does
        // nothing extra.
        if (bindSucceeded) {
            refreshAccount();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView.addJsInterface(this, "AppBridge");

        // Orientation is forced in every case except the translucent activity theme on Android 8.0
        // (API 26).
        if (theme != Res.style("m4399.Operate.Theme.Activity.Translucent")
                || Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            applyOrientation(orientation);
        }
        super.onViewCreated(view, savedInstanceState);
        addCloseNavTool();
    }

    @JavascriptInterface
    @Keep
    public void send(String result) {
        // Expects JSON with a "name" string and an optional "params" object. Any of the three
        // named events marks success but keeps the page open. Otherwise, params.ok equal to "1"
        // marks success and finishes, as in {"params":{"ok":"1"}}. Malformed JSON is printed and
        // ignored.
        try {
            JSONObject msg = new JSONObject(result);
            JSONObject json = msg.optJSONObject("params");
            String name = msg.optString("name", "");

            if ("sec:abroad/realname/success".equals(name)
                    || "sec:guardian/updated".equals(name)
                    || "sec:realname/updated".equals(name)) {
                bindSucceeded = true;
            } else if (json != null && "1".equals(json.optString("ok"))) {
                bindSucceeded = true;
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onBackgroundClick() {
        // The broadcast also closes open user-center dialogs; it is skipped when detached, but
        // finish still runs.
        if (getActivity() != null) {
            UserCenterUtils.sendCloseBroadcast(getActivity());
        }
        finish();
    }
}
