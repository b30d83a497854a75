package cn.m4399.operate;

import cn.m4399.operate.support.network.JsonModel;

import org.json.JSONObject;

/**
 * A server answer kept as its JSON, for callers that read a few fields themselves.
 */
public class PopupData implements JsonModel {
    private JSONObject json;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Success needs both HTTP 200 and a body "code" of 200; a missing code reads as 0 and
        // fails.
        return code == 200 && json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        // Null until parse() has run.
        return json;
    }
}
