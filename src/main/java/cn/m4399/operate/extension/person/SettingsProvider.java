/*
 * Sends the device model, func=setting and the user's state to the configuration endpoint through
 * HttpClient. HttpClient creates a Settings through its no-argument constructor, lets isSuccess
 * judge the answer, then hands the parsed JSON to parse. Settings holds four rows, each a
 * SettingItem, plus a hide flag copied from each row.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.JsonCheck;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the rows of the personal settings from the server.
 */
class SettingsProvider {
    static void load(Activity activity, Callback<Settings> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", SdkManager.getInstance().getDeviceModel());
        params.put("func", "setting");
        // Because the map is non-empty, HttpClient sends these fields as a form POST rather than a
        // GET.
        params.put("state", SdkManager.getInstance().getUserInfo().state);
        HttpClient.create()
                .url("https://m.gameapi.example/openapiv2/conf.html")
                .params(params)
                .execute(Settings.class, callback);
    }

    static class Settings implements JsonModel {
        SettingItem protocol, idCard, bindPhone, cancelAccount;
        boolean hideProtocol, hideIdCard, hideBindPhone, hideCancelAccount;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // The answer is accepted only when JsonCheck finds code 200 and a result field.
            // Otherwise the callback gets a failure carrying the server's code and message.
            return new JsonCheck().expect(200, "code").require("result").check(json);
        }

        @Override
        public void parse(JSONObject result) {
            protocol = new SettingItem(result.optJSONObject("protocol"));
            idCard = new SettingItem(result.optJSONObject("id_card"));
            bindPhone = new SettingItem(result.optJSONObject("bind_phone"));
            cancelAccount = new SettingItem(result.optJSONObject("cancel_account"));
            // Each hide flag copies its row's hidden value. So a row the answer leaves out is
            // hidden just like one sent with hide true.
            hideProtocol = protocol.hidden;
            hideIdCard = idCard.hidden;
            hideBindPhone = bindPhone.hidden;
            hideCancelAccount = cancelAccount.hidden;
        }
    }

    /**
     * One row; a row the server leaves out is hidden.
     */
    static class SettingItem {
        final String label, prompt, uiType, title, url, toastMessage;
        final boolean hidden;

        SettingItem(JSONObject json) {
            // hidden is computed before the null is replaced. The empty object then lets every
            // text field read as "" for a missing row.
            hidden = json == null || json.optBoolean("hide");
            if (json == null) {
                json = new JSONObject();
            }
            label = json.optString("label");
            prompt = json.optString("prompt");
            uiType = json.optString("ui_type");
            title = json.optString("title");
            url = json.optString("url");
            toastMessage = json.optString("toast");
        }
    }
}
