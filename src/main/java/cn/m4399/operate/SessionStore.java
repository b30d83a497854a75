package cn.m4399.operate;

import android.text.TextUtils;

/**
 * The session of the last logged-in user, kept across starts of the game.
 */
public class SessionStore {
    private static final String NAME = "cn.m4399.operate.session";

    /**
     * @return the stored session, or null when no user is stored
     */
    public static UserInfo getSession() {
        // The uid decides: a missing or empty uid gives null even when other fields are stored.
        Prefs.Store store = Prefs.named(NAME);
        UserInfo user = new UserInfo();
        user.uid = store.getString("uid", null);
        user.state = store.getString("state", null);
        user.accessToken = store.getString("access_token", null);
        user.account = store.getString("account", null);
        user.nick = store.getString("nick", null);
        return TextUtils.isEmpty(user.uid) ? null : user;
    }

    /**
     * One Editor carries all five fields into a single apply(); sessionId and the other fields are
     * not stored.
     */
    static void save(UserInfo user) {
        Prefs.named(NAME).putString("uid", user.uid).putString("state", user.state)
                .putString("access_token", user.accessToken).putString("account", user.account)
                .putString("nick", user.nick).apply();
    }

    static void clear() {
        // Putting null removes uid; the other fields stay, but getSession() ignores them without a
        // uid.
        Prefs.named(NAME).putString("uid", null).apply();
    }
}
