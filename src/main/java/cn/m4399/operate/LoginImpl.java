package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.LoginRequest;

/**
 * 登录接口
 */
public interface LoginImpl {
    /**
     * 初始化
     */
    void initialize(LoginConfig config, LoginResultCallback callback);

    /**
     * 设置登录的 account
     */
    void setAccount(String account);

    /**
     * 启动登录
     */
    void login(Activity activity, LoginConfig config,
               LoginRequest request, LoginUi ui,
               AuthCallback authCallback);

    /**
     * 设置登录的回调
     */
    void setLoginCallback(LoginResultCallback callback);

    /**
     * 当前登录的类型
     */
    String getType();
}
