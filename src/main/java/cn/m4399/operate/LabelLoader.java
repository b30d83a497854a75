/*
 * Requests the quick-login labels with the device description, the user's state and a fixed key.
 * On success it replaces the static labels that current() returns, before the caller's callback
 * runs. The caller's callback gets every result, success or failure. Until a load succeeds,
 * current() gives a Labels whose fields are null.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonModel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the labels of the quick-login page (the texts of its two links) and keeps the last ones.
 */
public class LabelLoader {
    private static Labels labels = new Labels();

    public static Labels current() {
        return labels;
    }

    public static void load(final Callback<Labels> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkManager.getInstance().getDeviceModel());
        params.put("state", SdkManager.getInstance().getUserInfo().state);
        params.put("key", "sdk_quick_login");
        HttpClient.create().url("https://api.example/openapiv2/label-index.html")
                .params(params)
                .execute(Labels.class, new Callback<Labels>() {
                    @Override
                    public void onResult(Result<Labels> result) {
                        if (result.isSuccess()) {
                            // Replaced only on success, so a failed load leaves the last good
                            // labels in place.
                            labels = result.getData();
                        }
                        callback.onResult(result);
                    }
                });
    }

    public static class Labels implements JsonModel {
        public String service;
        public String policy;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // An answer counts only if code is 200 and result is present and not null.
            return new JsonCheck()
                    .expect(200, "code")
                    .require("result")
                    .check(json);
        }

        @Override
        public void parse(JSONObject result) {
            // optString gives an empty string for a missing field, so a parsed label is never
            // null.
            service = result.optString("service");
            policy = result.optString("policy");
        }
    }
}
