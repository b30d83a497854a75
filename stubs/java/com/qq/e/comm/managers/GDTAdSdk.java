package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

/**
 * A stand-in of the GDT (Tencent ads) SDK's entry point: no network; init succeeds for a non-empty
 * app id and fails for an empty one, which it logs, as GDT's init has no callback.
 */
public class GDTAdSdk {

    private static final String TAG = "GDTAdSdk";

    public static void init(Context context, String appId) {
        if (appId == null || appId.isEmpty()) {
            Log.e(TAG, "init failed: app id is empty");
        } else {
            Log.i(TAG, "init success: appId = " + appId);
        }
    }
}
