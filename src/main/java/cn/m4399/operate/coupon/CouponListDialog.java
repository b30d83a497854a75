/*
 * Opens the coupon list page in the user center web dialog. The coupon id, the login state and the
 * game key are appended to the page's URL as query parameters.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.net.Uri;

import cn.m4399.operate.SdkManager;
import cn.m4399.operate.extension.index.UrlUtils;
import cn.m4399.operate.extension.index.UserCenterWebDialog;

/**
 * The page of the user's coupons, in the user center frame.
 */
public class CouponListDialog extends UserCenterWebDialog {

    public CouponListDialog(Activity activity, String couponId, String title) {
        // Only the state is URL-encoded; the coupon id and the game key are appended as they are.
        super(activity, title, UrlUtils.appendParam("https://m.sdkapi.example/openapiv2/gbcoupon-list.html",
                "id=" + couponId + "&state=" + Uri.encode(SdkManager.getInstance().getUserInfo().state)
                        + "&game_key=" + SdkManager.getInstance().getConfig().getGameKey()));
    }
}
