/*
 * Requests the floating ball's notice by sending the game key, the user's session state and the
 * device model to the float-notice endpoint. It hands the parsed PopupData answer straight to the
 * caller's callback.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The notice the floating ball shows as a bubble.
 */
public class NoticeApi {

    public void fetchNotice(final Callback<PopupData> callback) {
        SdkManager session = SdkManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("gamekey", session.getConfig().getGameKey());
        params.put("state", session.getUserInfo().state);
        params.put("device", session.getDeviceModel());
        HttpClient.create().url("https://api.sdk-host.example/openapiv2/float-notice.html")
                .params(params)
                .execute(PopupData.class, callback);
    }
}
