/*
 * Runs the web login page and turns its OAuth callback into a login result. loadWebPage loads
 * pageUrl with two URL interceptors. A callback URL is fetched as LoginData by requestLogin, and a
 * customer-service URL opens a separate screen. handleLoginResult either finishes the login or
 * first runs verification. The verification captcha is sent back to the same callback URL by
 * submitCaptcha, which leads into handleLoginResult again. Each ending path gives
 * LoginManager.onLoginData a Result and finishes the fragment. The page can also start a game box
 * OAuth login through a JavaScript bridge, and that result arrives in onActivityResult.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppDownloader;
import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.EventBuilder;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.Tracker;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.account.verify.VerifyRequest;
import cn.m4399.operate.account.verify.VerifyResult;
import cn.m4399.operate.component.CustomerServiceLauncher;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.ui.base.LoadingDialog;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.component.webview.PageListener;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.support.network.HttpClient;

import java.io.File;

public class LoginWebFragment extends HtmlFragment {
    /**
     * Created in requestLogin. The dismiss calls in the reporting, finishing and verification
     * paths use that instance, and submitCaptcha reuses it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Both oauth fields are set in init from the fragment arguments, which init reads without a
     * null check.
     */
    private GameBoxLogin oauthHandler;
    private String oauthAction;

    /**
     * Handles failed requests: it reports an event with the callback URL, code and message, then
     * passes the failure unchanged to LoginManager before finishing.
     */
    private void reportLoginCallback(final String action, Result<LoginData> result) {
        loadingDialog.dismiss();

        // Report.
        new EventBuilder().name("login.web.calllback")
                .url(action)
                .code(result.getCode())
                .message(result.getMessage())
                .report();

        LoginManager.getInstance().onLoginData(result);
        finish();
    }

    /**
     * The login type is stored only when the result carries data with a non-null user; otherwise
     * the result is passed on without writing Prefs.
     */
    private void finishLogin(Result<LoginData> result) {
        loadingDialog.dismiss();
        if (result.getData() != null) {
            UserInfo user = result.getData().user;
            if (user != null) {
                Prefs.putString("key_login_type", user.loginType);
            }
        }
        finish();
        LoginManager.getInstance().onLoginData(result);
    }

    /**
     * Each callback URL shows a new loading dialog that stays up through any verification and
     * resubmission.
     */
    private void requestLogin(final String action) {
        loadingDialog = new LoadingDialog(getActivity(), Res.string("m4399_ope_loading"));
        loadingDialog.show();

        HttpClient.create().url(action).execute(LoginData.class, new Callback<LoginData>() {
            @Override
            public void onResult(Result<LoginData> result) {
                 if (!result.isSuccess()) {
                     reportLoginCallback(action, result);
                    return;
                }

                LoginWebFragment.this.handleLoginResult(action, result);
            }
        });
    }

    private void handleLoginResult(final String action, Result<LoginData> result) {
        LoginData loginData = result.getData();
        // When verification is needed, no result is sent until the captcha round trip ends or
        // verification fails.
        if (loginData.needsVerify()) {
            // Verify account
            new VerifyRequest().start(getActivity(), loginData.verifyInfo, "", new Callback<VerifyResult>() {
                @Override
                public void onResult(Result<VerifyResult> verifyResult) {
                    if (verifyResult.isSuccess()) {
                        submitCaptcha(action, verifyResult.getData());
                    } else {
                        // Cancellation is recognised by comparing the message with the cancelled
                        // string resource. The page is reloaded without sending a result, so the
                        // user can try again. Any other verification failure ends the login.
                        if (Res.getString(Res.string("m4399_ope_verify_cancelled")).equals(verifyResult.getMessage())) {
                            loadWebPage();
                            // Restore and keep loading WebPage.
                            loadingDialog.dismiss();
                        } else {
                            finishLogin(new Result<>(verifyResult));
                        }
                    }
                }
            });
        } else {
            finishLogin(result);
            // Reached only with a successful result, because both request paths return early on
            // failure.
            LoginManager.getInstance().disableQuickLogin();
        }
    }

    private void loadWebPage() {
        webView.load(pageUrl,
                new PageListener() {
                    @Override
                    public void onPageLoaded(String url, String title) {
                        // The base page-loaded handling runs first, then the load is reported with
                        // the page's user agent and title.
                        LoginWebFragment.super.onPageLoaded(url, title);
                        new EventBuilder().name("login.web.load_url")
                                .url(url)
                                .userAgent(LoginWebFragment.this.webView.getUserAgent())
                                .message(title)
                                .report();
                    }
                },
                new UrlInterceptor() {
                    @Override
                    public boolean matches(String url) {
                        // Only URLs that start with the callback prefix are taken over; the
                        // fragment fetches them itself through requestLogin.
                        return url.startsWith("https://m.4399api.com/openapi/oauth-callback.html");
                    }

                    @Override
                    public boolean intercept(WebView webView, String url) {
                        requestLogin(url);
                        return true;
                    }
                },
                new UrlInterceptor() {
                    @Override
                    public boolean matches(String url) {
                        // Any URL that contains the marker opens customer service in
                        // OperateActivity.
                        return url.contains("sdk_54kf");
                    }

                    @Override
                    public boolean intercept(WebView webView, String url) {
                        CustomerServiceLauncher.builder().url(url).launch(LoginWebFragment.this.getActivity(), OperateActivity.class);
                        return false;
                    }
                }
        );
    }

    private void submitCaptcha(final String action, final VerifyResult verifyResult) {
        HttpClient.create().url(action).param("captcha", verifyResult.getCaptcha()).execute(LoginData.class, new Callback<LoginData>() {
            @Override
            public void onResult(Result<LoginData> result) {
                if (!result.isSuccess()) {
                    reportLoginCallback(action, result);
                    return;
                }

                LoginWebFragment.this.handleLoginResult(action, result);
            }
        });
    }

    @Override
    protected boolean init() {
        // Uses the same argument key and default action as GameBoxFragment.
        oauthAction = getArguments().getString("LoginRelayFragment.KEY_ACTION_OAUTH", "com.m4399.gamecenter.action.OAUTH");
        oauthHandler = new GameBoxLogin();
        return super.init();
    }

    @Override
    public boolean onBackPressed() {
        // When the web view cannot go back from pageUrl, the fragment closes and reports code 18
        // as a user cancel. Returning true in all cases means the fragment always handles the back
        // press.
        if (!webView.goBack(pageUrl)) {
            finish();
            LoginManager.getInstance().onLoginData(
                    new Result<>(18,
                            false,
                            Res.string("m4399_ope_account_login_user_cancelled")));
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        oauthHandler.onGameBoxResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bridge and downloader are set before loadWebPage, so the first load of the page
        // already has them.
        webView.addJsInterface(new WechatSupport(), "javaWechatLoginSupport");
        webView.setDownloader(new GameBoxDownloader());
        loadWebPage();
        Tracker.attach(getActivity());
    }

    @Keep
    public class WechatSupport {
        @JavascriptInterface
        public int getUrlStatus(String url){
            // Returns the downloader's status code for this URL and the game box package.
            return AppDownloader.query(url, "com.m4399.gamecenter").getStatus();
        }

        @JavascriptInterface
        @Deprecated
        public boolean isWechatInstalled() {
            return ActivityUtils.isWechatInstalled();
        }

        @JavascriptInterface
        @Deprecated
        public boolean isGameBoxInstalled() {
            return ActivityUtils.isGameBoxInstalled();
        }

        @JavascriptInterface
        @Deprecated
        public void startDownloadGameBox() {
            // The download starts only if canDownload allows it, and it runs on the UI thread.
            if(ActivityUtils.canDownload(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AppDownloader().download(SdkManager.getInstance().getConfig().gameBox.downloadUrl, "com.m4399.gamecenter");
                    }
                });
            }
        }

        @JavascriptInterface
        public void doOauthLogin() {
            // Passing this fragment routes the game box result back to onActivityResult here.
            oauthHandler.startGameBoxLogin(LoginWebFragment.this, oauthAction);
        }
    }

    /**
     * Any URL the page asks to download is saved under the game box package.
     */
    private static class GameBoxDownloader extends AppDownloader {
        @Override
        public void start(String url) {
            super.download(url, "com.m4399.gamecenter");
        }

        @Override
        protected void onTaskUpdate(DownloadTask task) {
            // Status 8 with the file present starts an install and shows a toast that depends on
            // whether the install started. Status 8 without the file, or any status other than 8,
            // 2 or 0, resets the task and shows the pending toast. Status 2 shows the running
            // toast, and status 0 only logs.
            switch (AppDownloader
                    .query(task.getUrl(), "com.m4399.gamecenter").getStatus()) {
                case 8:
                    if (new File(task.getFilePath()).exists()) {
                        Toaster.show(AppUtils.installApkPath(task.getFilePath())
                                ? Res.string("m4399_download_toast_success")
                                : Res.string("m4399_download_toast_open_file"));
                    } else {
                        Toaster.show(Res.string("m4399_download_toast_pending"));
                        task.reset();
                    }
                    break;
                case 2:
                    Toaster.show(Res.string("m4399_download_toast_running"));
                    break;
                case 0:
                    Logger.info("game box already download and use it");
                    break;
                default:
                    task.reset();
                    Toaster.show(Res.string("m4399_download_toast_pending"));
                    break;
            }
        }
    }
}
