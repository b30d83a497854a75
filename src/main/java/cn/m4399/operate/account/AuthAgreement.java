/*
 * Decides whether the user must accept a login agreement before the caller's login step goes on.
 * checkProtocol compares the protocol string cached in Prefs with the one in the SDK config. A
 * non-empty match skips everything; otherwise a notice is fetched and shown in a dialog built as
 * not cancelable. The notice's button actions decide the outcome: "ok" and "cancel" record the
 * current protocol in Prefs, "kill_process" does not, and each reports its own result to the
 * caller's callback. The key_need_agree preference is raised when the dialog is built and cleared
 * only by "ok".
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import cn.m4399.operate.JsonCheck;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Result;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.JumpRouter;
import cn.m4399.operate.ui.base.BaseDialog;
import cn.m4399.operate.ui.base.CustomDialog;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthAgreement {
    /**
     * The callback gets Result.OK at once only when the cached protocol is non-empty and equal to
     * the config value. For example, cached "v2" with config "v2" skips the request, while cached
     * "v1" with config "v2", or an empty cache, sends one.
     */
    static void checkProtocol(final Activity activity, final Callback<Void> callback) {
        final String cached = Prefs.getString("key_auth_agreement_protocol", "");
        final String fromRemote = SdkManager.getInstance().getConfig().login.protocol;
        if (!TextUtils.isEmpty(cached) && cached.equals(fromRemote)) {
            callback.onResult(Result.OK);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkManager.getInstance().getDeviceModel());
        params.put("type", "1");
        // The cached value, which may be empty, is sent as it is.
        params.put("protocol", cached);
        HttpClient.create()
                .url("https://api.example/openapiv2/protocol-notice.html")
                .params(params)
                .execute(ProtocolNotice.class, new Callback<ProtocolNotice>() {
                    @Override
                    public void onResult(Result<ProtocolNotice> result) {
                        // A failed request also reports OK, so the caller goes on without any
                        // dialog being shown.
                        if (result.isSuccess()) {
                            ProtocolNotice protocolNotice = result.getData();
                            // From here only handleChoice calls the callback, and only for a known
                            // button action.
                            AgreementDialog dialog = new AgreementDialog(activity, protocolNotice, callback);
                            dialog.show();
                        } else {
                            callback.onResult(Result.OK);
                        }
                    }
                });
    }

    /**
     * Implements Callback<String> so the text views can hand it the target of a clicked link.
     */
    private static class AgreementDialog extends CustomDialog implements Callback<String> {
        private final ProtocolNotice notice;

        /**
         * The left button is wired as the negative button and the right as the positive one. Each
         * passes its own func string to handleChoice, and cancelable(false) leaves closing to
         * those actions.
         */
        private AgreementDialog(Activity activity, final ProtocolNotice notice, final Callback<Void> callback) {
            super(
                    activity,
                    new BaseDialog.DialogBuilder()
                            .layout(Res.layout("m4399_ope_atv_confirm_dialog"))
                            .cancelable(false /* cannot cancel */)
                            .negative(Html.fromHtml(notice.leftButtonText), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handleChoice(notice.leftButtonFunc, dialog, callback);
                                }
                            })
                            .setPositiveButton(Html.fromHtml(notice.rightButtonText), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    handleChoice(notice.rightButtonFunc, dialog, callback);
                                }
                            })
                            .width(Res.dimen("m4399_dialog_width_medium")));
            // Stored so that getOwnerActivity in onResult has an activity to hand to JumpRouter.
            setOwnerActivity(activity);
            this.notice = notice;
            // Set as soon as the dialog is built, before it is shown; only the "ok" action sets it
            // back to false.
            Prefs.putBoolean("key_need_agree", true);
        }

        /**
         * Maps a button's func string to an outcome: "ok" gives Result.OK, "cancel" gives code 1
         * with a disagreement message, and "kill_process" gives code 5, which
         * LoginManager.quickLogin answers by exiting the process. Any other string, including the
         * "" that optString yields for a missing func, returns without dismissing or calling back.
         */
        private static void handleChoice(String choice, DialogInterface dialog, Callback<Void> callback) {
            Result<Void> result;
            // A button missing in the JSON has no action: it leaves the dialog open too.
            if (choice == null) {
                return;
            }
            switch (choice) {
                case "ok":
                    // save latest agreement information
                    dialog.dismiss();
                    // The config protocol is read again at click time, and storing it makes the
                    // next checkProtocol with the same config value return OK without a request.
                    Prefs.putString("key_auth_agreement_protocol", SdkManager.getInstance().getConfig().login.protocol);
                    Prefs.putBoolean("key_need_agree", false);
                    result = Result.OK;
                    break;
                case "cancel":
                    dialog.dismiss();
                    // Declining also records the protocol, so the notice is not asked again for
                    // this config value.
                    Prefs.putString("key_auth_agreement_protocol", SdkManager.getInstance().getConfig().login.protocol);
                    result = new Result<>(1, false, Res.string("m4399_ope_account_login_disagreement"));
                    break;
                case "kill_process":
                    dialog.dismiss();
                    // Nothing is written to Prefs here, so the next check asks again.
                    result = new Result<>(5, false, Res.string("m4399_ope_quit_game"));
                    break;
                default:
                    return;
            }
            callback.onResult(result);
        }

        /**
         * Both text views route their link clicks to this dialog's onResult.
         */
        @Override
        protected void initView() {
            AlignTextView title = findViewById(Res.id("m4399_ope_id_atv_title"));
            AlignTextView content = findViewById(Res.id("m4399_ope_id_atv_content"));
            title.setContent(notice.title, Res.color("m4399_ope_color_333333"),
                    4.5f, 16);
            content.setContent(notice.content, Res.color("m4399_ope_color_666666"),
                    2f, 14);
            title.setOnALabelClick(this);
            content.setOnALabelClick(this);
        }

        @Override
        public void onResult(Result<String> result) {
            // result.getData() is the link target reported by the text view; JumpRouter gets the
            // owner activity and this dialog with it.
            JumpRouter.dispatchUrl(getOwnerActivity(), this, result.getData());
        }
    }

    /**
     * Fills the dialog from the response: title and content become "" when absent. The button
     * texts start as "" so the dialog gets text even when no button is parsed.
     */
    private static class ProtocolNotice implements JsonModel {
        private String title; // Protocol title
        private String content; // Protocol content
        private String leftButtonText = "";  // first button text
        private String leftButtonFunc; // first button action
        private String rightButtonText = ""; // last (or only) button text
        private String rightButtonFunc; // last (or only) button action

        @Override
        public void parse(JSONObject data) {
            title = data.optString("title");
            content = data.optString("content");

            JSONArray buttonsJSONArray = data.optJSONArray("buttons");
            // Without a buttons array both actions stay null, and either button press does nothing.
            if (buttonsJSONArray == null) {
                return;
            }
            JSONObject left;
            JSONObject right;
            // Two buttons
            if (buttonsJSONArray.length() > 1) {
                left = buttonsJSONArray.optJSONObject(0);
                right = buttonsJSONArray.optJSONObject(1);

                leftButtonText = left.optString("name");
                leftButtonFunc = left.optString("func");
                // one button
            } else if (buttonsJSONArray.length() > 0) {
                // A single button becomes the right (positive) one; the left keeps text "" and a
                // null func, so pressing it does nothing.
                right = buttonsJSONArray.optJSONObject(0);
            } else {
                // An empty array leaves both funcs null, the same as a missing array.
                return;
            }

            // optString returns "" for a missing key, so a button without func gets "" rather than
            // null and falls into handleChoice's default branch.
            rightButtonText = right.optString("name");
            rightButtonFunc = right.optString("func");
        }

        /**
         * Success is decided by JsonCheck from the body alone, expecting 200 under "code" and
         * requiring "result"; httpCode is not consulted.
         */
        @Override
        public boolean isSuccess(int httpCode, JSONObject result) {
            return new JsonCheck()
                    .expect(200, "code")
                    .require("result")
                    .check(result);
        }
    }
}
