package cn.m4399.operate;

/**
 * The end of a one-key step: code 0 is success, any other code the carrier's failure.
 */
public interface LoginResultCallback {
    /**
     * A long code, so the carrier's int codes widen into it without loss.
     */
    void onResult(long code, String message);
}
