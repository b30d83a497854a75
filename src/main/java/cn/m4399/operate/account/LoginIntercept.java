/*
 * Shows a blocking dialog that asks the user to log in again. Its title, text and button label
 * come from a label endpoint, with string resources as the fallback when the fetch fails.
 * showIntercept runs only when config enables interception, and it shows InterceptDialog for
 * whatever result arrives. The dialog watches LoginManager and closes when a notified UserInfo is
 * valid or config allows skipping. Its button starts authentication again when the network is
 * available.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.ui.base.BaseDialog;
import cn.m4399.operate.ui.base.MessageDialog;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonModel;
import cn.m4399.operate.JsonCheck;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginIntercept {
    private static class InterceptInfo implements JsonModel {
        String title;
        String content;

        String buttonName;
        String buttonFunc;

        /**
         * Only the first element of buttons is read. If buttons or its first element is missing,
         * buttonName and buttonFunc stay null.
         */
        @Override
        public void parse(JSONObject result) {
            content = result.optString("content");
            title = result.optString("title");
            JSONArray buttons = result.optJSONArray("buttons");
            if (buttons != null) {
                JSONObject button = buttons.optJSONObject(0);
                if (button != null) {
                    buttonName = button.optString("name");
                    buttonFunc = button.optString("func");
                }
            }
        }

        @Override
        public boolean isSuccess(int originCode, JSONObject result) {
            return new JsonCheck()
                    .expect(200, "code")
                    .require("result")
                    .check(result);
        }
    }

    private static class InterceptDialog extends MessageDialog implements Observer {
        private InterceptDialog(final Activity activity, Result<InterceptInfo> result) {
            // On a failed fetch, title, button label and content each fall back to a string
            // resource, so a usable dialog is still built.
            super(activity, new BaseDialog.DialogBuilder()
                    .title(result.isSuccess() ? result.getData().title : Res.getString(Res.string("m4399_ope_account_intercept_dialog_title")))
                    .setPositiveButton(result.isSuccess() ? result.getData().buttonName :
                                    Res.getString(Res.string("m4399_ope_account_intercept_dialog_action")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The button never dismisses the dialog; it stays open until
                                    // update closes it.
                                    if (ActivityUtils.isNetworkAvailable()) {
                                        checkAccount(activity);
                                    } else {
                                        Toaster.show(Res.string("m4399_network_error_no_connection"));
                                    }
                                }
                            }),
                    result.isSuccess() ? result.getData().content : Res.getString(Res.string("m4399_ope_account_intercept_dialog_content")));

            // Registration here is paired with deleteObserver in dismiss, so a closed dialog stops
            // receiving updates.
            LoginManager.getInstance().addObserver(this);
        }

        @Override
        public void dismiss() {
            // The observer is removed before the base dismiss, and any Throwable from that call is
            // caught, so dismiss never throws.
            LoginManager.getInstance().deleteObserver(this);
            try {
                super.dismiss();
            } catch (Throwable e) {
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            // Notifications whose argument is not a UserInfo are ignored.
            if (arg instanceof UserInfo
                    && (((UserInfo) arg).isValid() || SdkManager.getInstance().getConfig().auth.skipIntercept)) {
                dismiss();
            }
        }
    }

    private static void fetchInterceptInfo(Callback<InterceptInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkManager.getInstance().getDeviceModel());
        // The state comes from the current user's info, and the key selects which label content
        // the endpoint returns.
        params.put("state", SdkManager.getInstance().getUserInfo().state);
        params.put("key", "sdk_login_popup");

        HttpClient.create()
                .url("https://m.4399api.com/openapiv2/label-index.html")
                .params(params)
                .execute(InterceptInfo.class, callback);
    }

    private static void checkAccount(Activity activity) {
        // Flags 10 are passed as they stand. The empty callback ignores the outcome, so this
        // dialog closes only through update.
        AuthService.authenticate(activity,
                10, new Callback<UserInfo>() {
                    @Override
                    public void onResult(Result<UserInfo> result) {
                    }
                });
    }

    public static void showIntercept(final Activity activity) {
        // With interception disabled, nothing is fetched or shown.
        if (!SdkManager.getInstance().getConfig().auth.interceptEnabled) {
            return;
        }

        fetchInterceptInfo(new Callback<InterceptInfo>() {
            @Override
            public void onResult(Result<InterceptInfo> result) {
                // The dialog is shown for both successful and failed fetches.
                new InterceptDialog(activity, result).show();
            }
        });
    }
}
