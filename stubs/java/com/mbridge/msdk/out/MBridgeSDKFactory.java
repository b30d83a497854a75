package com.mbridge.msdk.out;

import com.mbridge.msdk.MBridgeSDK;

/**
 * A stand-in of the Mintegral SDK's factory.
 */
public class MBridgeSDKFactory {

    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
