/*
 * Asks the float-status endpoint whether there is news for the user, sending the same game key,
 * state and device parameters as the notice request, and reports only the outcome to the caller.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether the server has something new for the user behind the floating ball.
 */
public class PopupStatusApi {

    public void fetchStatus(final Callback<Void> callback) {
        SdkManager session = SdkManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("gamekey", session.getConfig().getGameKey());
        params.put("state", session.getUserInfo().state);
        params.put("device", session.getDeviceModel());
        HttpClient.create().url("https://api.sdk-host.example/openapiv2/float-status.html")
                .params(params)
                .execute(PopupData.class, new Callback<PopupData>() {
                    @Override
                    public void onResult(Result<PopupData> result) {
                        // Result(Result) copies the code, success flag and message but sets the
                        // data to null, so the PopupData body is dropped.
                        callback.onResult(new Result<Void>(result));
                    }
                });
    }
}
