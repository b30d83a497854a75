package cn.m4399.operate;

/**
 * What the carriers' one-key sign-in needs: the app's id and key with the carrier, and how long to
 * wait for the number (ms).
 */
public class LoginConfig {
    public final String appId;
    public final String appKey;
    /**
     * Milliseconds, passed as is to the carrier's phone-number request.
     */
    public final int timeout;

    public LoginConfig(String appId, String appKey, int timeout) {
        this.appId = appId;
        this.appKey = appKey;
        this.timeout = timeout;
    }
}
