/*
 * Caches the account balance through a loader that turns a JSON response into an available amount
 * and an expiry time. reset swaps in a fresh loader, so the amount goes back to -1 and the expiry
 * to 0.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.JsonCheck;
import cn.m4399.operate.support.network.JsonModel;

import org.json.JSONObject;

class BalanceHolder {
    private BalanceLoader balance = new BalanceLoader();

    void reset() {
        balance = new BalanceLoader();
    }

    static class BalanceLoader implements JsonModel {
        /**
         * -1 means not loaded yet, while a response without an "amount" object sets 0.
         */
        double available = -1;
        long expireAt;

        @Override
        public void parse(JSONObject json) {
            JSONObject bal = json.optJSONObject("amount");
            if (null != bal) {
                available = bal.optDouble("u_avallable_amount", -1);
                // The balance counts as fresh for five minutes: 5 * 60 * 1000 = 300000 ms is added
                // to the parse time.
                expireAt = System.currentTimeMillis() + 5 * 60 * 1000;
            } else {
                available = 0;
            }
        }

        @Override
        public boolean isSuccess(int status, JSONObject json) {
            // Success needs HTTP 200 and also needs the JsonCheck built with "success" and "stat"
            // to accept the body.
            return status == 200 && new JsonCheck().expect("success", "stat").check(json);
        }
    }
}
