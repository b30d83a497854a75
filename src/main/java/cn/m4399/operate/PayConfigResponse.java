/*
 * Parses a payment configuration reply into a sorted list of pay items and a permission count. An
 * entry under pay_config is kept only if its key is a known code and its value is an object; items
 * are then sorted by ascending order.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import cn.m4399.operate.support.network.JsonModel;

public class PayConfigResponse implements JsonModel {
    final List<PayItem> items = new ArrayList<>();
    int permNum;

    /**
     * Success requires code 200 and a pay_config object.
     */
    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return code == 200 &&
                json.optJSONObject("pay_config") != null;
    }

    @Override
    public void parse(JSONObject json) {
        final JSONObject payConfig = json.optJSONObject("pay_config");
        if (payConfig != null) {
            final Iterator<String> codes = payConfig.keys();
            while (codes.hasNext()) {
                final String code = codes.next();
                final JSONObject item = payConfig.optJSONObject(code);
                if (CodeRegistry.isKnownCode(code) && item != null) {
                    items.add(new PayItem(code, item));
                }
            }
            Collections.sort(items, new Comparator<PayItem>() {
                @Override
                public int compare(PayItem o1, PayItem o2) {
                    // Ascending by order; Collections.sort is stable, so items with equal order
                    // keep the order in which the JSON keys were iterated.
                    return o1.order - o2.order;
                }
            });
        }

        // Defaults to 2 when perm_num is missing or not numeric.
        permNum = json.optInt("perm_num", 2);
    }
}
