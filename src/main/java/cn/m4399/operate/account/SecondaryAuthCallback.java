/*
 * Receives the agreement fetch for authenticateWithDialog. A successful fetch shows
 * AgreementDialog, followed by SecondaryAuthAfterAgreement; a failed fetch switches the account
 * directly.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;

class SecondaryAuthCallback implements Callback<AgreementInfo> {
    final Activity activity;
    /**
     * Holds the flags passed to authenticateWithDialog.
     */
    final int loginType;
    final Callback callback;

    SecondaryAuthCallback(Activity activity, int loginType, Callback callback) {
        this.activity = activity;
        this.loginType = loginType;
        this.callback = callback;
    }

    @Override
    public void onResult(Result<AgreementInfo> result) {
        if (result.isSuccess()) {
            new AgreementDialog(activity, result.getData(),
                    new SecondaryAuthAfterAgreement(this))
                    .show();
        } else {
            LoginManager.getInstance().switchAccount(activity, loginType, callback);
        }
    }
}
