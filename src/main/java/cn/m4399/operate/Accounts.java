package cn.m4399.operate;

import android.text.TextUtils;

public class Accounts {
    /** A session state is given only to a logged-in user. */
    public static boolean isLoggedIn(String state) {
        // Null and empty both count as logged out.
        return !TextUtils.isEmpty(state);
    }
}
