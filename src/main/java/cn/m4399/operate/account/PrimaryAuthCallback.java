package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;

class PrimaryAuthCallback implements Callback<AgreementInfo> {
    final Activity activity;
    final int code;
    final Callback callback;

    PrimaryAuthCallback(Activity activity, int code, Callback callback) {
        this.activity = activity;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public void onResult(Result<AgreementInfo> result) {
        if (result.isSuccess()) {
            new AgreementDialog(activity, result.getData(),
                    new PrimaryAuthAfterAgreement(this))
                    .show();
        } else {
            LoginManager.getInstance().login(activity, code, callback);
        }
    }
}
