/*
 * Holds a loader that is both an ArrayList of coupons and a JSON model. parse adds one Coupon for
 * each entry of the "result" array that passes the minimum-recharge filter. isSuccess accepts a
 * body whose code field is 200.
 */
package cn.m4399.operate.recharge.coupon;

import cn.m4399.operate.support.network.JsonModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponList {
    private CouponListLoader loader = new CouponListLoader();

    static class CouponListLoader extends ArrayList<Coupon> implements JsonModel {

        @Override
        public void parse(final JSONObject json) {
            final JSONArray coupons = json.optJSONArray("result");
            // A missing or empty array leaves the list as it was.
            if (null == coupons || coupons.length() <= 0) {
                return;
            }

            // parse appends and never clears, so a second parse keeps the earlier entries.
            for (int i = 0, n = coupons.length(); i < n; i++) {
                Coupon data = new Coupon();
                data.parseFrom(coupons.optJSONObject(i));

                // Keep only coupons whose minimum recharge exceeds the quota.
                if (data.minRecharge <= data.quota) continue;
                // Example: quota 10 with min_recharge 50 is added, while quota 10 with
                // min_recharge 10 is skipped.
                add(data);
            }
        }

        @Override
        public boolean isSuccess(int status, JSONObject json) {
            // Only the body's code field is checked, not the HTTP status; a missing code reads as
            // 0 and fails.
            return json.optInt("code") == 200;
        }
    }
}
