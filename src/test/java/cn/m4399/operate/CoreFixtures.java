/*
 * Builds the JSON the config route hands out when the SDK starts: a game section, floating ball
 * settings, play-time check settings with a failure dialog, login, service, coupon and activation
 * sections. config() and switches() return a new object on each call, so a test can change its
 * copy without touching others.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online config a game's servers keep, as the tests of the SDK's start hand it to the
 * servers' stand-in.
 */
public class CoreFixtures {
    /**
     * The game key that the tests pass to the container and register on the config route.
     */
    public static final String GAME_KEY = "115716";
    /**
     * Also the sign key FloatFixture gives the heartbeat route, so the config's sign_key matches
     * what that route expects.
     */
    public static final String SIGN_KEY = "anti-sign-key";

    public static JSONObject config(String gameId) throws Exception {
        return new JSONObject()
                .put("game", new JSONObject().put("id", gameId).put("url", "https://m.example/game/" + gameId)
                        .put("forum_id", 77).put("gift_id", "g9"))
                .put("float", new JSONObject().put("enabled", true).put("anchor", 3).put("type", 1)
                        .put("user_center_url", "https://m.example/uc"))
                .put("anti", new JSONObject().put("heartbeat_interval", 60).put("ptid", "p1")
                        .put("sign_required", true).put("sign_key", SIGN_KEY))
                .put("failure_dialog", new JSONObject().put("enabled", true).put("max_failures", 1)
                        .put("title", "Check failed").put("message", "The check of play time failed")
                        .put("buttons", new JSONArray()
                                .put(new JSONObject().put("text", "Retry").put("action", "retry"))
                                .put(new JSONObject().put("text", "Close").put("action", "exit_popup"))))
                .put("login", new JSONObject().put("game_box_first", true).put("protocol", "v2"))
                .put("service", new JSONObject().put("enabled", true).put("url", "https://kf.example"))
                .put("coupon", new JSONObject().put("id", "c5"))
                .put("activation", new JSONObject().put("enabled", true));
    }

    /**
     * Both switches are off. FloatFixture passes its own switches with float set to true.
     */
    public static JSONObject switches() throws Exception {
        return new JSONObject().put("float", false).put("switch_account", false);
    }
}
