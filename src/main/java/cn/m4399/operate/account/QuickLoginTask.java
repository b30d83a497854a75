/*
 * Shows a loading dialog, then posts the answer's ticket, the user's uid and the device model to
 * the ticket endpoint. On the reply it closes the dialog and passes on a result built from the
 * reply. That result carries the user parsed from the reply on success, and null otherwise.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Res;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.ui.base.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Ends a login whose answer holds a quick-login ticket: the servers exchange the ticket for the
 * user's session.
 */
class QuickLoginTask {

    void start(Activity activity, LoginData loginData, final Callback<UserInfo> callback) {
        final LoadingDialog loading = new LoadingDialog(activity, Res.string("m4399_ope_loading"));
        loading.show();
        Map<String, String> params = new HashMap<>();
        params.put("ticket", loginData.ticket);
        params.put("uid", loginData.user.uid);
        params.put("device", SdkManager.getInstance().getDeviceModel());
        HttpClient.create().url("https://api.example/openapiv2/oauth-ticket.html")
                .params(params)
                .execute(LoginData.class, new Callback<LoginData>() {
                    @Override
                    public void onResult(Result<LoginData> result) {
                        // The loading dialog is closed on success and on failure alike, before the
                        // caller sees the result.
                        loading.dismiss();
                        callback.onResult(new Result<>(result, result.isSuccess() ? result.getData().user : null));
                    }
                });
    }
}
