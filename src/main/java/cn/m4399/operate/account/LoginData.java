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
        return new JsonCheck()
                .expect(200, "code")
                .require("result")
                .check(json);
    }

    @Override
    public void parse(JSONObject result) {
        JSONObject u = result.optJSONObject("user");
        if (u != null) {
            user.uid = u.optString("uid");
            user.state = u.optString("state");
            user.accessToken = u.optString("access_token");
            user.sessionId = u.optString("session_id");
            user.account = u.optString("account");
            user.nick = u.optString("nick");
            user.name = u.optString("name");
            user.avatar = u.optString("avatar");
            user.greeting = u.optString("greeting");
            user.loginType = u.optString("login_type");
            user.loginMode = u.optInt("login_mode");
            user.status = u.optInt("status");
        }
        authUrl = result.optString("auth_url");
        agreement = result.optString("agreement");
        altAuthUrl = result.optString("alt_auth_url");
        altAgreement = result.optString("alt_agreement");
        verifyInfo = result.optJSONObject("verify");
        ticket = result.optString("ticket");
        loggedIn = result.optBoolean("logged_in");
        authorized = result.optBoolean("authorized");
    }

    /**
     * @return true when the servers still hold a login of this device and give its user
     */
    public boolean isLoggedIn() {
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
        return verifyInfo != null;
    }
}
