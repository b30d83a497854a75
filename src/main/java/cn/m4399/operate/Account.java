package cn.m4399.operate;

import android.text.TextUtils;

/**
 * The SDK's session with the servers for one game, made once the online config has loaded.
 */
public class Account {
    private final String gameId;

    public Account(String gameId) {
        this.gameId = gameId;
    }

    /** A session without the game's id is of no use for the game's requests. */
    public boolean isExpired() {
        // Null and empty ids both count as expired.
        return TextUtils.isEmpty(gameId);
    }
}
