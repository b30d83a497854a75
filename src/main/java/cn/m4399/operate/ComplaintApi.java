/*
 * Wraps two HTTP requests for popup data about the signed-in user's complaints, both keyed by the
 * session state from SdkManager. Both assume user info is present.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class ComplaintApi {
    private SdkManager session() {
        return SdkManager.getInstance();
    }

    /**
     * 更新投诉信息
     */
    public void fetchComplaintInfo(final Callback<PopupData> callback) {
        // The game key and state go into the query as they are; apart from the "|" replacement
        // that follows, no character is percent-encoded.
        String url = String.format("https://api.sdk-host.example/openapiv2/complaint-newinformation.html"
                        + "?gamekey=%s&state=%s",
                SdkManager.getInstance().getConfig().getGameKey(), session().getUserInfo().state);
        // Escape the "|" token in the url manually.
        url = url.replace("|", "%7C");
        HttpClient.create().url(url)
                .execute(PopupData.class, new Callback<PopupData>() {
                    @Override
                    public void onResult(Result<PopupData> response) {
                        // A success flag alone is not enough; the code must also be 200, or the
                        // caller gets a plain NETWORK_ERROR result and loses the server's own code
                        // and message.
                        if (response.isSuccess() && response.getCode() == 200) {
                            callback.onResult(response);
                        } else {
                            callback.onResult(new Result<PopupData>(Result.NETWORK_ERROR));
                        }
                    }
                });
    }

    public void fetchGameUrl(String type, final Callback<PopupData> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("state", session().getUserInfo().state);
        params.put("type", type);
        params.put("device", session().getDeviceModel());

        HttpClient.create().url("https://api.sdk-host.example/openapiv2/game-geturl.html")
                .params(params)
                .execute(PopupData.class, new Callback<PopupData>() {
                    @Override
                    public void onResult(Result<PopupData> response) {
                        // Unlike fetchComplaintInfo, the response passes through unchanged, so
                        // callers must check isSuccess themselves.
                        callback.onResult(response);
                    }
                });
    }
}
