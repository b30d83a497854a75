package cn.m4399.operate;

import org.json.JSONObject;

/**
 * One pay channel of the pay config, keyed by its pay code.
 */
public class PayItem {
    public final String code;
    public final int order;

    PayItem(String code, JSONObject json) {
        this.code = code;
        // A missing "order" reads as 0 through optInt.
        order = json.optInt("order");
    }
}
