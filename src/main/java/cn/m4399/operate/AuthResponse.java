/*
 * Maps the result object of an anti-addiction answer into plain fields. Optional blocks (notices,
 * countdown, scenario) stay null when absent, so callers decide whether to act by testing for
 * null. hint, option and extra also stay null rather than empty when absent. params is created up
 * front and filled with every key of the params object, so it is never null.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.JsonModel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The {@code result} of an anti-addiction answer: what to show the player and when to ask again.
 */
public class AuthResponse implements JsonModel {
    public String token;
    /** Seconds until the next heartbeat; 0 keeps the current one. */
    public int interval;
    public Notice notice;
    public Notice prompt;
    public String hint;
    public CountdownConfig countdown;
    public Scenario scenario;
    public Map<String, Object> params = new HashMap<>();
    public Notice popupNotice;
    public String option;
    public String extra;
    public boolean logoutScene;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Checks only the HTTP status and the presence of result, without looking at a code inside
        // the body.
        return code == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        token = json.optString("token");
        interval = json.optInt("interval");
        notice = Notice.of(json.optJSONObject("notice"));
        prompt = Notice.of(json.optJSONObject("prompt"));
        // The null fallback keeps an absent hint distinct from an empty one.
        hint = json.optString("hint", null);
        JSONObject countdownJson = json.optJSONObject("countdown");
        if (countdownJson != null) {
            countdown = new CountdownConfig();
            countdown.message = countdownJson.optString("message");
            countdown.duration = countdownJson.optInt("duration");
            // Dims to half when the answer gives no amount.
            countdown.dimAmount = (float) countdownJson.optDouble("dim_amount", 0.5);
        }
        JSONObject scenarioJson = json.optJSONObject("scenario");
        if (scenarioJson != null) {
            scenario = new Scenario();
            scenario.url = scenarioJson.optString("url");
        }
        JSONObject paramsJson = json.optJSONObject("params");
        if (paramsJson != null) {
            // Values are copied as opt returns them, so nested objects and arrays stay JSONObject
            // and JSONArray.
            for (Iterator<String> keys = paramsJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, paramsJson.opt(key));
            }
        }
        popupNotice = Notice.of(json.optJSONObject("popup_notice"));
        option = json.optString("option", null);
        extra = json.optString("extra", null);
        logoutScene = json.optBoolean("logout_scene");
    }

    /** A message for the player; a blocking one ends play. */
    public static class Notice {
        public String title;
        public String content;
        public boolean blocking;

        static Notice of(JSONObject json) {
            // An absent block gives null, not an empty Notice.
            if (json == null) {
                return null;
            }
            Notice notice = new Notice();
            notice.title = json.optString("title");
            notice.content = json.optString("content");
            notice.blocking = json.optBoolean("blocking");
            return notice;
        }
    }
}
