package cn.m4399.operate;

/**
 * Keeps the stored session in step with the login: the logged-in user is stored, a logout or a
 * failed login clears it.
 */
public class SessionTracker {
    /**
     * user is only read when loggedIn is true.
     */
    public static void update(boolean loggedIn, UserInfo user) {
        if (loggedIn) {
            SessionStore.save(user);
        } else {
            SessionStore.clear();
        }
    }
}
