/*
 * Posts the user's login state, the game key and the device model to the coupon delay endpoint. On
 * success it stores delay_seconds from the reply's JSON. The result goes to the callback whether
 * or not the request succeeds. getDelaySeconds returns the last stored value, which is 0 before
 * any successful fetch.
 */
package cn.m4399.operate.coupon;

import cn.m4399.operate.Callback;
import cn.m4399.operate.PopupData;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;

/**
 * The delay coupon of the logged-in user: the seconds left until it can be received.
 */
public class CouponInfo {
    private int delaySeconds;

    public void fetchDelayInfo(final Callback<PopupData> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", SdkManager.getInstance().getUserInfo().state);
        params.put("game_key", SdkManager.getInstance().getConfig().getGameKey());
        params.put("device", SdkManager.getInstance().getDeviceModel());

        HttpClient.create()
                .url("https://m.sdkapi.example/openapiv2/gbcoupon-delay.html")
                .params(params)
                .execute(PopupData.class, new Callback<PopupData>() {
                    @Override
                    public void onResult(Result<PopupData> result) {
                        if (result.isSuccess()) {
                            // optInt gives 0 when the field is missing. A failed fetch leaves the
                            // earlier value unchanged.
                            delaySeconds = result.getData().getJson().optInt("delay_seconds");
                        }
                        callback.onResult(result);
                    }
                });
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }
}
