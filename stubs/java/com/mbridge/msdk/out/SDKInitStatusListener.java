package com.mbridge.msdk.out;

/**
 * A stand-in of the Mintegral SDK's init listener.
 */
public interface SDKInitStatusListener {
    void onInitFail(String errorMsg);

    void onInitSuccess();
}
