/*
 * Initializes the TouTiao TTAdSdk with a platform's appId once the SDK class is found and the data
 * is not null. init delegates to initSdk, which builds a TTAdConfig through buildConfig and passes
 * it to TTAdSdk.init with a callback that only logs the outcome.
 */
package com.elvatix.adunion.initializer.platform;

import android.content.Context;
import android.util.Log;

import lib.common.android.util.Logger;
import lib.common.android.util.ReflectUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elvatix.adunion.initializer.SdkInitializer;
import com.elvatix.adunion.core.AdSdkManager;
import com.elvatix.adunion.core.model.PlatformData;

public class TouTiaoInitializer implements SdkInitializer {
    private static final String TAG = "c";

    private static void initSdk(Context context, String appId) {
        // Nothing reports back to the caller; the only trace of the result is the log line written
        // by fail or success.
        TTAdSdk.init(context, buildConfig(context, appId), new TTAdSdk.InitCallback() {
            @Override
            public void fail(int code, String message) {
                Logger.info(TAG, "fail: " + " code = " + code + " msg = " + message);
            }
            @Override
            public void success() {
                Logger.info(TAG, "success: TouTiao");
            }
        });
    }

    private static TTAdConfig buildConfig(Context context, String appId) {
        // Debug mode follows AdSdkManager.isDebug(), the same flag the MBridge initializer copies
        // into MBridgeConstans.DEBUG.
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(AdSdkManager.isDebug())
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(true)
                .needClearTaskReset()
                .build();
    }

    @Override
    public void init(Context context, PlatformData platformData) {
        if (ReflectUtils.isClassMissing("com.bytedance.sdk.openadsdk.TTAdSdk")) {
            Log.i(TAG, String.format("can not find the class: %s", "com.bytedance.sdk.openadsdk.TTAdSdk"));
            return;
        }
        if (platformData == null) {
            Logger.info(TAG, "platformData = null");
            return;
        }
        Logger.info(TAG, platformData.appId);

        initSdk(context, platformData.appId);
    }


}
