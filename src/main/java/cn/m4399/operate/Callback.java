package cn.m4399.operate;

/**
 * Receives the outcome of an asynchronous job of the SDK.
 */
public interface Callback<T> {
    void onResult(Result<T> result);
}
