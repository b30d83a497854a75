/*
 * Holds the agreement text and two button definitions read from a JSON response. The response
 * counts as a success only when its code field is 200 and a result field is present.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.JsonCheck;
import cn.m4399.operate.support.network.JsonModel;

import org.json.JSONObject;

class AgreementInfo implements JsonModel {
    String content;
    String tips;

    String okName;
    String okFunc;

    String cancelName;
    String cancelFunc;

    @Override
    public void parse(JSONObject result) {
        content = result.optString("content");
        tips = result.optString("tips");

        JSONObject ok = result.optJSONObject("btn_ok");
        // If btn_ok is absent, both fields stay null. If the object exists but lacks a key,
        // optString gives an empty string.
        okName = ok == null ? null : ok.optString("name");
        okFunc = ok == null ? null : ok.optString("func");

        JSONObject cancel = result.optJSONObject("btn_cancel");
        cancelName = cancel == null ? null : cancel.optString("name");
        cancelFunc = cancel == null ? null : cancel.optString("func");
    }

    @Override
    public boolean isSuccess(int originCode, JSONObject result) {
        return new JsonCheck()
                .expect(200, "code")
                .require("result")
                .check(result);
    }
}
