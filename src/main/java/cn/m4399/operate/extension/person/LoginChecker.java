package cn.m4399.operate.extension.person;

import cn.m4399.operate.Callback;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.account.LoginData;
import cn.m4399.operate.account.LoginRequest;

/**
 * Asks the server for the login state of the current user before a page that needs it.
 */
class LoginChecker {
    static void check(Callback<LoginData> callback) {
        // The check uses the user info SdkManager holds at call time. Its answer arrives only
        // through the callback.
        new LoginRequest().check(SdkManager.getInstance().getUserInfo(), callback);
    }
}
