/*
 * Fetches VIP coupons for the signed-in user, shows them in a paged dialog, and then hands over to
 * CouponPopup. fetchVipCoupon always sends the stored connects, and VipCouponInfo saves new ones
 * per uid and parses the coupon list and buttons. The callback opens VipCouponDialog only when the
 * result succeeds and carries a coupons array. Otherwise CouponPopup.fetchCoupon runs at once;
 * when a dialog does open, it runs once the dialog is dismissed. The dialog tracks the selected
 * page so the post-coupon action uses the coupon on screen.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class VipCoupon {

    /**
     * Keyed per uid like CouponPopup's key but under a different prefix, so VIP and normal
     * connects are stored apart.
     */
    private static String vipConnectsKey() {
        return "key_vip_coupon_connects_" + SdkManager.getInstance().getUserInfo().uid;
    }

    public static void fetchVipCoupon() {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", SdkManager.getInstance().getUserInfo().state);
        params.put("game_key", SdkManager.getInstance().getConfig().getGameKey());
        params.put("device", SdkManager.getInstance().getDeviceModel());
        // Unlike CouponPopup there is no expiry check: the stored value, or an empty string when
        // nothing is stored, is sent every time.
        params.put("connects", Prefs.getString(vipConnectsKey(), ""));

        HttpClient.create()
                .url("https://m.sdkapi.example/openapiv2/gbcoupon-vipNew.html")
                .params(params)
                .execute(VipCouponInfo.class, new Callback<VipCouponInfo>() {
                    @Override
                    public void onResult(Result<VipCouponInfo> result) {
                        // A coupons array is required because initView pages through it; an empty
                        // array still opens the dialog, with no pages and the indicator hidden.
                        if (result.isSuccess() && result.getData().coupons != null) {
                            new VipCouponDialog(SdkManager.getInstance().getActivity(), result.getData()).show();
                        } else {
                            // A failure, or an answer without coupons, still moves the chain on to
                            // the normal coupon popup.
                            CouponPopup.fetchCoupon();
                        }
                    }
                });
    }

    /**
     * Same button fields as CouponInfo, but the coupons stay raw JSON objects, one per pager page.
     */
    private static class VipCouponInfo implements JsonModel {
        JSONArray coupons;
        JSONObject config;

        JSONObject cancelBtn;
        JSONObject okBtn;

        JSONObject xBtn;

        String title;
        String cancelName;
        String cancelFunc;
        String cancelUrl;

        String okFunc;
        String okUrl;
        String okName;

        @Override
        public void parse(JSONObject result) {
            // A missing coupons key leaves the array null, which the fetch callback treats as
            // nothing to show.
            coupons = result.optJSONArray("coupons");
            config = result.optJSONObject("config");

            if (config != null) {
                title = config.optString("title");

                cancelBtn = config.optJSONObject("btn_cancel");
                if (cancelBtn != null) {
                    cancelName = cancelBtn.optString("name");
                    cancelFunc = cancelBtn.optString("func");
                    cancelUrl = cancelBtn.optString("url");
                }

                okBtn = config.optJSONObject("btn_ok");
                if (okBtn != null) {
                    okName = okBtn.optString("name");
                    okFunc = okBtn.optString("func");
                    okUrl = okBtn.optString("url");
                }

                xBtn = config.optJSONObject("btn_x");
            }
        }

        @Override
        public boolean isSuccess(int status, JSONObject rawResult) {
            // As in CouponInfo, connects are saved before the code check, so a failing reply can
            // still replace them.
            JSONObject connects = rawResult.optJSONObject("connects");
            if (null != connects) {
                Prefs.putString(vipConnectsKey(), String.valueOf(connects));
            }

            return 200 == rawResult.optInt("code")
                    && !rawResult.isNull("result");
        }
    }

    private static class VipCouponDialog extends BaseDialog {
        /**
         * Static, so each constructor overwrites the one copy shared by all dialog instances;
         * handlers read whatever was set last.
         */
        private static VipCouponInfo info;
        /**
         * Index of the selected page, 0 until the pager reports a change; it picks the coupon used
         * by the post-coupon action.
         */
        private int page;
        private String statsExtra;

        private VipCouponDialog(Activity activity, VipCouponInfo coupon) {
            super(activity,
                    new DialogBuilder()
                            .layout(Res.layout("m4399_ope_vip_coupon_new_dialog"))
                            .width(Res.dimen("m4399_operate_vip_new_dialog_width"))
                            .theme(Res.style("m4399.Operate.Theme.Dialog.Content.Translucent")));

            info = coupon;
            setOwnerActivity(activity);
        }

        private void handleAction(String func, String url) {
            int event = -1;
            switch (func) {
                case "jump-to-game-box-activies":
                    try {
                        new GameBoxLauncher().forActivity(
                                Integer.parseInt(Uri.parse(url).getLastPathSegment().replace(
                                        ".html", "")), url).showDialog(getOwnerActivity());
                    } catch (Exception e) {
                        // A link without a numeric last segment opens nothing.
                        e.printStackTrace();
                    }
                    event = 37;
                    break;
                case "jump-to-post-coupon":
                    // Uses the coupon on the current page: with three coupons and the second page
                    // selected, page is 1 and the id of coupons[1] is passed.
                    new GameBoxLauncher().forCoupon(
                            info.coupons.optJSONObject(page).optString("id")).showDialog(getOwnerActivity());
                    event = 36;
                    break;
                case "close":
                    // dismiss is overridden below, so closing here also starts the normal coupon
                    // fetch.
                    dismiss();
                    event = 38;
                    break;
                case "close_get":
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

        /**
         * Clicks are wired at the end of initView instead.
         */
        @Override
        protected void bindEvents() {
        }

        @Override
        protected void initView() {
            ViewPager viewPager = (ViewPager) findViewById(Res.id("m4399_ope_vip_coupon_new_viewPager"));
            CouponPagerAdapter adapter = new CouponPagerAdapter();
            // One page per coupon in array order; optJSONObject gives null for an entry that is
            // not an object.
            int size = info.coupons.length();
            for (int i = 0; i < size; i++) {
                adapter.addItem(new CouponPagerAdapter.CouponPageItem(info.coupons.optJSONObject(i)));
            }
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    page = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // With the limit equal to the coupon count, every page stays built while the user
            // swipes.
            viewPager.setOffscreenPageLimit(size);
            UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(Res.id("m4399_ope_vip_coupon_line_indicator"));
            // The indicator appears only for two or more coupons.
            if (size <= 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setViewPager(viewPager);
            }

            setViewText(Res.id("m4399_ope_id_tv_coupon_dialog_title"), Html.fromHtml(info.title));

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
            // The close icon dismisses without reporting an event, unlike the close func, though
            // dismiss still triggers the normal coupon fetch.
            setOnClick(Res.id("m4399_ope_id_iv_coupon_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            // Both buttons present gives the cancel and box pair; ok alone gives the single get
            // button; cancel alone matches neither branch and shows no button.
            if (info.cancelBtn != null && info.okBtn != null) {
                setViewVisible(Res.id("m4399_ope_id_rl_coupon_btn_parent"), true);
                setViewText(Res.id("m4399_ope_id_btn_coupon_cancel"), info.cancelName);
                setViewText(Res.id("m4399_ope_id_btn_coupon_box"), info.okName);
            } else if (info.okBtn != null) {
                setViewVisible(Res.id("m4399_ope_id_btn_coupon_get"), true);
                setViewText(Res.id("m4399_ope_id_btn_coupon_get"), info.okName);
            }

            // The close icon is hidden unless the reply has btn_x.
            if (info.xBtn == null) {
                setViewVisible(Res.id("m4399_ope_id_iv_coupon_close"), false);
            }

            try {
                JSONStringer statsParams = new JSONStringer();
                statsParams = statsParams.object();
                // Unlike CouponPopup's payload, this one carries vip_month with the fixed value 1
                // instead of coupon_type.
                statsParams.key("vip_month").value(1);
                statsParams.key("uid").value(SdkManager.getInstance().getUserInfo().uid);
                statsParams = statsParams.endObject();
                statsExtra = statsParams.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Every close path, including the close and close_get funcs and the close icon, passes
         * through here and then requests the normal coupon popup.
         */
        @Override
        public void dismiss() {
            super.dismiss();

            CouponPopup.fetchCoupon();
        }
    }
}
