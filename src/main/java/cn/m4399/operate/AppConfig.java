/*
 * Holds the SDK's settings, filled in two steps. parse reads the result object of the online
 * config into one nested holder per section. parseFuncSwitch then overrides only the switches its
 * answer names, so it must run after parse, which would otherwise overwrite them. Game key and
 * orientation are read live from ContainerLauncher rather than stored here. Every section is read
 * through obj, which substitutes an empty object for a missing section, so absent data leaves each
 * field at its opt default instead of throwing.
 */
package cn.m4399.operate;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import cn.m4399.operate.support.network.JsonModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's config: the online config of conf.html with the switches of func-switch.html merged
 * in, plus the settings the game hands in at start through {@link ContainerLauncher#setup}.
 */
public class AppConfig implements JsonModel {
    public final GameInfo gameInfo = new GameInfo();
    public final ActivationConfig activation = new ActivationConfig();
    public final FloatConfig floatConfig = new FloatConfig();
    public final CouponConfig coupon = new CouponConfig();
    public final AntiConfig anti = new AntiConfig();
    public final ErrorDialog failureDialog = new ErrorDialog();
    public final LoginConfig login = new LoginConfig();
    public final AuthConfig auth = new AuthConfig();
    public final AppInfo app = new AppInfo();
    public final GameBox gameBox = new GameBox();
    public final Circle circle = new Circle();
    public final Service service = new Service();
    public final Switch switchAccount = new Switch();
    private boolean translucent;
    private boolean fullscreen;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        return code == 200 && json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject result) {
        // Each section comes through obj, so a missing "game" block yields empty strings and 0
        // rather than a null pointer.
        gameInfo.parse(obj(result, "game"));
        activation.parse(obj(result, "activation"));
        floatConfig.parse(obj(result, "float"));
        coupon.id = obj(result, "coupon").optString("id");
        anti.parse(obj(result, "anti"));
        failureDialog.parse(obj(result, "failure_dialog"));
        login.parse(obj(result, "login"));
        auth.parse(obj(result, "auth"));
        app.clientId = obj(result, "app").optString("client_id");
        gameBox.downloadUrl = obj(result, "game_box").optString("download_url");
        circle.boardId = obj(result, "circle").optInt("board_id");
        service.enabled = obj(result, "service").optBoolean("enabled");
        service.url = obj(result, "service").optString("url");
        // Unlike the other flags, switching accounts defaults to on when the key or the whole
        // section is absent.
        switchAccount.enabled = obj(result, "switch_account").optBoolean("enabled", true);
        // These two flags sit at the top level of result, not inside a section.
        translucent = result.optBoolean("translucent");
        fullscreen = result.optBoolean("fullscreen");
    }

    /**
     * Merges the answer of func-switch.html: each switch it names turns its function on or off.
     */
    public void parseFuncSwitch(JSONObject switches) {
        // Each switch falls back to its current value, so a key the answer omits changes nothing;
        // for example {"float":false} turns off only the floating ball.
        activation.enabled = switches.optBoolean("activation", activation.enabled);
        floatConfig.enabled = switches.optBoolean("float", floatConfig.enabled);
        service.enabled = switches.optBoolean("service", service.enabled);
        switchAccount.enabled = switches.optBoolean("switch_account", switchAccount.enabled);
        auth.interceptEnabled = switches.optBoolean("login_intercept", auth.interceptEnabled);
        failureDialog.enabled = switches.optBoolean("anti_failure_dialog", failureDialog.enabled);
    }

    /**
     * Never returns null: a null parent, a missing key or a non-object value all give a fresh
     * empty object.
     */
    private static JSONObject obj(JSONObject json, String key) {
        JSONObject child = json == null ? null : json.optJSONObject(key);
        return child == null ? new JSONObject() : child;
    }

    /** The game key the game hands in at start. */
    public String getGameKey() {
        // Null when setup has not been called.
        return ContainerLauncher.config() == null ? null : ContainerLauncher.config().gameKey;
    }

    /** Landscape as the game hands it in at start. */
    public boolean isLandscape() {
        return ContainerLauncher.config() != null && ContainerLauncher.config().landscape;
    }

    public int getOrientation() {
        // The sensor variants let the device flip between the two landscape directions, or between
        // the two portrait ones.
        return isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    public boolean isTranslucent() {
        return translucent;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public Anchor getAnchor() {
        return floatConfig.anchor;
    }

    public int getType() {
        return floatConfig.type;
    }

    /** Where the floating ball starts. */
    public enum Anchor {
        LEFT_TOP, LEFT_MIDDLE, LEFT_BOTTOM, RIGHT_TOP, RIGHT_MIDDLE, RIGHT_BOTTOM
    }

    public static class GameInfo {
        public String id;
        public String url;
        public int forumId;
        public String giftId;

        void parse(JSONObject json) {
            id = json.optString("id");
            url = json.optString("url");
            forumId = json.optInt("forum_id");
            giftId = json.optString("gift_id");
        }
    }

    public static class ActivationConfig {
        public boolean enabled;
        public int type;
        public String forumId;
        public String postId;
        public String zoneUrl;
        public int activityId;
        public String activityUrl;
        public String giftId;
        public String giftUrl;
        public String dialogTitle;
        public String dialogGetCdkText;
        public String dialogConfirmText;
        public String openGameMessage;
        public String openGameTitle;
        public String openUrl;
        public boolean gameRunning;
        public String packageName;

        void parse(JSONObject json) {
            enabled = json.optBoolean("enabled");
            type = json.optInt("type");
            forumId = json.optString("forum_id");
            postId = json.optString("post_id");
            zoneUrl = json.optString("zone_url");
            activityId = json.optInt("activity_id");
            activityUrl = json.optString("activity_url");
            giftId = json.optString("gift_id");
            giftUrl = json.optString("gift_url");
            dialogTitle = json.optString("dialog_title");
            dialogGetCdkText = json.optString("get_cdk_text");
            dialogConfirmText = json.optString("confirm_text");
            openGameMessage = json.optString("open_game_message");
            openGameTitle = json.optString("open_game_title");
            openUrl = json.optString("open_url");
            gameRunning = json.optBoolean("game_running");
            packageName = json.optString("package_name");
        }

        /** Activated by the game's presence (with a page to get it) instead of by a CDKEY. */
        public boolean isActivatable() {
            return !TextUtils.isEmpty(openUrl);
        }
    }

    public static class FloatConfig {
        public boolean enabled;
        public String userCenterUrl;
        Anchor anchor = Anchor.LEFT_MIDDLE;
        int type;

        void parse(JSONObject json) {
            enabled = json.optBoolean("enabled");
            userCenterUrl = json.optString("user_center_url");
            // An absent anchor defaults to LEFT_MIDDLE's ordinal.
            int position = json.optInt("anchor", Anchor.LEFT_MIDDLE.ordinal());
            // Out-of-range values fall back to index 1, LEFT_MIDDLE; for example 3 picks
            // RIGHT_TOP, while 7 or -1 give LEFT_MIDDLE.
            anchor = Anchor.values()[position >= 0 && position < Anchor.values().length ? position : 1];
            type = json.optInt("type");
        }
    }

    public static class CouponConfig {
        public String id;
    }

    public static class AntiConfig {
        public int heartbeatInterval;
        public String ptid;
        public boolean signRequired;
        public String signKey;

        void parse(JSONObject json) {
            // 300 when the key is absent.
            heartbeatInterval = json.optInt("heartbeat_interval", 300);
            ptid = json.optString("ptid");
            signRequired = json.optBoolean("sign_required");
            signKey = json.optString("sign_key");
        }
    }

    /** The dialog shown when the anti-addiction check fails. */
    public static class ErrorDialog {
        public String title;
        public String message;
        public boolean enabled;
        public int maxFailures;
        public Button[] buttons;

        void parse(JSONObject json) {
            title = json.optString("title");
            message = json.optString("message");
            enabled = json.optBoolean("enabled");
            // One failure is allowed before the dialog when the key is absent.
            maxFailures = json.optInt("max_failures", 1);
            JSONArray array = json.optJSONArray("buttons");
            // The array is sized by the JSON array, so an absent list gives zero buttons rather
            // than null.
            buttons = new Button[array == null ? 0 : array.length()];
            for (int i = 0; i < buttons.length; i++) {
                JSONObject buttonJson = array.optJSONObject(i);
                // A non-object entry leaves its slot null, so readers of buttons must check each
                // element.
                if (buttonJson != null) {
                    buttons[i] = new Button();
                    buttons[i].text = buttonJson.optString("text");
                    buttons[i].action = buttonJson.optString("action");
                }
            }
        }

        public static class Button {
            public String text;
            /** exit_popup, kill_process or retry. */
            public String action;
        }
    }

    public static class LoginConfig {
        public boolean gameBoxOnly;
        public boolean gameBoxFirst;
        public String protocol;

        void parse(JSONObject json) {
            gameBoxOnly = json.optBoolean("game_box_only");
            gameBoxFirst = json.optBoolean("game_box_first");
            protocol = json.optString("protocol");
        }
    }

    public static class AuthConfig {
        public boolean skipIntercept;
        public boolean interceptEnabled;

        void parse(JSONObject json) {
            skipIntercept = json.optBoolean("skip_intercept");
            interceptEnabled = json.optBoolean("intercept_enabled");
        }
    }

    public static class AppInfo {
        public String clientId;
    }

    public static class GameBox {
        public String downloadUrl;
    }

    public static class Circle {
        public int boardId;
    }

    public static class Service {
        public boolean enabled;
        public String url;
    }

    public static class Switch {
        public boolean enabled;
    }
}
