package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * A stand-in of the Pangle SDK's ad manager.
 */
public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
