package cn.m4399.operate.account;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The login requests to the servers: what a login needs, the URL of the web login, the check of
 * a stored user.
 */
public class LoginRequest {

    /**
     * Every call builds a new map, so each request can add its own keys without affecting another.
     */
    private static Map<String, String> baseParams() {
        SdkManager sdk = SdkManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("device", sdk.getDeviceModel());
        params.put("device_id", sdk.getDeviceId());
        params.put("game_key", sdk.getConfig().getGameKey());
        params.put("client_id", sdk.getConfig().app.clientId);
        params.put("channel", sdk.getChannelId());
        return params;
    }

    /**
     * @param login true for a login, false for a switch of account (which never resumes the
     *              servers' login of the device)
     */
    void prepare(boolean login, Callback<LoginData> callback) {
        Map<String, String> params = baseParams();
        params.put("type", login ? "login" : "switch");
        // The stored user's state is sent for a login and for a switch alike.
        params.put("state", SdkManager.getInstance().getUserInfo().state);
        HttpClient.create().url("https://api.example/openapiv2/oauth-prepare.html")
                .params(params)
                .execute(LoginData.class, callback);
    }

    /**
     * Gives the URL of the web login page for an auth URL and the agreement the user is shown.
     */
    void requestAuthUrl(String authUrl, String agreement, final Callback<String> callback) {
        Map<String, String> params = baseParams();
        params.put("auth_url", authUrl);
        params.put("agreement", agreement);
        // The answer is parsed as LoginData, but only its authUrl is passed on.
        HttpClient.create().url("https://api.example/openapiv2/oauth-authurl.html")
                .params(params)
                .execute(LoginData.class, new Callback<LoginData>() {
                    @Override
                    public void onResult(Result<LoginData> result) {
                        // On failure the callback gets no URL, only the outcome of the request.
                        callback.onResult(new Result<>(result,
                                result.isSuccess() ? result.getData().authUrl : null));
                    }
                });
    }

    /**
     * Asks the servers whether the user's login still holds.
     */
    public void check(UserInfo user, Callback<LoginData> callback) {
        // Checks the user that is passed in, which need not be the SDK's current user.
        Map<String, String> params = baseParams();
        params.put("uid", user.uid);
        params.put("state", user.state);
        params.put("access_token", user.accessToken);
        HttpClient.create().url("https://api.example/openapiv2/oauth-check.html")
                .params(params)
                .execute(LoginData.class, callback);
    }

    /**
     * Exchanges the token of a carrier's one-key sign-in for the login of the user behind the
     * number.
     *
     * @param type    the carrier's one-key service
     * @param account the account the user is to log in to, if one was chosen
     */
    public void loginByToken(String type, String token, String account, Callback<LoginData> callback) {
        Map<String, String> params = baseParams();
        params.put("type", type);
        params.put("token", token);
        // The account is put in as given, including when none was chosen.
        params.put("account", account);
        HttpClient.create().url("https://api.example/openapiv2/oauth-onekey.html")
                .params(params)
                .execute(LoginData.class, callback);
    }
}
