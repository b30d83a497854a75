package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.AuthService;
import cn.m4399.operate.account.LoginData;
import cn.m4399.operate.support.network.HttpClient;

import java.util.Observable;

/**
 * Holds the logged-in user; its observers get the {@link UserInfo} on every change.
 */
public class AccountManager extends Observable {
    UserInfo account;

    void save(UserInfo user) {
        account = user;
        // An invalid user is still kept in memory and still sent to observers, but it is not
        // written to the store.
        if (user.isValid()) {
            SessionStore.save(user);
        }
        // Observable only notifies after setChanged(), so without it the observers would not hear
        // of the change.
        setChanged();
        notifyObservers(user);
    }

    /**
     * Logs in with the refresh token the game center hands back for the user.
     */
    void authenticate(String refreshToken, String uid, Callback<LoginData> callback) {
        HttpClient.create().url("https://api.example/openapiv2/oauth-getinfobyrefresh.html")
                .param("refresh_token", refreshToken)
                .param("device", SdkManager.getInstance().getDeviceForUid(uid))
                .execute(LoginData.class, callback);
    }

    void startAction(Activity activity, Callback<UserInfo> callback) {
        AuthService.authenticate(activity, 10, callback);
    }

    /**
     * Takes the user as logged in without any screen, then runs the anti-addiction check for it.
     */
    public void silentLogin(UserInfo user, boolean withToken, boolean isHeartbeat, Callback<AuthResponse> callback) {
        save(user);
        SdkManager.getInstance().getAntiAddictionManager().startWith(user, withToken, isHeartbeat, callback);
    }

    /** Forgets the user; with nobody logged in the anti-addiction heartbeat stops. */
    void clear() {
        SessionStore.clear();
        SdkManager.getInstance().getAntiAddictionManager().release();
        save(new EmptyUser());
    }

    void logout(Callback<UserInfo> callback) {
        // Read before clear(), which swaps the account for an EmptyUser, so the callback gets the
        // user who was logged out.
        UserInfo user = account;
        clear();
        callback.onResult(new Result<>(Result.OK, user));
    }
}
