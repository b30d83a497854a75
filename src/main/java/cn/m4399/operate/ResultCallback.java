/*
 * Callback receiving a numeric result code and a result string.
 */
package cn.m4399.operate;

public interface ResultCallback {
    void onResult(int code, String result);
}
