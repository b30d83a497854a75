package cn.m4399.operate;

import cn.m4399.operate.account.LoginData;

/**
 * The servers' answer to the carrier's token: the login of the user behind the number.
 */
public interface AuthCallback {
    void onAuth(Result<LoginData> result);
}
