package cn.m4399.operate;

import android.text.TextUtils;

/**
 * The user of the current session, as the login answers give it.
 */
public class UserInfo {
    public String uid;
    public String state;
    public String accessToken;
    public String sessionId;
    public String account;
    public String nick;
    public String name;
    public String avatar;
    public String greeting;
    public String loginType;
    public int loginMode;
    public int status;

    /** A user that is logged in: it has a uid and a session state. */
    public boolean isValid() {
        // Both are needed: a uid without a logged-in state is not valid.
        return !TextUtils.isEmpty(uid) && Accounts.isLoggedIn(state);
    }

    /** The user as the game sees it: an {@link EmptyUser} when nobody is logged in. */
    public UserInfo toUser() {
        // Returns this very object when valid, so later changes to it show through.
        return isValid() ? this : new EmptyUser();
    }

    @Override
    public String toString() {
        // State, accessToken and sessionId are left out of the text.
        return "UserInfo{uid=" + uid + ", account=" + account + ", nick=" + nick
                + ", loginMode=" + loginMode + ", status=" + status + "}";
    }
}
