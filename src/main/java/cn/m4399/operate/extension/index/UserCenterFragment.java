/*
 * The user-center page shown as a corner fragment. launch starts it with a translucent theme, and
 * the page drives native actions through the personalCenter script bridge. While the view exists,
 * the fragment observes SdkManager and asks the page to refresh when a UserInfo notification
 * arrives. After each page load it fetches complaint info and asks the page to show a message dot
 * when that complaint is unread. Most bridge methods check that the host activity is alive, then
 * post to the UI thread to open a game-box dialog, a web dialog or a native screen. Getter methods
 * hand the page account, config and device data. onDestroy stops observing and marks the pay
 * manager destroyed before the base cleanup runs.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ComplaintApi;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.PopupData;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PromptStore;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.AppConfig;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.account.AuthService;
import cn.m4399.operate.component.CustomerServiceLauncher;
import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.extension.person.PersonCenterLauncher;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.component.webview.CustomWebViewClient;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterFragment extends BaseCornerFragment implements Observer {
    public static void launch(Activity ownerActivity, String url
    ) {
        // Resets the shared static flag before launching, so the base fragment is not translucent
        // and uses the bottom slide in landscape; 2 is the navigation tag and the title is left
        // null.
        UserCenterFragment.animEnabled = false;
        startFragment(
                ownerActivity,
                UserCenterFragment.class,
                2,
                Res.style("m4399.Operate.Theme.Activity.Translucent"),
                null,
                url
        );
    }

    @Override
    public void onDestroy() {
        // Pairs with the addObserver call in onViewCreated, so no update reaches the page after
        // the fragment is destroyed.
        SdkManager.getInstance().removeObserver(this);
        // Runs on every destroy of this fragment, before the base class unregisters its receiver.
        SdkManager.getInstance().getPayManager().setDestroyed(true);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Added after super, so the page sees both accountAction and personalCenter.
        webView.addJsInterface(new UserCenterJsInterface(), "personalCenter");
        SdkManager.getInstance().addObserver(this);

        // The replacement client keeps CustomWebViewClient's behaviour through super and adds the
        // dot check on every finished load, including reloads.
        webView.setWebViewClient(
                new CustomWebViewClient(getActivity(), webView) {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        checkRedDot();
                    }
                }
        );
    }

    private void checkRedDot() {
        new ComplaintApi().fetchComplaintInfo(new Callback<PopupData>() {
            @Override
            public void onResult(Result<PopupData> result) {
                // A failed fetch changes nothing.
                if (!result.isSuccess()) return;

                String id = result.getData().getJson().optString("id");
                PromptStore cache = new PromptStore();
                // Only an id that PromptStore has not marked read calls the page's
                // msgRedDotVisible; an empty id is looked up like any other.
                if (!cache.isComplaintRead(id)) {
                    webView.loadJs("javascript:window.msgRedDotVisible();");
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Other notifications are ignored; only a UserInfo payload makes the page reload its user
        // data.
        if (data instanceof UserInfo) {
            webView.loadJs("javascript:window.userRefresh();");
        }
    }

    @Keep
    private class UserCenterJsInterface {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void websiteClick() {
            // Script calls arrive off the UI thread, so the alive check comes first and the dialog
            // is posted with runOnUiThread.
            if (ActivityUtils.isAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new GameBoxLauncher().forWebsite().showDialog(getActivity());
                    }
                });
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void creatorCenterClick() {
            if (ActivityUtils.isAlive(getActivity())) {
                if (!TextUtils.isEmpty(AppUtils.getGameCenterVersionName()) &&
                        AppUtils.getGameCenterVersionName().compareTo("6.6.0.0") < 0) {
                    SdkManager.getInstance().openGameCenter(getActivity());
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new GameBoxLauncher().forCreatorCenter().showDialog(getActivity());
                        }
                    });
                }
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String device() {
            // Returns the same device model that ReportViolationDialog sends in its config query.
            return SdkManager.getInstance().getDeviceModel();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void dynamicClick() {
            if (ActivityUtils.isAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new GameBoxLauncher().forZoneTopic().showDialog(getActivity());
                    }
                });
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void qaClick() {
            if (ActivityUtils.isAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new GameBoxLauncher().forQa().showDialog(getActivity());
                    }
                });
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void giftClick(String json) {
            try {
                JSONObject params = new JSONObject(json);
                // The action is read before the alive check; unparsable input is printed and
                // nothing opens, and a missing action gives an empty string.
                final String action = params.optString("action");
                if (ActivityUtils.isAlive(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new GameBoxLauncher().forGift(action).showDialog(getActivity());
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void personalSettingClick() {
            if (ActivityUtils.isAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Opens the native person center rather than a game-box dialog.
                        PersonCenterLauncher.open(getActivity());
                    }
                });
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String user() {
            // Returns uid, accessToken, state, avatar, nick and name as a JSON string; if a put
            // fails, the fields added before it are still returned.
            UserInfo info = SdkManager.getInstance().getUserInfo();
            JSONObject json = new JSONObject();

            try {
                json.put("uid", info.uid);
                json.put("accessToken", info.accessToken);
                json.put("state", info.state);
                json.put("avatar", info.avatar);
                json.put("nick", info.nick);
                json.put("name", info.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String gameUnion() {
            PayConfig config = RechargeManager.getInstance().getConfig();
            // Empty string while the recharge config is not loaded, otherwise its gameUnion.
            if (config == null) {
                return "";
            } else {
                return config.gameUnion;
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String gameKey() {
            return SdkManager.getInstance().getConfig().getGameKey();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String udId() {
            return SdkManager.getInstance().getDeviceId();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void circleItemClick(String json) {
            try {
                JSONObject params = new JSONObject(json);
                // getInt, unlike the opt calls elsewhere, throws when tid is missing or not
                // numeric, so nothing opens in that case.
                final int id = params.getInt("tid");
                if (ActivityUtils.isAlive(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The board id comes from the SDK config's circle section, not from
                            // the page.
                            new GameBoxLauncher()
                                    .forPostDetail(id, SdkManager.getInstance().getConfig().circle.boardId, "extra_user_center_dialog")
                                    .showDialog(getActivity());
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void toolItemClick(final String json) {
            if (ActivityUtils.isAlive(getActivity())) {
                // Parsing here happens inside the UI-thread runnable; missing fields become 0 and
                // empty strings, so the input {"id":3} opens a tool web view with an empty title
                // and URL.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject params = new JSONObject(json);
                            int id = params.optInt("id");
                            String title = params.optString("title");
                            String url = params.optString("url");

                            new GameBoxLauncher()
                                    .setDialogUrl(url)
                                    .forToolWebview(id, title, url)
                                    .setDialogTitle(title)
                                    .showDialog(getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void alHtmlClick(String json) {
            try {
                JSONObject params = new JSONObject(json);
                final String name = params.optString("name");
                final String url = params.optString("url");
                // isReportViolationType defaults to false. When it is true, the URL gets
                // sdk_version appended and opens a ReportViolationDialog with no extra params;
                // otherwise it opens a plain UserCenterWebDialog.
                final boolean isReport = params.optBoolean("isReportViolationType", false);

                // Captured once, so the runnable uses the same activity that passed the alive
                // check.
                final FragmentActivity activity = getActivity();
                if (ActivityUtils.isAlive(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CornerDialog dialog;
                            if (isReport) {
                                String withVersionUrl = UrlUtils.appendParam(url, "sdk_version=" + SdkManager.getVersion());
                                dialog = new ReportViolationDialog(activity, null, name, withVersionUrl);
                            } else {
                                dialog = new UserCenterWebDialog(activity, name, url);
                            }
                            dialog.show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void recommendItemClick(String json) {
            try {
                JSONObject params = new JSONObject(json);
                final String name = params.optString("name");
                final String url = params.optString("url");
                final int id = params.optInt("id");
                if (ActivityUtils.isAlive(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the router action is supported, the game-detail dialog opens by
                            // id; otherwise the page's name and URL open in a web dialog.
                            if (GameBoxLauncher.isActionSupported("com.m4399.gamecenter.action.ROUTER")) {
                                new GameBoxLauncher().forGameDetail(id).showDialog(getActivity());
                            } else {
                                new UserCenterWebDialog(getActivity(), name, url).show();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void itemClick(String json) {
            try {
                final JSONObject params = new JSONObject(json);
                final String source = params.optString("source");
                if (ActivityUtils.isAlive(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameBoxLauncher launcher;
                            // Unknown or empty sources do nothing. coupon uses the config coupon
                            // id; service takes its URL and config from the page's JSON, unlike
                            // serviceClick, which uses the SDK config URL.
                            switch (source) {
                                case "coupon":
                                    new CouponListDialog(getActivity(), SdkManager.getInstance()
                                            .getConfig().coupon.id, "").show();
                                    break;
                                case "service":
                                    new CustomerServiceLauncher()
                                            .openCustomerService(getActivity(), params.optString("serviceUrl"), params.optJSONObject("config"));
                                    break;
                                case "strategy":
                                    launcher = new GameBoxLauncher();
                                    launcher.forStrategy().showDialog(getActivity());
                                    break;
                                case "circle":
                                    launcher = new GameBoxLauncher();
                                    launcher.forForums().showDialog(getActivity());
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void serviceClick() {
            // Runs on the calling thread without an alive check; with service disabled, nothing
            // happens.
            AppConfig config = SdkManager.getInstance().getConfig();
            if (config.service.enabled) {
                new CustomerServiceLauncher().openCustomerService(getActivity(), config.service.url, null);
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void backPressed() {
            if (ActivityUtils.isAlive(getActivity())) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so that finish runs on the UI thread, not on the script thread.
                        finish();
                    }
                });
            }
        }

        /**
         * 切换账号
         * */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void switchAccount() {
            if (!ActivityUtils.isAlive(getActivity())) {
                return;
            }
            // Not logged in or switching disabled in config only shows a toast; otherwise the auth
            // dialog opens with code 22 and its result is ignored.
            if (!ActivityUtils.isLoggedIn()
                    || !SdkManager.getInstance().getConfig().switchAccount.enabled) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toaster.show(
                                Res.string("m4399_ope_index_switch_account_msg")
                        );
                    }
                });
            } else {
                AuthService.authenticateWithDialog(getActivity(), 22, new Callback<UserInfo>() {
                    @Override
                    public void onResult(Result<UserInfo> r) {
                    }
                });
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void vipClick() {
            if (ActivityUtils.isAlive(getActivity())) {
                // Uses the same version split as creatorCenterClick, but the newer branch opens
                // the VIP dialog.
                if (!TextUtils.isEmpty(AppUtils.getGameCenterVersionName()) &&
                        AppUtils.getGameCenterVersionName().compareTo("6.6.0.0") < 0) {
                    SdkManager.getInstance().openGameCenter(getActivity());
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new GameBoxLauncher().forVip().showDialog(getActivity());
                        }
                    });
                }
            }
        }

        /**
         * 判断是否有新优惠券，返回后清除标记
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public boolean isNewCouponState() {
            boolean isNew = SdkManager.getInstance().getNotifier().hasNewCoupon();
            // Because reading clears the flag, a second call returns false until the notifier sets
            // it again.
            SdkManager.getInstance().getNotifier().setNewCoupon(false);

            return isNew;
        }
    }
}
