/*
 * Builds the router name and parameters for a page of the game-center app, then starts the app
 * with them or falls back to a web dialog. A for* method sets the router and adds its key-value
 * pairs to params, with gameId() supplying the running game's id where needed; the set* methods
 * choose the dialog's address and title and the landscape flag. showDialog starts the app only
 * when a router was chosen and the app answers the router action. Otherwise it opens the dialog at
 * the given address or, with none, at the game center's download address. startIntent sends
 * router, params and landscape as one JSON text in the intent's json extra.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.extension.index.UserCenterWebDialog;

/**
 * Opens a page of the game-center app through its router action; without the app, the page's web
 * address (or the app's download page) opens in a web dialog instead.
 */
public class GameBoxLauncher {
    static final String GAME_BOX = "com.m4399.gamecenter";
    static final String ACTION_ROUTER = "com.m4399.gamecenter.action.ROUTER";

    private String router;
    private final JSONObject params = new JSONObject();
    private String dialogUrl;
    private String dialogTitle;
    private boolean landscape;

    /**
     * Whether the game-center app is installed and answers the given action.
     */
    public static boolean isActionSupported(String action) {
        // setPackage limits the query to the game-center app, so another app that answers the same
        // action does not count.
        Intent intent = new Intent(action).setPackage(GAME_BOX);
        return !ContainerLauncher.getContext().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }

    private GameBoxLauncher target(String router, Object... keyValues) {
        this.router = router;
        try {
            // Keys and values alternate; i + 1 < length drops a trailing key that has no value, so
            // three arguments give one pair.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // params is kept across calls, so pairs from an earlier for* call stay unless the
                // same key is put again; in org.json a null value, such as a null label, removes
                // the key instead of storing it.
                params.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return this;
    }

    private static String gameId() {
        // Read when the route is built, from the SDK's current config.
        return SdkManager.getInstance().getConfig().gameInfo.id;
    }

    public GameBoxLauncher forGameDetail(int gameId) {
        return target("gameDetail", "gameId", gameId);
    }

    public GameBoxLauncher forPostDetail(int postId, int forumId, String label) {
        return target("postDetail", "threadId", postId, "forumsId", forumId, "label", label);
    }

    public GameBoxLauncher forActivity(int activityId, String url) {
        return target("activityDetail", "id", activityId, "url", url);
    }

    public GameBoxLauncher forGift(String giftId) {
        return target("giftDetail", "giftId", giftId, "gameId", gameId());
    }

    public GameBoxLauncher forCoupon(String couponId) {
        return target("couponDetail", "couponId", couponId);
    }

    public GameBoxLauncher forForums() {
        return target("gameForums", "gameId", gameId());
    }

    public GameBoxLauncher forStrategy() {
        return target("gameStrategy", "gameId", gameId());
    }

    public GameBoxLauncher forZoneTopic() {
        return target("zoneTopic", "gameId", gameId());
    }

    public GameBoxLauncher forWebsite() {
        return target("gameWebsite", "gameId", gameId());
    }

    public GameBoxLauncher forQa() {
        return target("gameQa", "gameId", gameId());
    }

    public GameBoxLauncher forVip() {
        return target("vip");
    }

    public GameBoxLauncher forCreatorCenter() {
        return target("creatorCenter");
    }

    public GameBoxLauncher forToolWebview(int toolId, String title, String url) {
        return target("toolWebview", "id", toolId, "title", title, "url", url);
    }

    public GameBoxLauncher setDialogUrl(String url) {
        this.dialogUrl = url;
        return this;
    }

    public GameBoxLauncher setDialogTitle(String title) {
        this.dialogTitle = title;
        return this;
    }

    public GameBoxLauncher setLandscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }

    /**
     * The app's page when the app answers the router action, else the web dialog.
     */
    public void showDialog(Activity activity) {
        // A launcher with no for* call has no router and goes to the dialog even when the app is
        // installed.
        if (router != null && isActionSupported(ACTION_ROUTER)) {
            startIntent(activity);
            return;
        }
        // A null or empty dialog address falls back to the game center's download address.
        String url = TextUtils.isEmpty(dialogUrl)
                ? SdkManager.getInstance().getConfig().gameBox.downloadUrl : dialogUrl;
        // A missing title is shown as an empty one.
        new UserCenterWebDialog(activity, dialogTitle == null ? "" : dialogTitle, url).show();
    }

    public void startIntent(Activity activity) {
        JSONObject json = new JSONObject();
        try {
            // params is nested as a JSON object and not as text.
            json.put("router", router).put("params", params).put("landscape", landscape);
        } catch (JSONException e) {
            Logger.error(e);
        }
        Intent intent = new Intent(ACTION_ROUTER).setPackage(GAME_BOX)
                .putExtra("json", json.toString());
        // startIntent does not check for the app itself; when no activity answers the intent, the
        // failure is only logged.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(e);
        }
    }
}
