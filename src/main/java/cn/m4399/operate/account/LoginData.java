package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.JsonCheck;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.support.network.JsonModel;

import org.json.JSONObject;

/**
 * A login answer of the servers: the user it gives, the web-login pages with their agreements, and
 * what the login still needs (a captcha, a quick-login ticket).
 */
public class LoginData implements JsonModel {
    public UserInfo user = new UserInfo();
    public String authUrl;
    public String agreement;
    public String altAuthUrl;
    public String altAgreement;
    public JSONObject verifyInfo;
    String ticket;
    private boolean loggedIn;
    private boolean authorized;

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Only the body decides success: "code" must equal 200 and "result" must be present. The
        // HTTP status passed in is not consulted.
        return new JsonCheck()
                .expect(200, "code")
                .require("result")
                .check(json);
    }

    @Override
    public void parse(JSONObject result) {
        // Without a "user" object the user fields stay as they were, which is the fresh UserInfo
        // for a new instance.
        JSONObject userJson = result.optJSONObject("user");
        if (userJson != null) {
            user.uid = userJson.optString("uid");
            user.state = userJson.optString("state");
            user.accessToken = userJson.optString("access_token");
            user.sessionId = userJson.optString("session_id");
            user.account = userJson.optString("account");
            user.nick = userJson.optString("nick");
            user.name = userJson.optString("name");
            user.avatar = userJson.optString("avatar");
            user.greeting = userJson.optString("greeting");
            user.loginType = userJson.optString("login_type");
            user.loginMode = userJson.optInt("login_mode");
            user.status = userJson.optInt("status");
        }
        authUrl = result.optString("auth_url");
        agreement = result.optString("agreement");
        altAuthUrl = result.optString("alt_auth_url");
        altAgreement = result.optString("alt_agreement");
        verifyInfo = result.optJSONObject("verify");
        // A missing "ticket" gives an empty string, which needsQuickLogin() treats as no quick
        // login.
        ticket = result.optString("ticket");
        loggedIn = result.optBoolean("logged_in");
        authorized = result.optBoolean("authorized");
    }

    /**
     * @return true when the servers still hold a login of this device and give its user
     */
    public boolean isLoggedIn() {
        // The server's flag alone is not enough; the parsed user must also pass its own check.
        return loggedIn && user.isValid();
    }

    /**
     * @return true when the user's token is still accepted
     */
    public boolean isAuthorized() {
        return authorized;
    }

    boolean needsQuickLogin() {
        return !TextUtils.isEmpty(ticket);
    }

    boolean needsVerify() {
        // Any "verify" object asks for a captcha, even an empty one.
        return verifyInfo != null;
    }
}
