/*
 * Continues the primary login after the agreement dialog. Accepting calls LoginManager.login with
 * the PrimaryAuthCallback's fields. Code 5 exits the process, and any other refusal reaches the
 * caller as failure code 24 with the dialog's message.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkManager;

class PrimaryAuthAfterAgreement implements Callback<Void> {
    final PrimaryAuthCallback outer;

    PrimaryAuthAfterAgreement(PrimaryAuthCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Result<Void> result) {
        if (result.isSuccess()) {
            LoginManager.getInstance().login(outer.activity, outer.loginType, outer.callback);
        } else {
            if (result.getCode() == 5) {
                AppUtils.exitProcess(SdkManager.getInstance().getActivity());
            } else {
                outer.callback.onResult(new Result<>(24,
                        false, result.getMessage()));
            }
        }
    }
}
