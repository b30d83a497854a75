/*
 * Decides whether to show a coupon popup for the signed-in user and shows it. fetchCoupon sends
 * the user state, game key, device, the time of the last shown popup and, while they have not
 * expired, the stored connects. CouponInfo parses the reply and saves any connects it carries, and
 * a successful result records the popup time and opens CouponDialog. The dialog lays out its
 * buttons by coupon type, and each button's func is mapped to an action and a reported event code.
 * Both stored values are kept under keys that include the user uid.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.AndroidVersion;
import cn.m4399.operate.Callback;
import cn.m4399.operate.EventReporter;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.Toaster;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonModel;
import cn.m4399.operate.ui.base.BaseDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CouponPopup {

    /**
     * Keyed by uid so each account keeps its own connects; the value is the raw JSON text saved by
     * CouponInfo.isSuccess.
     */
    private static String couponConnectsKey() {
        return "key_coupon_connects_" + SdkManager.getInstance().getUserInfo().uid;
    }

    /**
     * Returns false while the stored "cmd.expire" time has not been reached;
     * otherwise clears the stored connects and returns true.
     */
    private static boolean isPopExpired() {
        String couponConnects = Prefs.getString(couponConnectsKey(), "");
        // With nothing stored, the checks are skipped and the clear-and-return-true path runs, so
        // fetchCoupon then sends no connects.
        if (!TextUtils.isEmpty(couponConnects)) {
            try {
                JSONObject cmd = new JSONObject(couponConnects).optJSONObject("cmd");
                // A missing cmd or an empty expire counts as not expired, so the stored connects
                // are kept and sent.
                if (null == cmd) {
                    return false;
                }
                String expire = cmd.optString("expire");
                if (TextUtils.isEmpty(expire)) {
                    return false;
                }
                // expire is read as seconds and compared with the current time in seconds: expire
                // 1000 at now 999 keeps the connects, while at now 1000 or later they are cleared.
                long expireTime = Long.parseLong(expire);
                long now = System.currentTimeMillis() / 1000L;
                if (now < expireTime) {
                    return false;
                }
            } catch (JSONException e) {
                // Stored text that cannot be parsed is logged and then handled like expiry: it is
                // cleared and true is returned.
                e.printStackTrace();
            }
        }

        Prefs.putString(couponConnectsKey(), "");
        return true;
    }

    /**
     * Holds the time in seconds of the last successful fetch for this uid; until one succeeds it
     * is empty, so the first request sends an empty last_time.
     */
    private static String popTimeKey() {
        return "key_coupon_pop_time_" + SdkManager.getInstance().getUserInfo().uid;
    }

    /**
     * One coupon reply. The button fields copy config.btn_ok and btn_cancel, and the dialog tests
     * the raw JSON objects for null to decide which buttons appear.
     */
    public static class CouponInfo implements JsonModel {
        int couponId;
        int quota;
        int type;
        String name;
        String desc;
        JSONObject config;

        String title;

        JSONObject btnCancel;
        JSONObject btnOk;
        JSONObject btnX;

        String okName;
        String okFunc;
        String okUrl;

        String cancelName;
        String cancelFunc;
        String cancelUrl;

        int iconType;
        String iconTitle;

        @Override
        public void parse(JSONObject result) {
            // The opt readers do not throw: a missing number becomes 0 and a missing string
            // becomes empty, so a sparse reply still parses.
            couponId = result.optInt("id");
            quota = result.optInt("quota");
            type = result.optInt("type");
            name = result.optString("name");
            desc = result.optString("desc");
            config = result.optJSONObject("config");

            // Without config, the title and every button field stay null, so initView's null
            // checks show no action button and hide the close icon.
            if (config != null) {
                title = config.optString("title");

                btnCancel = config.optJSONObject("btn_cancel");
                if (btnCancel != null) {
                    cancelName = btnCancel.optString("name");
                    cancelFunc = btnCancel.optString("func");
                    cancelUrl = btnCancel.optString("url");
                }

                btnOk = config.optJSONObject("btn_ok");
                if (btnOk != null) {
                    okName = btnOk.optString("name");
                    okFunc = btnOk.optString("func");
                    okUrl = btnOk.optString("url");
                }

                btnX = config.optJSONObject("btn_x");
            }

            // icon_type 0, which is also the value when the key is absent, later hides the corner
            // label.
            iconType = result.optInt("icon_type");
            iconTitle = result.optString("icon_title");
        }

        @Override
        public boolean isSuccess(int status, JSONObject rawResult) {
            // connects is saved before the code check, so even a reply that fails the check
            // replaces the stored connects when it carries them.
            JSONObject connects = rawResult.optJSONObject("connects");
            if (null != connects) {
                Prefs.putString(couponConnectsKey(), String.valueOf(connects));
            }

            // Success needs code 200 and a non-null result; for example {"code":200,"result":null}
            // fails.
            return 200 == rawResult.optInt("code")
                    && !rawResult.isNull("result");
        }
    }

    /**
     * Requests a new coupon. VipCoupon calls this when its own fetch yields nothing to show and
     * whenever its dialog is dismissed.
     */
    public static void fetchCoupon() {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", SdkManager.getInstance().getUserInfo().state);
        params.put("game_key", SdkManager.getInstance().getConfig().getGameKey());
        params.put("device", SdkManager.getInstance().getDeviceModel());
        params.put("type", String.valueOf(1));
        params.put("last_time", Prefs.getString(popTimeKey(), ""));
        // isPopExpired must run before connects is read: it clears expired connects and decides
        // whether any are sent, so an empty or expired value is left out of the request.
        if (!isPopExpired()) {
            params.put("connects", Prefs.getString(couponConnectsKey(), ""));
        }

        HttpClient.create()
                .url("https://m.sdkapi.example/openapiv2/gbcoupon-getNew.html")
                .params(params)
                .execute(CouponInfo.class, new Callback<CouponInfo>() {
                    @Override
                    public void onResult(Result<CouponInfo> result) {
                        if (result.isSuccess()) {
                            // The popup time is recorded before the dialog opens, so the next
                            // request's last_time is the time of this success.
                            Prefs.putString(popTimeKey(), String.valueOf(System.currentTimeMillis() / 1000L));

                            // The dialog attaches to whichever activity SdkManager holds when the
                            // reply arrives.
                            new CouponDialog(SdkManager.getInstance().getActivity(), result.getData()).show();
                        }
                    }
                });
    }

    private static class CouponDialog extends BaseDialog {

        private final CouponInfo info;
        /**
         * JSON text with coupon_type and uid, built at the end of initView and attached to every
         * reported event; it stays null if building it fails.
         */
        private String statsExtra;

        private CouponDialog(Activity activity, CouponInfo coupon) {
            super(activity,
                    new DialogBuilder().width(Res.dimen("m4399_operate_vip_new_dialog_width"))
                            .theme(Res.style("m4399.Operate.Theme.Dialog.Content.Translucent"))
                            .layout(Res.layout("m4399_ope_coupon_new_dialog")));

            info = coupon;
            // Setting the owner gives handleAction's getOwnerActivity calls an activity to show
            // the game box screens on.
            setOwnerActivity(activity);
        }

        /**
         * Runs the action for a button's func, then reports that action's event code with
         * statsExtra. A func not listed here does nothing, reports nothing and leaves the dialog
         * open.
         */
        private void handleAction(String func, String url) {
            int event = -1;
            switch (func) {
                case "jump-to-game-box-activies":
                    try {
                        // The activity id is the URL's last path segment without .html; for
                        // example, a path ending in 123.html gives 123.
                        new GameBoxLauncher().forActivity(
                                Integer.parseInt(Uri.parse(url).getLastPathSegment().replace(
                                        ".html", "")), url).showDialog(getOwnerActivity());
                    } catch (Exception e) {
                        // A link without a numeric last segment opens nothing.
                        e.printStackTrace();
                    }
                    // The event is reported even when the id could not be parsed and nothing
                    // opened.
                    event = 37;
                    break;
                case "jump-to-post-coupon":
                    // Both jump cases leave the dialog open; only close and close_get dismiss it.
                    new GameBoxLauncher().forCoupon(
                            String.valueOf(info.couponId)).showDialog(getOwnerActivity());
                    event = 36;
                    break;
                case "close":
                    dismiss();
                    event = 38;
                    break;
                case "close_get":
                    // close_get differs from close only by the success toast and its own event
                    // code.
                    Toaster.show(Res.string("m4399_ope_account_coupon_dialog_get_success"));
                    dismiss();
                    event = 39;
                    break;
                default:
                    break;
            }

            if (event != -1) {
                EventReporter.report(event, statsExtra);
            }
        }

        @Override
        protected void bindEvents() {
            // The get and box buttons both run the ok action; initView decides which of them is
            // visible from the coupon type.
            setOnClick(Res.id("m4399_ope_id_btn_coupon_get"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(info.okFunc, info.okUrl);
                }
            });
            setOnClick(Res.id("m4399_ope_id_btn_coupon_cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(info.cancelFunc, info.cancelUrl);
                }
            });
            setOnClick(Res.id("m4399_ope_id_btn_coupon_box"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(info.okFunc, info.okUrl);
                }
            });
            setOnClick(Res.id("m4399_ope_id_iv_coupon_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon bypasses handleAction but reports the same code as the close
                    // func.
                    dismiss();

                    EventReporter.report(38, statsExtra);
                }
            });
        }

        @Override
        protected void initView() {
            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title"), info.title);
            setViewText(Res.id("m4399_ope_id_tv_coupon_name"), Html.fromHtml(info.name));
            setViewText(Res.id("m4399_ope_id_tv_coupon_desc"), info.desc);
            setViewText(Res.id("m4399_ope_id_tv_coupon_quota"), String.valueOf(info.quota));

            // Types 1 and 2 use the single get button, and only when btn_ok exists. Type 3 uses
            // the cancel and box pair. Any other type shows no action button.
            if ((info.type == 1 || info.type == 2) && info.btnOk != null) {
                setViewVisible(Res.id("m4399_ope_id_btn_coupon_get"), true);
                setViewText(Res.id("m4399_ope_id_btn_coupon_get"), info.okName);
            } else if (info.type == 3) {
                Button btnCancel = (Button) findViewById(Res.id("m4399_ope_id_btn_coupon_cancel"));
                Button btnBox = (Button) findViewById(Res.id("m4399_ope_id_btn_coupon_box"));

                if (info.btnCancel != null) {
                    setViewVisible(Res.id("m4399_ope_id_rl_coupon_btn_parent"), true);
                    btnCancel.setText(info.cancelName);
                    // With only cancel present, the box button is removed and cancel is centred at
                    // 160 by 37 dp with 16sp text.
                    if (null == info.btnOk) {
                        btnBox.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                Res.dp(160.0F), Res.dp(37.0F));
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        btnCancel.setLayoutParams(lp);
                        btnCancel.setTextSize(16);
                    }
                }

                if (info.btnOk != null) {
                    setViewVisible(Res.id("m4399_ope_id_rl_coupon_btn_parent"), true);
                    btnBox.setText(info.okName);
                    // The mirror case: with only ok present, cancel is removed and box takes the
                    // same centred size.
                    if (null == info.btnCancel) {
                        btnCancel.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                Res.dp(160.0F), Res.dp(37.0F));
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        btnBox.setLayoutParams(lp);
                        btnBox.setTextSize(16);
                    }
                }

                // View.setBackground exists only from API 16, so older devices keep the layout's
                // own quota background.
                if (AndroidVersion.sdkInt >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    Drawable background = ContextCompat.getDrawable(getContext(),
                            Res.drawable("m4399_ope_coupon_shape_content_bg_left_yellow"));
                    findViewById(Res.id("m4399_ope_id_ll_coupon_quota_bg")).setBackground(background);
                }

                // Type 3 also turns the quota and yuan texts white.
                TextView yuan = (TextView) findViewById(Res.id("m4399_ope_id_tv_coupon_yuan"));
                TextView quota = (TextView) findViewById(Res.id("m4399_ope_id_tv_coupon_quota"));
                quota.setTextColor(getContext().getResources().getColor(Res.color("m4399_ope_color_ffffff")));
                yuan.setTextColor(getContext().getResources().getColor(Res.color("m4399_ope_color_ffffff")));
            }

            TextView tvRightTop = (TextView) findViewById(Res.id("m4399_ope_new_coupon_icon"));
            // iconType 0 hides the corner label; 1 selects the exclusive background, and any other
            // value selects the vip background.
            if (info.iconType == 0) {
                tvRightTop.setVisibility(View.GONE);
            } else {
                tvRightTop.setText(info.iconTitle);
                tvRightTop.setBackgroundResource(Res.drawable(info.iconType == 1
                        ? "m4399_ope_coupon_shape_icon_available_exclusive"
                        : "m4399_ope_coupon_shape_icon_available_vip"));
            }

            // The close icon shows only when the reply has btn_x.
            setViewVisible(Res.id("m4399_ope_id_iv_coupon_close"), info.btnX != null);

            try {
                JSONStringer statsParams = new JSONStringer();
                statsParams = statsParams.object();
                // For type 3 this yields text of the form {"coupon_type":3,"uid":...}.
                statsParams.key("coupon_type").value(info.type);
                statsParams.key("uid").value(SdkManager.getInstance().getUserInfo().uid);
                statsParams = statsParams.endObject();
                statsExtra = statsParams.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
