/*
 * Web dialog for account cancellation. Through the AppBridge JavaScript interface its page can
 * read the stored login type, close the dialog by exiting or by dismissing, and log out.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.Prefs;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.account.AuthService;
import cn.m4399.operate.extension.index.CornerDialog;
import cn.m4399.operate.extension.index.UserCenterUtils;

public class CancelAccountHtmlDialog extends CornerDialog {
    public CancelAccountHtmlDialog(Activity context, String url) {
        super(context, false, url, 2);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    @Keep
    public void finish(boolean logoutAccount) {
        if (logoutAccount) {
            exitDialog();
        } else {
            dismiss();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    @Keep
    public String getLoginType() {
        // Falls back to a fixed default when no login type has been saved.
        return Prefs.getString("key_login_type", "4399");
    }

    @JavascriptInterface
    @Keep
    public void logout() {
        // JavaScript interface calls arrive off the UI thread, so the close broadcast and logout
        // are posted to it.
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserCenterUtils.sendCloseBroadcast(SdkManager.getInstance().getActivity());
                AuthService.logout(true);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        webView.addJsInterface(this, "AppBridge");
    }
}
