package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in of the Mintegral (MBridge) SDK: no network; init answers on the main looper, success
 * for a non-empty app id and failure for an empty one.
 */
public class MBridgeSDK {

    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(final Map<String, String> configuration, Context context, final SDKInitStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String appId = configuration.get(APP_ID);
                if (appId == null || appId.isEmpty()) {
                    listener.onInitFail("app id is empty");
                } else {
                    listener.onInitSuccess();
                }
            }
        });
    }
}
