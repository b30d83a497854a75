package com.mbridge.msdk;

/**
 * A stand-in of the Mintegral (MBridge) SDK's settings.
 */
public class MBridgeConstans {
    public static boolean DEBUG = false;
}
