/*
 * Initializes the MBridge SDK from a platform's appId and appKey after confirming that the SDK
 * class exists and the data is not null. The SDK instance comes from MBridgeSDKFactory, its debug
 * flag mirrors AdSdkManager.isDebug(), and init receives a configuration map built from the two
 * credentials. Success or failure arrives later through the listener and is only logged.
 */
package com.elvatix.adunion.initializer.platform;

import android.content.Context;

import lib.common.android.util.Logger;
import lib.common.android.util.ReflectUtils;

import com.mbridge.msdk.MBridgeConstans;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;
import com.elvatix.adunion.initializer.SdkInitializer;
import com.elvatix.adunion.core.AdSdkManager;
import com.elvatix.adunion.core.model.PlatformData;

import java.util.Map;

public class MobvistaInitializer implements SdkInitializer {

    private static final String TAG = "b";

    @Override
    public void init(Context context, PlatformData platformData) {
        if (ReflectUtils.isClassMissing("com.mbridge.msdk.MBridgeSDK")) {
            Logger.info(TAG, String.format("can not find the class: %s", "com.mbridge.msdk.MBridgeSDK"));
            return;
        }
        if (platformData == null) {
            Logger.info(TAG, "platformData = null");
            return;
        }
        Logger.info(TAG, platformData.appId);

        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        // Set before the config map is built and init is called, so the flag is already in place
        // when the SDK starts.
        MBridgeConstans.DEBUG = AdSdkManager.isDebug();
        Map<String, String> map = sdk.getMBConfigurationMap(platformData.appId, platformData.appKey);
        sdk.init(map, context, new SDKInitStatusListener() {
            @Override
            public void onInitFail(String msg) {
                Logger.info(TAG, "onInitFail：msg = " + msg);
            }

            @Override
            public void onInitSuccess() {
                Logger.info(TAG, "onInitSuccess");
            }
        });
    }
}
