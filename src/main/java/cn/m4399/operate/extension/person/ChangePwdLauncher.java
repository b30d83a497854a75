/*
 * Appends the current user's state value, URI-encoded, as a query parameter to the change-password
 * page url. The page is then shown in a UserCenterWebDialog titled with the change-password
 * string.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.net.Uri;

import cn.m4399.operate.Res;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.extension.index.UrlUtils;
import cn.m4399.operate.extension.index.UserCenterWebDialog;

/**
 * Opens the change-password page of the current user.
 */
class ChangePwdLauncher {
    static void launch(Activity activity) {
        String url = UrlUtils.appendParam("https://m.gameapi.example/openapiv2/user-password.html",
                "state=" + Uri.encode(SdkManager.getInstance().getUserInfo().state));
        new UserCenterWebDialog(activity, Res.getString(Res.string("m4399_ope_uc_action_change_pwd")), url).show();
    }
}
