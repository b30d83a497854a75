/*
 * Shows a VIP upgrade notice and starts the coupon chain behind it. fetchNotice requests the
 * notice; on success it stores the parsed NoticeInfo in a static field and opens VipUpgradeDialog,
 * which reads that field for its title, button text and up to three content lines. On failure, or
 * when the dialog is confirmed or closed, VipCoupon.fetchVipCoupon runs if coupons are allowed.
 * Confirming also sends a read request on a background thread.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.ContainerLauncher;
import cn.m4399.operate.JsonCheck;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonModel;
import cn.m4399.operate.ui.base.BaseDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class VipNotice {
    private final Handler handler;
    private final Runnable hideTask;
    private static WeakReference<Activity> activityRef;
    private static NoticeInfo vipNotice;
    /**
     * Read on both the failure path and at dialog creation, so setting it false stops the VIP
     * coupon fetch from either path.
     */
    public boolean allowCoupon = true;

    {
        // Bound to the main looper, so a posted hideTask runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // Fetches the notice again with coupon fetching turned off
        hideTask = new Runnable() {
            @Override
            public void run() {
                allowCoupon = false;
                fetchNotice();
            }
        };
    }


    public void fetchNotice() {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", SdkManager.getInstance().getUserInfo().state);
        params.put("device", SdkManager.getInstance().getDeviceModel());

        HttpClient.create()
                .url("https://m.sdkapi.example/openapiv2/boxVip-notice.html")
                .params(params)
                .execute(NoticeInfo.class, new Callback<NoticeInfo>() {
                    @Override
                    public void onResult(Result<NoticeInfo> result) {
                        if (result.isSuccess()) {
                            // A successful reply cancels any pending hideTask, so the refetch
                            // without coupons does not also run.
                            handler.removeCallbacks(hideTask);
                            // Must be set before the dialog is built, because
                            // VipUpgradeDialog.initView reads this static field.
                            vipNotice = result.getData();

                            // A remembered activity is used only while ActivityUtils reports it
                            // alive; otherwise the dialog goes on SdkManager's current activity
                            // and the reference is cleared.
                            if (activityRef != null && ActivityUtils.isAlive(activityRef.get())) {
                                new VipUpgradeDialog(activityRef.get(), allowCoupon).show();
                            } else {
                                new VipUpgradeDialog(SdkManager.getInstance().getActivity(), allowCoupon).show();
                                if (activityRef != null) {
                                    activityRef.clear();
                                }
                            }
                        } else {
                            // Without a notice the chain goes straight to VIP coupons, unless
                            // coupons are turned off.
                            if (allowCoupon) {
                                VipCoupon.fetchVipCoupon();
                            }
                        }
                    }

                });
    }

    private static class NoticeInfo implements JsonModel {
        String title;
        String content;
        String buttonName;

        @Override
        public void parse(JSONObject result) {
            title = result.optString("title");
            content = result.optString("content");
            JSONObject button = result.optJSONObject("button");
            if (button != null) {
                // buttonName stays null when the reply has no button object.
                buttonName = button.optString("name");
            }
        }

        @Override
        public boolean isSuccess(int status, JSONObject rawResult) {
            // Delegates the check to JsonCheck with code 200 and the result key.
            return new JsonCheck().expect(200, "code").require("result").check(rawResult);
        }
    }

    private static class VipUpgradeDialog extends BaseDialog {
        private final boolean showCoupon;

        private VipUpgradeDialog(Activity activity, boolean coupon) {
            super(activity,
                    new DialogBuilder()
                            .layout(Res.layout("m4399_ope_vip_upgrade_dialog"))
                            .width(Res.dimen("m4399_operate_vip_new_dialog_width"))
                            .theme(Res.style("m4399.Operate.Theme.Dialog.Content.Translucent")));
            // Captured at construction, so later changes to allowCoupon do not affect a dialog
            // already created.
            showCoupon = coupon;
        }

        @Override
        protected void bindEvents() {

        }

        @Override
        protected void initView() {
            TextView txtTitle = (TextView) findViewById(Res.id("m4399_ope_id_tv_coupon_dialog_title"));
            txtTitle.setText(Html.fromHtml(vipNotice.title));
            setViewText(Res.id("m4399_ope_id_btn_coupon_get"), vipNotice.buttonName);
            LinearLayout content = (LinearLayout) findViewById(Res.id("m4399_ope_vip_upgrade_ll"));

            // Empty content leaves the list as the layout defines it; otherwise each line of
            // content becomes one item.
            if (!TextUtils.isEmpty(vipNotice.content)) {
                content.setVisibility(View.VISIBLE);
                String[] upgradeItems = vipNotice.content.split("\n");
                // The loop stops after three items: content with five lines shows only the first
                // three.
                for (int i = 0; i < upgradeItems.length && i != 3; i++) {
                    addUpgradeItem(content, upgradeItems[i]);
                }
            }

            setOnClick(Res.id("m4399_ope_id_btn_coupon_get"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirm();
                }
            });
            // The close icon also confirms, so closing marks the notice read and continues the
            // chain like the button.
            setOnClick(Res.id("m4399_ope_id_iv_coupon_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirm();
                }
            });
        }

        private void addUpgradeItem(LinearLayout parent, String message) {
            // Each line is rendered as HTML in its own inflated row.
            View item = ContainerLauncher.inflate(Res.layout("m4399_ope_vip_upgrade_item"));
            parent.addView(item);
            final TextView desc = (TextView) item.findViewById(
                    Res.id("m4399_ope_vip_upgrade_desc"));
            desc.setText(Html.fromHtml(message));
        }

        private void onConfirm() {
            if (showCoupon) {
                VipCoupon.fetchVipCoupon();
            }

            // The read request runs on its own thread with no callback, so its result is not
            // checked and the dialog closes without waiting.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("state", SdkManager.getInstance().getUserInfo().state);
                    params.put("device", SdkManager.getInstance().getDeviceModel());

                    HttpClient.create()
                            .url("https://m.sdkapi.example/openapiv2/boxVip-read.html")
                            .params(params)
                            .execute();
                }
            }).start();

            dismiss();
        }

    }
}
